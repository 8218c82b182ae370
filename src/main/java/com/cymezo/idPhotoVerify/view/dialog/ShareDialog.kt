/*
 * Shows a bottom-anchored share dialog with two image buttons. Each button records an analytics
 * event and then passes the tap to the registered ShareDialogListener as friend() or moments().
 * One instance is built lazily and reused, so a listener set through setClickListener stays
 * attached for every later show. When no listener is set, taps only log their event.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.Logger
import com.umeng.analytics.MobclickAgent
import kotlin.LazyThreadSafetyMode

class ShareDialog : BaseDialogFragment() {

    private lateinit var shareFriend: ImageView
    private lateinit var shareMoments: ImageView

    private var shareDialogListener: ShareDialogListener? = null

    companion object {

        /**
         * Synchronized lazy initialisation builds the dialog the first time it is read, and every
         * caller then gets that same fragment.
         */
        val instance: ShareDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareDialog()
        }
    }

    fun dismissDialog() {
        if (dialog != null)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cancelable flag and the no-title dialogStyles theme are set before super.onCreate,
        // so the dialog built later uses them.
        setCancelable(true)
        setStyle(STYLE_NO_TITLE, R.style.dialogStyles)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        MobclickAgent.onEvent(context, CountClick.ShareDialog.key)
        val view = inflater.inflate(R.layout.dialog_share, container, false)

        shareFriend = view.findViewById<ImageView>(R.id.share_wechat)
        shareMoments = view.findViewById<ImageView>(R.id.share_moments)

        shareFriend.setOnClickListener {
            MobclickAgent.onEvent(context, CountClick.ShareDialogFriends.key)
            if (shareDialogListener != null)
                shareDialogListener?.friend()
        }
        shareMoments.setOnClickListener {
            MobclickAgent.onEvent(context, CountClick.ShareDialogMoments.key)
            if (shareDialogListener != null)
                shareDialogListener?.moments()
        }
        return view
    }


    override fun onStart() {
        super.onStart()
        // The code reads the window attributes, changes them and assigns them back. The dialog
        // fills the screen width, takes its content's height and sits at the bottom. The
        // transparent background lets the layout draw its own shape.
        val window = dialog!!.window!!
        val windowParams = window.attributes
        windowParams.gravity = Gravity.BOTTOM
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = windowParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    interface ShareDialogListener {
        fun friend()
        fun moments()
    }


    fun setClickListener(shareDialogListener: ShareDialogListener) {
        this.shareDialogListener = shareDialogListener
    }


    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Drop a previously added instance before showing it again
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            // Any failure in the remove or the show is caught and only logged, so the caller gets
            // no signal that the dialog did not appear.
            Logger.logError("sfy", "showException")
        }

    }

}
