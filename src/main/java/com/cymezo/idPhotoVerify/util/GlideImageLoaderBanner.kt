/*
 * Banner ImageLoader: each displayImage call loads the path with Glide, with rounded corners, all
 * disk data cached, and the constructor's error resource shown on failure.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.youth.banner.loader.ImageLoader

class GlideImageLoaderBanner(errorImage: Int) : ImageLoader() {
    private var mErrorImage: Int = errorImage

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        // RoundedCorners takes its radius in pixels, and SIZE_ORIGINAL makes Glide decode at the
        // source's own size, not the ImageView's.
        val options = RequestOptions.bitmapTransform(RoundedCorners(20))
            .override(Target.SIZE_ORIGINAL)
        Glide.with(context)
            .load(path).error(mErrorImage).diskCacheStrategy(DiskCacheStrategy.ALL).apply(options).into(imageView)
    }
}
