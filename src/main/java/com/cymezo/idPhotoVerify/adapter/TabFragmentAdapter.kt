package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * desc : ViewPager适配器
 */
@SuppressLint("WrongConstant")
class TabFragmentAdapter(fm: androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm, 1) {
    /**
     * fragments and titles are parallel lists; add through addFragment so getPageTitle indices
     * stay matched.
     */
    var fragments: MutableList<Fragment> = ArrayList()
    var titles: MutableList<String> = ArrayList()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /**
     * Only delegates to the default behaviour.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
}
