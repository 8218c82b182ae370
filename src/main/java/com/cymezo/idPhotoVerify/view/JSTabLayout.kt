/*
 * Creates one equal-width TextView tab per pager page and keeps selectedPosition as the single
 * highlighted tab. A tap sets the pager's current item, and the pager's page change calls select.
 * select recolours the old and new tabs and notifies every listener in the order they were added.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.cymezo.PrettyIdPhoto.R

/**
 * A row of tabs titled by a ViewPager's page titles; the selected tab follows the pager and a tab
 * tap moves the pager. Each tab can carry an icon above its title.
 */
class JSTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    /**
     * -1 means nothing is selected yet, so the first select has no tab to unselect.
     */
    private var selectedPosition = -1

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }

    inner class Tab(val position: Int, val view: TextView) {
        var icon: Drawable? = null
            set(value) {
                field = value
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                // first set to its intrinsic size; null removes the top icon.
                value?.setBounds(0, 0, value.intrinsicWidth, value.intrinsicHeight)
                view.setCompoundDrawables(null, value, null, null)
            }
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        // Clearing the views, the tabs and the selection lets a repeated setup start from an empty
        // row.
        removeAllViews()
        tabs.clear()
        selectedPosition = -1
        val adapter = viewPager.adapter!!
        for (i in 0 until adapter.count) {
            val view = TextView(context)
            view.text = adapter.getPageTitle(i)
            view.gravity = Gravity.CENTER
            view.setOnClickListener { viewPager.currentItem = i }
            // A width of 0 with weight 1 splits the row equally among the tabs.
            addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            tabs.add(Tab(i, view))
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        // The pager's current page is selected directly, since the page listener reports only
        // later changes.
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        // Choosing the tab already selected fires only onTabReselected and changes no colours.
        if (position == selectedPosition) {
            listeners.forEach { it.onTabReselected(tabs[position]) }
            return
        }
        if (selectedPosition >= 0) {
            val old = tabs[selectedPosition]
            old.view.setTextColor(ContextCompat.getColor(context, R.color.textColor))
            listeners.forEach { it.onTabUnselected(old) }
        }
        selectedPosition = position
        val tab = tabs[position]
        tab.view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        listeners.forEach { it.onTabSelected(tab) }
    }
}
