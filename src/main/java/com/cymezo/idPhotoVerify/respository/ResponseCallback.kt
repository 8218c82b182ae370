/*
 * Turns a Retrofit callback into the resumption of a suspended coroutine, so that the base
 * repository's await either returns a body or throws. Each callback path resumes the continuation
 * once: with the body on 200, otherwise with an exception. Every failure path first shows a toast
 * and closes the progress and GIF dialogs.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.dialog.GifDialog
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ResponseCallback<T>(private val continuation: Continuation<T>) : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        Logger.logError("sfy::onFailure::$t")
        Logger.showCustomToast("未知异常，请检查网络后重试！")
        ProgressDialogUtil.dismiss()
        // The GIF dismissal is wrapped so that an exception from it is only logged and cannot skip
        // the resume below, which would leave the caller suspended forever.
        try {
            GifDialog.instance.dismissGif()
        } catch (e: Exception) {
            Logger.logError("sfy::GifDialogException::$e")
        }
        continuation.resumeWithException(t)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Only exactly 200 with a body counts as success; every other code, including other 2xx,
        // takes the error branch and resumes the caller with an HttpException.
        if (response.code() == 200) {
            (response.body() ?: run {
                Logger.showCustomToast("服务器返回异常，请检查网络后重试！")
                ProgressDialogUtil.dismiss()
                try {
                    GifDialog.instance.dismissGif()
                } catch (e: Exception) {
                    Logger.logError("sfy::GifDialogException::$e")
                }
                continuation.resumeWithException(HttpException(response))
                // Returning here keeps the let from also running, since resuming the same
                // continuation twice throws IllegalStateException.
                return
            }).let {
                continuation.resume(it)
            }

        } else {
            ProgressDialogUtil.dismiss()
            try {
                GifDialog.instance.dismissGif()
            } catch (e: Exception) {
                Logger.logError("sfy::GifDialogException::$e")
            }
            Logger.showCustomToast("服务器异常，请检查网络后重试！")
            continuation.resumeWithException(HttpException(response))
        }
    }
}
