/*
 * Keeps an ordered list of live activities so callers can look up the most recent one and finish
 * groups of them at once. Entries appear only through addActivity and leave only through
 * removeActivity or finishAll, so the list matches the open screens only if each activity
 * registers and unregisters itself.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.util.Log
import com.cymezo.idPhotoVerify.view.activity.ComposingWebPageActivity
import com.cymezo.idPhotoVerify.view.activity.MainActivity

/**
 * Description: 使用栈结构的自定义活动管理器，方便后进先出获取到当前的活动信息
 *
 */

object ActivityStack {

    private val activities: ArrayList<Activity> = ArrayList()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every listed activity except those of type ComposingWebPageActivity or
     * MainActivity, logging once for each one kept; the list itself is left unchanged.
     */
    fun finishOthers() {
        for (activity in activities) {
            if (activity is ComposingWebPageActivity || activity is MainActivity) {
                Logger.logError("sfy::保留这两个Activity，其余全关闭")
            } else {
                activity.finish()
            }
        }
    }

    /** Back to the home screen: every activity but MainActivity finishes. */
    fun resetMainTabActivity2Home() {
        for (activity in activities) {
            if (activity !is MainActivity) {
                activity.finish()
            }
        }
    }

    private var maxCount: Int = 0
    fun setMaxCount(count: Int) {
        maxCount = count
    }

    fun getMaxCount(): Int = maxCount

    /**
     * 逐次将所有活动关闭
     */
    fun finishAll() {
        Log.e("size", "" + activities.size)
        for (i in 0 until activities.size) {
            Log.e("removeActivity", "" + activities[i].toString())
            activities[i].finish()
        }
        // Cleared so the list is empty once this returns, which the other finish methods do not
        // do.
        activities.clear()
    }

    /**
     * The last added entry counts as the top; null when nothing is registered.
     */
    fun getTopActivity(): Activity? {
        if (activities.isEmpty()) {
            return null;
        } else {
            return activities[activities.size - 1]
        }
    }

    fun finishAllExceptFirst() {
        for (i in 0 until activities.size) {
            Log.e("removeActivity", "" + activities[i].toString())
            if (i != 0) {
                activities[i].finish()
            }
        }
    }

}
