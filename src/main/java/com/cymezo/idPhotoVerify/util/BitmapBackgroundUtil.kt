/*
 * Builds a new bitmap the same size as the source. A vertical gradient fills the whole area first
 * and the source is drawn over it, so the background shows only where the source is transparent.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.cymezo.idPhotoVerify.model.SpecColorBean

/**
 * Puts a transparent cut-out on a spec background: one colour, or a top-to-bottom gradient from
 * start_color to enc_color. Colours are RGB without alpha.
 */
object BitmapBackgroundUtil {

    fun changeBackground(src: Bitmap, color: SpecColorBean): Bitmap {
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        // The OR with 0xff000000 forces full alpha on both colours; when the start and end colours
        // are equal, the gradient is one flat colour.
        paint.shader = LinearGradient(
            0f, 0f, 0f, src.height.toFloat(),
            color.start_color!! or 0xff000000.toInt(), color.enc_color!! or 0xff000000.toInt(),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, src.width.toFloat(), src.height.toFloat(), paint)
        canvas.drawBitmap(src, 0f, 0f, null)
        return result
    }
}
