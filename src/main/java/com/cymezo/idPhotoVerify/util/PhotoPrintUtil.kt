/*
 * Converts millimetres to pixels at 300 dpi and fits a grid of equal cells with a 2 mm gap onto
 * the sheet. The grid is centred, and each cell gets a scaled copy of the photo and a light grey
 * outline.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.cymezo.idPhotoVerify.model.SpecInfo

/**
 * The print sheet: as many copies of the photo, at the spec's size in mm, as fit on a 6-inch
 * (152 x 102 mm) sheet at 300 dpi, each with a thin cutting line.
 */
object PhotoPrintUtil {
    private const val DPI = 300f
    private const val SHEET_W_MM = 152f
    private const val SHEET_H_MM = 102f
    private const val GAP_MM = 2f

    /**
     * Dividing by 25.4 gives inches. For example, 152 mm becomes 1795 px, 102 mm becomes 1205 px
     * and the 2 mm gap becomes 24 px.
     */
    private fun px(mm: Float) = Math.round(mm / 25.4f * DPI)

    fun makePrintBitmap(photo: Bitmap, spec: SpecInfo): Bitmap {
        val mm = spec.photo_params!!.mm_size!!
        val w = px(mm[0].toString().toFloat())
        val h = px(mm[1].toString().toFloat())
        val gap = px(GAP_MM)
        val sheet = Bitmap.createBitmap(px(SHEET_W_MM), px(SHEET_H_MM), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(sheet)
        canvas.drawColor(Color.WHITE)
        // A 25 x 35 mm spec gives 295 x 413 px cells, so (1795 - 24) / 319 = 5 columns and (1205 -
        // 24) / 437 = 2 rows. At least one row and one column are kept even when the photo is
        // larger than the sheet.
        val columns = Math.max(1, (sheet.width - gap) / (w + gap))
        val rows = Math.max(1, (sheet.height - gap) / (h + gap))
        // The leftover space plus one gap is split evenly on both sides; in the example above that
        // gives 112 px on the left and 177 px at the top.
        val left = (sheet.width - columns * (w + gap) + gap) / 2
        val top = (sheet.height - rows * (h + gap) + gap) / 2
        val line = Paint().apply { color = Color.LTGRAY; style = Paint.Style.STROKE }
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        for (r in 0 until rows) {
            for (c in 0 until columns) {
                val dst = Rect(left + c * (w + gap), top + r * (h + gap), left + c * (w + gap) + w, top + r * (h + gap) + h)
                canvas.drawBitmap(photo, null, dst, paint)
                canvas.drawRect(dst, line)
            }
        }
        return sheet
    }
}
