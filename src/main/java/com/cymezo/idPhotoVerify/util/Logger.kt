/*
 * Wraps android.util.Log and Toasty behind one shared object. The one-argument log methods pass
 * the fixed TAG to their two-argument forms. Each toast method shows its message only when called
 * on the main thread and drops it silently on any other thread. Each toast uses the application
 * context from IDApplication.appContext, and the !! throws a NullPointerException if get() returns
 * null.
 */
package com.cymezo.idPhotoVerify.util

import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.cymezo.idPhotoVerify.IDApplication
import es.dmoral.toasty.Toasty

/** 打印log */
object Logger {

    const val TAG = ""
    /**
     * A fixed flag that only isDebug reads; none of the log methods here check it.
     */
    private val debug = false

    fun isDebug(): Boolean {
        return debug
    }

    fun logDebug(msg: String) {
        logDebug(TAG, msg)
    }

    fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logError(msg: String) {
        logError(TAG, msg)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun logInfo(msg: String) {
        logInfo(TAG, msg)
    }

    fun logInfo(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun showCustomToast(msg: String) {
        // Compares the calling thread with the main looper's thread. Calls from background threads
        // return here, and nothing is shown or logged.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        // The error style uses the long duration, as do the warning toast and both plain long
        // toasts. showShortToast and showToast pass no duration argument.
        Toasty.error(IDApplication.appContext.get()!!, msg, Toast.LENGTH_LONG).show()
    }

    fun logVerbose(msg: String) {
        logVerbose(TAG, msg)
    }

    fun logVerbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun showShortToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        Toasty.info(IDApplication.appContext.get()!!, msg).show()
    }

    fun logWarn(msg: String) {
        logWarn(TAG, msg)
    }

    fun logWarn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun showToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        Toasty.normal(IDApplication.appContext.get()!!, msg).show()
    }

    fun showLongToast(msg: String){
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        Toasty.normal(IDApplication.appContext.get()!!, msg, Toast.LENGTH_LONG).show()
    }

    fun showWarningToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        Toasty.warning(IDApplication.appContext.get()!!, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Takes a CharSequence rather than a String, so styled text can be shown. It otherwise matches
     * showLongToast.
     */
    fun showLongToastText(msg: CharSequence) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        Toasty.normal(IDApplication.appContext.get()!!, msg, Toast.LENGTH_LONG).show()
    }
}
