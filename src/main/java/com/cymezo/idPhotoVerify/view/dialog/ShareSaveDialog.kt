/*
 * Shows a wrap-sized share prompt that can't be cancelled. Its friend and moments buttons pass
 * taps to a ShareDialogListener, a close icon dismisses it, and a tip line shows stored text. Each
 * call to instance() builds a new fragment, so the listener and the tip have to be set on that
 * object before it is shown. setTip only stores the text and onCreateView copies it into the view,
 * so a later call does not change a view that already exists.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R

class ShareSaveDialog : BaseDialogFragment() {

    private lateinit var shareFriend: ImageView
    private lateinit var shareMoments: ImageView

    private lateinit var mIvClose: ImageView
    private lateinit var mTvTip : TextView
    private var shareDialogListener: ShareDialogListener? = null
    /**
     * Empty until setTip is called, and shown as it is in tv_tip.
     */
    private var mTips: String = ""

    companion object {
        /**
         * The arguments are set to an empty Bundle, and nothing in this class reads them.
         */
        fun instance(): ShareSaveDialog {
            val shareSaveDialog = ShareSaveDialog()
            val bundle = Bundle()
            shareSaveDialog.arguments = bundle
            return shareSaveDialog
        }
    }


    fun dismissDialog() {
        if (dialog != null)
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Back presses and outside taps do nothing, so the close icon and dismissDialog are the
        // only ways to close the dialog.
        setCancelable(false)
        setStyle(STYLE_NO_TITLE, R.style.dialogStyles)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = inflater.inflate(R.layout.dialog_share_save, container, false)

        shareFriend = view.findViewById(R.id.share_wechat)
        shareMoments = view.findViewById(R.id.share_moments)
        mIvClose = view.findViewById(R.id.iv_close)
        mTvTip = view.findViewById(R.id.tv_tip)

        shareFriend.setOnClickListener {
            if (shareDialogListener != null)
                shareDialogListener?.friend()
        }
        shareMoments.setOnClickListener {
            if (shareDialogListener != null)
                shareDialogListener?.moments()
        }

        mIvClose.setOnClickListener {
            this.dismiss()
        }

        mTvTip.text = mTips
        SaveDialog().dissmissDialog()
        return view
    }


    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        val windowParams = window.attributes
        // Both dimensions wrap their content and gravity is left as it is, unlike ShareDialog's
        // full-width bottom sheet.
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT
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

    fun setTip(tip : String) {
        mTips = tip
    }

}
