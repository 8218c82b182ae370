/*
 * Supplies the image engine that the EasyPhotos album uses to draw its pictures, handing both
 * still and animated images to Glide.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The album's settings: EasyPhotos shows its pictures through Glide.
 */
object PhotoConfig {
    val engine = object : ImageEngine {
        override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
            Glide.with(context).load(uri).into(imageView)
        }

        override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
            // asGif makes Glide decode every frame, so the GIF animates instead of showing a
            // single frame.
            Glide.with(context).asGif().load(gifUri).into(imageView)
        }
    }
}
