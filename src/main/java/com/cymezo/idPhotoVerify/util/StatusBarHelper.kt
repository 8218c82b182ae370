/*
 * Sets up status-bar appearance for an activity according to the device's API level.
 * applyStatusBarStyle picks one API-range branch and logs which one matched; on API 19 and 20 it
 * makes the status bar translucent. applyStatusBarCompat runs separate range checks instead:
 * translucent on 19 and 20, a transparent bar with content laid out beneath it on 21 and 22, and
 * dark status-bar icons from 23 up.
 */
package com.cymezo.idPhotoVerify.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.cymezo.PrettyIdPhoto.R

object StatusBarHelper {
    /**
     * Suppresses lint's ObsoleteSdkInt check, which flags SDK_INT comparisons that the minimum SDK
     * may make redundant.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun applyStatusBarStyle(activity: Activity) {
        // Logs the raw level before branching, so every call leaves a trace even when the last
        // branch, which only logs, is taken.
        Logger.logDebug("SDK_INT:" + Build.VERSION.SDK_INT)
        // 设置状态栏透明
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            // Covers API 19 and 20 only: KITKAT is 19 and LOLLIPOP, 21, is excluded.
            Logger.logDebug("KITKAT：SDK_INT:" + Build.VERSION.SDK_INT)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            Logger.logDebug("LOLLIPOP：SDK_INT:" + Build.VERSION.SDK_INT)
            if ("pretty" == "zuimei") {
                run {
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    activity.window
                            .setStatusBarColor(
                                    ContextCompat.getColor(
                                            activity,
                                            R.color.themeColor
                                    )
                            )
                }
            }
        } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P >= Build.VERSION.SDK_INT) {
            // Covers API 23 through 28, P included; 29 and above fall to the last branch.
            Logger.logDebug("M：SDK_INT:" + Build.VERSION.SDK_INT)
            if ("pretty" == "zuimei") {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                //将状态栏白色字体变为黑色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.window.decorView
                            .systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                activity.window.setStatusBarColor(ContextCompat.getColor(activity, R.color.themeColor))
            }
        } else {
            // Reached below API 19 and from API 29 up; nothing is changed on the window, only the
            // level is logged.
            Logger.logDebug("else：SDK_INT:" + Build.VERSION.SDK_INT)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun applyStatusBarCompat(activity: Activity) {
        // These are separate ifs, not else-ifs, but the ranges 19–20, 21–22 and 23 and up do not
        // overlap, so at most one block runs and none runs below 19.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            // Translucency is cleared first because setStatusBarColor only takes effect with it
            // off and with DRAWS_SYSTEM_BAR_BACKGROUNDS on; LAYOUT_STABLE plus LAYOUT_FULLSCREEN
            // lets content extend under the now transparent bar.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.setStatusBarColor(Color.TRANSPARENT)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning rather than or-ing replaces every existing systemUiVisibility flag with
            // LIGHT_STATUS_BAR, giving dark icons for a light bar, so layout flags set on the
            // decor view beforehand are dropped.
            activity.window
                    .decorView
                    .systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
