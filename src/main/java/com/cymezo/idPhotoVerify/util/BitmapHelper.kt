/*
 * Turns pictures into bitmaps and byte forms for the photo checks: a photo is picked through
 * EasyPhotos, read from disk, size-checked and decoded to fit 2500 by 2500, and bitmaps can then
 * be rescaled, bordered, or exported as JPEG or packed BGR bytes. Downscaling always goes through
 * decodeSampledBitmap, which reads the image bounds first and then decodes with a whole-number
 * sample size. The object holds no state.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.nio.ByteBuffer

/**
 * description: help for manges bitmap
 */

object BitmapHelper {

    /**
     * Re-encodes as PNG, where the quality argument has no effect, and decodes again with
     * subsampling, so the result can only shrink by a whole factor and is never enlarged.
     */
    fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap? {
        val bOut = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bOut)
        return BitmapHelper.decodeSampledBitmap(bOut.toByteArray(), maxWidth, maxHeight)
    }

    // 将图片转换为Bgr格式数据
    fun toBgrBytes(image: Bitmap): ByteArray {
        // calculate how many bytes our image consists of
        val buffer = ByteBuffer.allocateDirect(image.byteCount)
        image.copyPixelsToBuffer(buffer) // Move the byte data to the buffer
        // Pixel bytes are read four per pixel; for each pixel, bytes 2, 1 and 0 are written out as
        // B, G and R, and byte 3 is dropped, so 100 pixels give 400 input bytes and 300 output
        // bytes.
        val rgb = buffer.array()
        val bgr = ByteArray(rgb.size / 4 * 3)
        for (i in 0 until rgb.size / 4) {
            bgr[i * 3] = rgb[i * 4 + 2] // B
            bgr[i * 3 + 1] = rgb[i * 4 + 1] // G
            bgr[i * 3 + 2] = rgb[i * 4] // R
        }
        return bgr
    }

    /**
     * @param data byte array of image
     * @param reqWidth max width of image
     * @param reqHeight max height of image
     * @return downscaled image
     */
    fun decodeSampledBitmap(data: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap? {
        // Raw height and width of image
        val options = BitmapFactory.Options()
        // This first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)

        // calculate appropriate sample size to not exceed reqWidth, reqHeight
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    /**
     * 计算 inSampleSize 用来适配给定宽高的图片
     * Returns the smallest sample size at which the decoded bitmap
     * fits within the requested width and height
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val width: Int = options.outWidth
        val height: Int = options.outHeight
        var inSampleSize = 1
        if (width > reqWidth || height > reqHeight) {
            // Raises the divisor by one until both scaled sides fit; for example, 5000x3000 with
            // limits of 2500x2500 stops at 2, since 5000/2 = 2500 is not above the limit.
            while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
                inSampleSize += 1
            }
        }
        Logger.logDebug("DecodeSampleBitmap--sampleSize: $inSampleSize")
        return inSampleSize
    }

    fun toJpegBytes(bm: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * 给图片添加边框
     * @param bitmap 原图
     * @param color_border 边框颜色
     * @param width_border 边框宽度
     */
    fun drawBorder(bitmap: Bitmap, color_border: Int, width_border: Float): Bitmap {
        // RGB_565 has no alpha channel, so transparent areas of the source lose their
        // transparency.
        val bm_edge: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bm_edge)
        val paint = Paint()
        val src: Rect = Rect(0, 0, bitmap.width, bitmap.height)
        paint.color = color_border
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width_border
        canvas.drawBitmap(bitmap, src, src, paint)
        // The stroke is centred on the image edge, so only the inner half of width_border is
        // visible.
        canvas.drawRect(src, paint)
        return bm_edge
    }

    /**
     * 打开图片选择器并进行选择
     */
    fun openPhotoPicker(context: Activity, selectCallBack: SelectCallback) {
        EasyPhotos.createAlbum(context, false, PhotoConfig.engine)
            .setPuzzleMenu(false)
            .setOriginalMenu(true, true, null)
            .start(selectCallBack)
    }

    /**
     * 判断图片质量，然后载入图片，否则返回 null
     */
    fun loadBitmapFromPhoto(resultPhotos: ArrayList<Photo>?): Bitmap? {
        if (resultPhotos == null || resultPhotos.isEmpty()) {
            Logger.showWarningToast("找不到图片路径或已删除！")
            return null
        }
        val photoPath = resultPhotos[0].path
        Logger.logDebug("onActivityResult: $photoPath")
        if (TextUtils.isEmpty(photoPath)) {
            Logger.showWarningToast("找不到图片路径或已删除！")
            return null
        }
        val file = File(photoPath)
        // Files longer than 8388608 bytes are rejected before any reading.
        if (file.length() > 8388608) {
            Logger.showWarningToast("图片文件过大，无法进行正常检测，请选择其他图片!")
            return null
        }

        val photoBytes: ByteArray? = FileBytesLoader.readBytes(file.absolutePath)
        if (photoBytes == null) {
            Logger.showWarningToast("选择的文件为空文件，请重新选择")
            return null
        }
        val bitmap =
            decodeSampledBitmap(photoBytes, 2500, 2500)
        if (bitmap == null) {
            Logger.showCustomToast("图片异常，请重新选择~~")
            return null
        }
        return bitmap
    }

    /**
     * 计算像素所转成的毫米尺寸
     */
    fun pixelsToMillimeters(
        dpi: Int,
        custom_size: List<Int>
    ): List<Int> {
        // Pixels divided by dpi give inches, and times 25.4 give millimetres, always rounded up:
        // 413 px at 300 dpi is 34.97 and becomes 35. Only the first two entries of custom_size are
        // read, so it needs at least two.
        val width = BigDecimal(custom_size[0].toDouble() / dpi * 25.4).setScale(0, BigDecimal.ROUND_UP)
            .toInt()
        val height =
            BigDecimal(custom_size[1].toDouble() / dpi * 25.4).setScale(0, BigDecimal.ROUND_UP)
                .toInt()
        return listOf(width, height)
    }

}
