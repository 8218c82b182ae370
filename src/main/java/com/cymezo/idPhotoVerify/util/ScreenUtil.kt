/*
 * Reads the display height in pixels and converts dp to px rounded to the nearest pixel, so 3 dp
 * at density 2.75 gives 8.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context

object ScreenUtil {
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
