/*
 * setSize builds two labels and the content description from the pixel size and the optional
 * millimetre size. onDraw paints the image first and then the labels in the top and right padding.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The edited photo with its size written around it: the width above, the height on the right, each
 * in px and, when known, in mm. The layout's padding leaves room for the labels.
 */
class PhotoSizeView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var widthLabel = ""
    private var heightLabel = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    /**
     * Both lists need at least two entries, width first. For example, ["295","413"] and
     * ["25","35"] give "295px 25mm" and "413px 35mm".
     */
    fun setSize(pxSize: List<String>, mmSize: List<String>?) {
        widthLabel = label(pxSize[0], mmSize?.get(0))
        heightLabel = label(pxSize[1], mmSize?.get(1))
        contentDescription = "$widthLabel × $heightLabel"
        invalidate()
    }

    private fun label(px: String, mm: String?) = if (mm == null) "${px}px" else "${px}px ${mm}mm"

    fun setBitmap(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Subtracting the descent puts the lowest point of the text on the inner edge of the top
        // padding.
        canvas.drawText(widthLabel, width / 2f, paddingTop - paint.descent(), paint)
        canvas.save()
        // Rotating 90 degrees about the middle of the right padding makes the height label run
        // downward there; save and restore keep the rotation from affecting later drawing.
        canvas.rotate(90f, width - paddingRight / 2f, height / 2f)
        canvas.drawText(heightLabel, width - paddingRight / 2f, height / 2f, paint)
        canvas.restore()
    }
}
