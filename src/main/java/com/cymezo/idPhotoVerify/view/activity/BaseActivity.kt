/*
 * Sets one order for every screen's onCreate. The window style hook runs before super.onCreate,
 * then the activity is added to ActivityStack and the layout from getView is set. The status bar,
 * views and listeners follow, so the views exist before the listeners attach to them.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.StatusBarHelper

/**
 * The screens' template: window style, layout, status bar, views, then listeners, in that order;
 * every screen is held in ActivityStack while it lives.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        changeWindowStyle()
        super.onCreate(savedInstanceState)
        ActivityStack.addActivity(this)
        setContentView(getView())
        initStatus()
        initUI()
        initEvent()
    }

    override fun onDestroy() {
        // This removal pairs with the add in onCreate, so a destroyed screen does not stay in the
        // stack.
        ActivityStack.removeActivity(this)
        super.onDestroy()
    }

    /** Runs before the window is made, so a screen can set its theme here. */
    open fun changeWindowStyle() {
    }

    open fun initStatus() {
        StatusBarHelper.applyStatusBarStyle(this)
    }

    abstract fun getView(): Int

    abstract fun initUI()

    abstract fun initEvent()
}
