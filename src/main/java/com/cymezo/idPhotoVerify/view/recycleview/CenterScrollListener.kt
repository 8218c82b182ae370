/*
 * On each idle state, finds the child whose centre lies nearest the list's centre and
 * smooth-scrolls by that distance. smoothScrollBy ends in another idle, so the listener is told
 * only once the nearest child is already exactly centred.
 */
package com.cymezo.idPhotoVerify.view.recycleview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * When the list comes to rest, brings the item nearest the middle to the middle, then tells the
 * listener.
 */
open class CenterScrollListener(private val listener: ScrollStateListener) : RecyclerView.OnScrollListener() {

    interface ScrollStateListener {
        fun scrollStateListener(recyclerView: View?, state: Int)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val middle = recyclerView.width / 2
        var dx = 0
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            // Worked example: width 1000 gives middle 500; a child from 450 to 650 has centre 550,
            // so d is 50 and the list scrolls 50 px.
            val d = (child.left + child.right) / 2 - middle
            // The first child seeds dx, and a later child replaces it only when strictly nearer
            // the middle.
            if (i == 0 || Math.abs(d) < Math.abs(dx)) dx = d
        }
        // With no children dx stays 0, and the listener is told at once.
        if (dx != 0) {
            recyclerView.smoothScrollBy(dx, 0)
        } else {
            listener.scrollStateListener(recyclerView, newState)
        }
    }
}
