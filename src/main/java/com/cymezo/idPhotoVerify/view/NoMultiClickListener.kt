/*
 * The first click always passes because lastClickTime starts at 0. After that, time is measured
 * from the last accepted click: a click 400 ms later is dropped and one 1000 ms later passes.
 */
package com.cymezo.idPhotoVerify.view

import android.view.View

/**
 * A click listener that lets through one click per second, so a quick double tap acts once.
 */
abstract class NoMultiClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onNoMultiClick(v: View)

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= 1000) {
            lastClickTime = now
            onNoMultiClick(v)
        }
    }
}
