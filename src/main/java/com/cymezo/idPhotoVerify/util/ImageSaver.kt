/*
 * Turns photo bytes from one form into another: a downloaded body into a new gallery entry, a file
 * into Base64 JPEG text, and a bitmap into compressed JPEG bytes. convertImage goes through
 * compressToBytes with no scaling.
 */
package com.cymezo.idPhotoVerify.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream

object ImageSaver {
    /** Saves the downloaded image to the gallery as [fileName]: its address there, or "" on failure. */
    fun saveImage(body: ResponseBody?, fileName: String, context: Context): String {
        if (body == null) return ""
        return try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // RELATIVE_PATH exists only from Android Q, so older versions insert the entry
                // without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }
            val resolver = context.contentResolver
            // A null insert result means the provider made no entry; "" reports that failure the
            // same way the catch does.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return ""
            // use closes both streams even when the copy throws, and the error then lands in the
            // catch.
            resolver.openOutputStream(uri)!!.use { out -> body.byteStream().use { it.copyTo(out) } }
            uri.toString()
        } catch (e: Exception) {
            Logger.logError("saveImage::$e")
            ""
        }
    }

    /** The image at [path] as Base64 JPEG text, or null when it cannot be read. */
    fun convertImage(path: String): String? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        return Base64.encodeToString(compressToBytes(bitmap, 1, 80), Base64.NO_WRAP)
    }

    /** [bitmap] shrunk by [sampleSize] and compressed as JPEG of [quality]. */
    fun compressToBytes(bitmap: Bitmap, sampleSize: Int, quality: Int): ByteArray {
        // The division is on integers: a 1000 x 750 bitmap with sampleSize 3 becomes 333 x 250. A
        // sampleSize of 1 or less keeps the bitmap at its size.
        val scaled = if (sampleSize > 1) {
            Bitmap.createScaledBitmap(bitmap, bitmap.width / sampleSize, bitmap.height / sampleSize, true)
        } else bitmap
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }
}
