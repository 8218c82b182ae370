/*
 * Shows orders in three tabbed pages held by a ViewPager2. Swiping is disabled, so selecting a tab
 * drives the pager, and page changes move the tab indicator back in step. The shared
 * OrderViewModel is passed into the pager adapter. When this screen gets result 101 for request
 * 100, all pages are refreshed. Leaving by back key, system back or the home button finishes every
 * stacked activity except the first, then this one, with custom animations.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.MenuItem

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.OrderViewPagerAdapter
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.viewmodel.OrderViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_ele_order.*

class EleOrderActivity : BaseActivity() {
    private val mModel: OrderViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.orderViewModelFactory()).get(OrderViewModel::class.java)
    }
    // Page titles must match the order of the tabs added in initVp, because a tab's position is
    // used directly as the page index.
    private val mVpAdapter: OrderViewPagerAdapter by lazy {
        OrderViewPagerAdapter(this, R.layout.vp_order, listOf("全部", "待付款", "已付款"), mModel)
    }

    override fun getView(): Int {
        MobclickAgent.onEvent(this, CountClick.EleOrderPage.key)
        return R.layout.activity_ele_order
    }

    override fun initUI() {
        initVp()
    }

    override fun initEvent() {}

    private fun initVp() {
        tl_order.addTab(tl_order.newTab().setText("全部"))
        tl_order.addTab(tl_order.newTab().setText("待付款"))
        tl_order.addTab(tl_order.newTab().setText("已付款"))
        // With only three pages, a limit of 3 keeps every page built, so switching tabs does not
        // recreate them.
        vp_order.offscreenPageLimit = 3
        // Pages change only through the tab listener below.
        vp_order.isUserInputEnabled = false
        vp_order.adapter = mVpAdapter
        tl_order.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                vp_order.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // Reselecting a tab sets the same page again, so tapping the current tab re-asserts
            // its position.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                vp_order.currentItem = tab!!.position
            }
        })
        vp_order.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab indicator and selected text in step with the current page.
                tl_order.setScrollPosition(position, 0f, true)
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request/result pair triggers a refresh; all other results are ignored.
        if (requestCode == 100 && resultCode == 101)
            mVpAdapter.notifyDataSetChanged()
    }
    override fun onBackPressed() {
        // Removes every activity above the first from the stack, then closes this one with the
        // project's enter and exit animations.
        ActivityStack.finishAllExceptFirst()
        finish()
        overridePendingTransition(R.anim.enter, R.anim.edit)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // The home (up) button takes the same exit path as back, but still falls through to the
        // default handling.
        if (item!!.itemId == android.R.id.home) {
            ActivityStack.finishAllExceptFirst()
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
        }

        return super.onOptionsItemSelected(item)

    }

    // Back is consumed; every other key goes on to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Calling onBackPressed directly routes the hardware back key through the same
        // stack-clearing exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed()
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}
