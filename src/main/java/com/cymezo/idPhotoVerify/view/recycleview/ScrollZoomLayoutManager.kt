/*
 * Places every item from a single offset. Scrolling only moves offset within
 * 0..(itemCount-1)*interval and runs fill again, which scraps all views and re-adds those near the
 * viewport. interval is measured from item 0 in onLayoutChildren, so every item is spaced as if it
 * were as wide as the first. With zoom on, the scale falls from 1 at the middle to 0.8 at one
 * interval away and beyond.
 */
package com.cymezo.idPhotoVerify.view.recycleview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Horizontal carousel: item i is centred at the middle of the list plus i intervals, less the
 * scroll offset; items are itemSpace apart and, when zoom is on, shrink away from the middle.
 */
class ScrollZoomLayoutManager(context: Context?, private val itemSpace: Int, private val zoom: Boolean) :
    RecyclerView.LayoutManager() {

    /**
     * Scroll distance in pixels; item n sits in the middle when offset equals n * interval.
     */
    private var offset = 0
    /**
     * 0 until the first layout, which makes currentPosition 0.
     */
    private var interval = 0

    /** The item nearest the middle. */
    val currentPosition: Int
        get() = if (interval == 0) 0 else Math.round(offset.toFloat() / interval)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0
            return
        }
        // Keeps the current item across relayouts, clamped when items are gone: position 7 with 5
        // items becomes 4.
        val current = min(currentPosition, itemCount - 1)
        val first = recycler.getViewForPosition(0)
        measureChildWithMargins(first, 0, 0)
        interval = getDecoratedMeasuredWidth(first) + itemSpace
        recycler.recycleView(first)
        // Snaps offset to a whole item, which drops any part-way scroll.
        offset = current * interval
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Worked example: interval 200 and 5 items give the range 0..800; offset 750 with dx 100
        // becomes 800 and returns 50, so RecyclerView sees the edge.
        val target = max(0, min(offset + dx, (itemCount - 1) * interval))
        val moved = target - offset
        offset = target
        fill(recycler)
        return moved
    }

    override fun scrollToPosition(position: Int) {
        // Uses the interval from the last layout; requestLayout runs onLayoutChildren, which
        // clamps the position.
        offset = position * interval
        requestLayout()
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val middle = width / 2
        for (i in 0 until itemCount) {
            val centre = middle + i * interval - offset
            // Items more than one interval past either edge get no view.
            if (centre + interval < 0 || centre - interval > width) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            val top = (height - h) / 2
            layoutDecoratedWithMargins(view, centre - w / 2, top, centre - w / 2 + w, top + h)
            // Worked example: interval 200 and a centre 100 px from the middle give 1 - 0.2 * 0.5
            // = 0.9.
            val scale = if (zoom) 1f - 0.2f * min(1f, abs(centre - middle) / interval.toFloat()) else 1f
            view.scaleX = scale
            view.scaleY = scale
        }
        // Iterates over a copy because recycleView removes entries from the scrap list.
        for (holder in ArrayList(recycler.scrapList)) {
            recycler.recycleView(holder.itemView)
        }
    }
}
