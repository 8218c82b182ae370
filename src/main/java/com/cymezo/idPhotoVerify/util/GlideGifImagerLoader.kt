/*
 * Implements UnicornGifImageLoader by handing the url to Glide, which shows R.mipmap.logo while
 * loading and R.drawable.nim_default_img_failed on failure.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.qiyukf.unicorn.api.UnicornGifImageLoader
import java.io.Serializable

class GlideGifImagerLoader(internal var context: Context) : UnicornGifImageLoader, Serializable {
    override fun loadGifImage(url: String?, imageView: ImageView, imgName: String?) {
        // If url or imgName is null, no request is made and the ImageView is left unchanged.
        if (url != null && imgName != null) {
            Glide.with(context).load(url).placeholder(R.mipmap.logo)
                .error(R.drawable.nim_default_img_failed)
                .into(imageView)
        }
    }
}
