/*
 * mBitmap and mBitmapPrint are Any, so readers must check the type. The no-clothes pair holds only
 * Bitmaps.
 */
package com.cymezo.idPhotoVerify.model

import android.graphics.Bitmap

/** The pictures of one preview page: a Bitmap or an image URL each. */
class PreviewBean {
    var mBitmap: Any? = null
    var mBitmapPrint: Any? = null
    var mBitmapNoClothes: Bitmap? = null
    var mBitmapNoClothesPrint: Bitmap? = null
}
