/*
 * A countdown timer that drives a text view as a per-second countdown display. Each one-second
 * tick disables the view, shows the whole seconds left, and plays a one-second fade and zoom. On
 * finish it re-enables the view and calls an optional listener. It begins counting only when the
 * inherited start() is called.
 */
package com.cymezo.idPhotoVerify.view

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView

class TimeShooting : CountDownTimer {

    interface TimeFinishListener {
        fun timeFinish()
    }

    private var textView: TextView? = null
    private var timeFinishListener: TimeFinishListener? = null

    fun setTimeFinishListener(timeFinishListener: TimeFinishListener) {
        this.timeFinishListener = timeFinishListener
    }

    companion object {
        /**
         * The default duration in milliseconds, used by the single-argument constructor.
         */
        const val TIME_COUNT = 4000
    }

    constructor(textView: TextView) : super(TimeShooting.TIME_COUNT.toLong(), 1000) {
        this.textView = textView
    }

    constructor(millisInFuture: Long, btn: TextView) : super(millisInFuture, 1000) {
        this.textView = btn
    }


    override fun onFinish() {
        // This undoes the disabling done on each tick, so the view is usable again only after the
        // count ends.
        textView!!.isEnabled = true
        timeFinishListener?.timeFinish()
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        textView!!.isEnabled = false
        // Integer division truncates; for example, 2999 ms left shows 2.
        textView!!.text = (millisUntilFinished / 1000).toString()

        val alphaAnimation =
            AlphaAnimation(0f, 1f)
        alphaAnimation.duration = 1000
        textView!!.startAnimation(alphaAnimation)
        // Scales from half to four times size about the view's centre (0.5 relative to itself on
        // both axes).
        val scaleAnimation =
            ScaleAnimation(
                0.5f,
                4f,
                0.5f,
                4f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        // The duration matches the 1000 ms tick interval, so each number animates once before the
        // next one appears.
        scaleAnimation.duration = 1000
        textView!!.startAnimation(scaleAnimation)
    }


}
