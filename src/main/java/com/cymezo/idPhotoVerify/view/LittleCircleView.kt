/*
 * Draws a horizontal row of filled circles, one per SpecColorBean, each with a vertical gradient
 * from the bean's start_color to enc_color and a thin grey outline. setLists stores the list and
 * triggers both a redraw and a re-layout. onMeasure then sizes the view from the list length when
 * a dimension is wrap_content, and onDraw places the circles left to right using the same dp
 * constants. Until setLists is called, both methods leave the plain ImageView behaviour untouched.
 */
package com.cymezo.idPhotoVerify.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.Logger

@SuppressLint("AppCompatCustomView")
class LittleCircleView : ImageView {
    /**
     * Fill paint; onDraw replaces its shader for every circle.
     */
    private var paint: Paint? = null
    private var lists: MutableList<SpecColorBean>? = null
    private var densityTool: DensityTool? = null
    /**
     * Outline paint, drawn over each fill with the same centre and radius.
     */
    private var circlePaint: Paint? = null
    private val roundColor = Color.parseColor("#d3d7da")

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        paint = Paint()
        paint!!.isAntiAlias = true
        densityTool = DensityTool(context)

        circlePaint = Paint()
        circlePaint!!.isAntiAlias = true
        circlePaint!!.color = roundColor//原环画笔这只颜色
        circlePaint!!.style = Paint.Style.STROKE//画笔样式，STROKE内空
        circlePaint!!.strokeWidth = 1f//画笔宽度，会随着矩阵大小的变化而变化
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (lists == null) {
            return
        }
        if (!lists!!.isEmpty()) {
            val dia = densityTool!!.dip2px(DEFAULT_DIA_DP.toFloat()).toFloat()
            val space = densityTool!!.dip2px(DEFAULT_SPACE.toFloat()).toFloat()
            for (i in lists!!.indices) {
                val spec = lists!![i]
                // Integer.toHexString drops leading zeros, so values below six digits are
                // left-padded before parseColor; e.g. 0xFF gives "ff", which becomes "#0000ff". A
                // value with alpha bits set yields eight digits, gets no padding and parses as
                // #AARRGGBB.
                val sStr = Integer.toHexString(spec.start_color!!)
                val sSB = StringBuilder()
                if (sStr.length < 6) {
                    for (j in sStr.length..5) {
                        sSB.append("0")
                    }
                }
                val startStr = "#" + sSB + sStr

                val eStr = Integer.toHexString(spec.enc_color!!)
                val eSB = StringBuilder()
                if (eStr.length < 6) {
                    for (j in eStr.length..5) {
                        eSB.append("0")
                    }
                }
                val endStr = "#" + eSB + eStr
                Logger.logDebug("startColor: $startStr endColor: $endStr")

                val startColor = Color.parseColor(startStr.trim { it <= ' ' })

                val endColor = Color.parseColor(endStr.trim { it <= ' ' })
                val circleX = (dia * 0.5 + i * dia + i * space).toInt().toFloat()
                // Both ends share the same x, so the gradient runs straight down from y=0 to
                // y=2*dia, covering the circle's full height.
                val shader = LinearGradient(circleX, 0f, circleX, (2.0 * dia).toFloat(),
                        startColor, endColor, Shader.TileMode.MIRROR)
                paint!!.shader = shader
                // The radius equals dia, so each circle is 2*dia wide and the centres sit
                // 2*dia+space apart. With dia=space=14 px, i=0 is centred at x=14 (spanning 0..28)
                // and i=1 at x=56 (spanning 42..70), leaving a 14 px gap.
                val cX = (dia * 1.0 + 2 * i * dia + i * space).toFloat()
                val cY = dia
                val radius = dia

                canvas.drawCircle(cX, cY, radius, paint!!)
                canvas.drawCircle(cX, cY, radius, circlePaint!!)
            }
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (lists == null) {
            return
        }

        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val count = lists!!.size
        // Each circle reserves 2*7+7 = 21 dp, matching the per-circle step in onDraw; the height
        // is the 14 dp circle diameter plus 2 dp.
        val width = count * densityTool!!.dip2px(DEFAULT_DIA_DP * 2f + DEFAULT_SPACE)
        val height = densityTool!!.dip2px(2f + DEFAULT_DIA_DP * 2)

        // Only wrap_content dimensions are replaced; if neither dimension is wrap_content, the
        // size from super.onMeasure stands.
        if (layoutParams.width == LinearLayout.LayoutParams.WRAP_CONTENT && layoutParams.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, height)
        } else if (layoutParams.width == LinearLayout.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(width, heightSize)
        } else if (layoutParams.height == LinearLayout.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, height)
        }

    }

    /**
     * requestLayout is needed besides invalidate because the wrap_content width depends on the
     * list size.
     */
    fun setLists(lists: MutableList<SpecColorBean>) {
        this.lists = lists
        invalidate()
        requestLayout()
    }

    /**
     * DEFAULT_DIA_DP is converted to pixels and used as each circle's radius in onDraw, and
     * DEFAULT_SPACE as the gap between circles.
     */
    companion object {
        // 单位为dp
        private const val DEFAULT_DIA_DP = 7
        private const val DEFAULT_SPACE = 7
    }

}
