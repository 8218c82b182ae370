/*
 * Finds the app's channel name by opening the installed APK as a zip archive and looking for a
 * META-INF entry whose name carries the channel after a fixed prefix. A found value is cached in
 * the object for later calls.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.text.TextUtils
import java.io.IOException
import java.util.zip.ZipFile

object ChannelReader {

    /**
     * Holds the last non-empty result of getChannel; shared by every caller in the process.
     */
    private var channel: String? = null
    /**
     * 获取apk渠道号
     * @param context
     * @return 渠道号，未找到时为空字符串
     */
    fun getChannel(context: Context): String {
        // A result with no channel is not kept, because an empty value fails this check, so each
        // later call scans the archive again.
        if (!TextUtils.isEmpty(channel)) {
            return channel!!
        }

        // 从apk包中获取
        val appInfo = context.applicationInfo
        val sourceDir = appInfo.sourceDir
        var zipFile: ZipFile? = null
        try {
            zipFile = ZipFile(sourceDir)
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        // Stays as the returned value when no entry matches or reading the entries throws.
        var ret = ""
        try {
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val entryName = entry.getName()
                if (entryName.contains("META-INF/channel_")) {
                    // Every occurrence of the prefix is removed, and because the test is contains,
                    // the prefix may sit anywhere in the name. For example, "META-INF/channel_abc"
                    // gives "abc". Only the first matching entry in archive order is used.
                    ret = entryName.replace("META-INF/channel_".toRegex(), "")
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                zipFile.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        channel = ret
        return ret
    }

    fun getDefaultChannel(): String {
        return "prettySougou"
    }
}
