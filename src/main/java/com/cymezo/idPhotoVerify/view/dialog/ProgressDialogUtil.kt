package com.cymezo.idPhotoVerify.view.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.Logger

/**
 * One shared AlertDialog backs every call, so only one progress dialog exists at a time. It is
 * reused until dismissed or until its activity finishes.
 */
object ProgressDialogUtil {
    private var mAlertDialog: AlertDialog? = null

    fun dismiss() {
        if (mAlertDialog != null) {
            // The reference is cleared only when the dialog was showing. A dialog that is not
            // showing stays and is reused by the next show call while its activity lives.
            if (mAlertDialog?.isShowing!!) {
                try {
                    mAlertDialog?.dismiss()
                    mAlertDialog = null
                } catch (e: Exception) {
                    Logger.logError("sfy::dismiss::$e")
                    Logger.showCustomToast("关闭弹框出错，请重试！")
                }
            }
        }
    }

    fun getDialog(): AlertDialog {
        // Throws NullPointerException when no dialog exists.
        return mAlertDialog!!
    }

    fun isShowDialog(): Boolean {
        return if (mAlertDialog == null)
            false
        else if (mAlertDialog?.isShowing!!)
            true
        else
            false
    }

    /**
     * A dialog kept for a finishing or destroyed activity has no window to show in, so a new one
     * is built for this context's activity; otherwise the kept one is reused.
     */
    private fun keepOrBuild(context: Context) {
        val owner = mAlertDialog?.ownerActivity
        if (owner == null || owner.isFinishing || owner.isDestroyed) {
            mAlertDialog =
                AlertDialog.Builder(context, R.style.CustomProgressDialog).create()
            mAlertDialog!!.setOwnerActivity(context as Activity)
        }
    }

    fun showProgressDialog(context: Context) {
        keepOrBuild(context)
        val loadLayout =
            LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null)
        // Each call inflates a fresh layout and replaces the previous view.
        mAlertDialog!!.setView(loadLayout, 0, 0, 0, 0)
        mAlertDialog!!.setCanceledOnTouchOutside(false)
        val tvTip =
            loadLayout.findViewById<TextView>(R.id.tvTip)
        tvTip.text = "加载中..."
        mAlertDialog!!.setCancelable(false)
        // context must be an Activity, or the cast throws. Showing is skipped for a finishing or
        // destroyed activity, whose window can no longer host a dialog.
        val activity = (context as Activity)
        if (!activity.isFinishing && !activity.isDestroyed) {
            mAlertDialog!!.show()
        }
    }

    fun showProgressDialog(context: Context, tip: String) {
        keepOrBuild(context)
        val loadLayout =
            LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null)
        mAlertDialog!!.setView(loadLayout, 0, 0, 0, 0)
        mAlertDialog!!.setCanceledOnTouchOutside(false)
        val tvTip =
            loadLayout.findViewById<TextView>(R.id.tvTip)
        // An empty tip falls back to the default loading text.
        if (TextUtils.isEmpty(tip)) {
            tvTip.text = "加载中..."
        } else {
            tvTip.text = tip
        }
        val activity = (context as Activity)
        if (!activity.isFinishing && !activity.isDestroyed) {
            mAlertDialog!!.setCancelable(false)
            mAlertDialog!!.show()
        }
    }
}
