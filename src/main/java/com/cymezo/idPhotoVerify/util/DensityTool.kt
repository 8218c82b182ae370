/*
 * Converts dp to pixels for the context's screen and reports the screen's height-to-width ratio,
 * both from the current display metrics.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics

/**
 * Description: 手机像素密度相关的工具代码
 *
 */
class DensityTool(private val context: Context) {
    // 根据手机的分辨率从dp的单位转换成px(像素) 的单位
    fun dip2px(dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive results to the nearest whole pixel: 10 dp
        // at density 2.75 is 27.5, which gives 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    companion object{
        private fun getScreenSize(context:Context):Point{
            val mDisplayMetrics: DisplayMetrics = context.resources.displayMetrics
            val width = mDisplayMetrics.widthPixels
            val height = mDisplayMetrics.heightPixels
            return Point(width, height)
        }
        fun getScreenRatio(context: Context): Float {
            val screenSize: Point = getScreenSize(context)
            // For example, 1080 by 2340 gives about 2.17.
            return screenSize.y.toFloat() / screenSize.x
        }
    }
}
