/*
 * Tab index drives both the pager item and the fragments index, so tab order and list order must
 * match.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.cymezo.idPhotoVerify.view.fragment.ModelFragment

/**
 * Moves the pager to the tapped tab and refreshes the matching model fragment.
 */
class TabSelectionSyncListener(private val pager:ViewPager2, private val fragments: ArrayList<Fragment>): TabLayout.OnTabSelectedListener {
    /**
     * Reselecting the shown tab repeats the same steps, refreshing its fragment again.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        pager.currentItem = tab!!.position
        val modelFragment = fragments[tab.position] as ModelFragment
        modelFragment.dataChanged()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        pager.currentItem = tab!!.position
        // The cast throws unless the entry is a ModelFragment.
        val modelFragment = fragments[tab.position] as ModelFragment
        modelFragment.dataChanged()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
