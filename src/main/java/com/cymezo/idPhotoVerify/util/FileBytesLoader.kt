/*
 * Reads a whole file into memory, logging any exception and returning null instead of throwing.
 */
package com.cymezo.idPhotoVerify.util

import java.io.File

object FileBytesLoader {
    /** The file's bytes, or null when it cannot be read. */
    fun readBytes(path: String): ByteArray? = try {
        File(path).readBytes()
    } catch (e: Exception) {
        Logger.logError("readBytes::$e")
        null
    }
}
