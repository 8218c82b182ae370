package com.cymezo.idPhotoVerify.viewmodel

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.cymezo.idPhotoVerify.view.fragment.ModelFragment

/**
 * Keeps the tab layout in step with the pager and refreshes the newly selected model fragment.
 */
class TabPageSyncCallback(private val tabLayout: TabLayout, private val fragments: ArrayList<Fragment>): ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Offset 0f with the indicator updated moves the tab strip fully onto the selected tab
        // after a swipe.
        tabLayout.setScrollPosition(position,0f,true)
        // Every entry in the list must be a ModelFragment, or this cast throws.
        val modelFragment = fragments[position] as ModelFragment
        modelFragment.dataChanged()
    }
}
