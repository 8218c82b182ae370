/*
 * Feeds a ViewPager2 from a passed-in list of fragments, one page per entry.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cymezo.idPhotoVerify.view.activity.NewCameraActivity

class ModelFragmentAdapter(private val fragments:ArrayList<Fragment>
                           , private val activity: NewCameraActivity
                           , fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity)  {

    /**
     * Hands back the list entry at position, not a new fragment; an index past the end throws.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
