/*
 * onDraw paints two concentric circles and an optional image from three fields. Each setter
 * replaces a field and calls invalidate, so the change appears on the next draw.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A round colour button: an outer ring, an inner circle filled top to bottom with one or two
 * colours, and an optional image in the middle.
 */
class CircleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var inColors = intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt())
    private var outColor = 0xFFD3D7DA.toInt()
    private var inSrc: Drawable? = null

    fun setInCircleColor(vararg colors: Int) {
        // LinearGradient needs at least two colours, so a single colour is doubled into a flat
        // fill.
        inColors = if (colors.size == 1) intArrayOf(colors[0], colors[0]) else colors.copyOf()
        invalidate()
    }

    /**
     * A vararg Int parameter and an IntArray parameter compile to the same JVM signature, so this
     * overload needs its own JVM name.
     */
    @JvmName("setInCircleColorArray")
    fun setInCircleColor(colors: IntArray) = setInCircleColor(*colors)

    fun setOutCircleColor(color: Int) {
        outColor = color
        invalidate()
    }

    /** 0 takes the image away. */
    fun setInSrc(resId: Int) {
        inSrc = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = Math.min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        // A shader on the shared paint would override its colour, so the shader is cleared before
        // the flat outer circle is drawn.
        paint.shader = null
        paint.color = outColor
        canvas.drawCircle(cx, cy, r, paint)
        paint.shader = LinearGradient(0f, cy - r, 0f, cy + r, inColors, null, Shader.TileMode.CLAMP)
        // The inner circle covers 85% of the radius and leaves the outer colour as a ring. In a
        // 100 x 80 view, r is 40 and the ring is 6 px wide.
        canvas.drawCircle(cx, cy, r * 0.85f, paint)
        inSrc?.let {
            // The image is a square with side r, centred in the view.
            val half = (r / 2).toInt()
            it.setBounds(cx.toInt() - half, cy.toInt() - half, cx.toInt() + half, cy.toInt() + half)
            it.draw(canvas)
        }
    }
}
