/*
 * Says whether an app type is installed by looking up its package name in a fixed map and asking
 * the package manager for that package.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.pm.PackageManager

/** Whether the app a payment or share needs is installed: 1 WeChat, 2 Weibo, 3 Alipay. */
object PayAppChecker {
    private val packages = mapOf(1 to "com.tencent.mm", 2 to "com.sina.weibo", 3 to "com.eg.android.AlipayGphone")

    fun isPayAppInstalled(context: Context, type: Int): Boolean {
        // A type that is not in the map counts as not installed, and no lookup is made.
        val name = packages[type] ?: return false
        return try {
            context.packageManager.getPackageInfo(name, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
