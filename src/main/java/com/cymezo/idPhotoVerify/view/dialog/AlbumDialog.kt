/*
 * Shows a bottom dialog with three photo actions and a cancel button. The caller registers an
 * AlbumDialogListener through the setter; each action button calls dissmissDialog and then
 * forwards the tap to up, crop or changeBg. Window placement and size are applied in onStart, and
 * the companion object shares one lazily created instance.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import kotlinx.android.synthetic.main.dialog_album.*
import kotlin.LazyThreadSafetyMode

class AlbumDialog : BaseDialogFragment() {

    /**
     * Stays null until setOnAlbumDialogListener is called; the action buttons still call
     * dissmissDialog but then notify nobody.
     */
    private var mOnAlbumDialogListener: AlbumDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the final width and height come from the window layout set
        // in onStart.
        return inflater.inflate(R.layout.dialog_album, null, false)
    }

    override fun onStart() {
        super.onStart()
        // The window is adjusted only when a dialog exists; its width fills the screen and its
        // height wraps the content.
        if (dialog != null) {
            dialog!!.window!!.setGravity(Gravity.BOTTOM) //可设置dialog的位置
            dialog!!.window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) //设置宽高
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iv_album.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dissmissDialog()
                if (mOnAlbumDialogListener != null) {
                    mOnAlbumDialogListener!!.up()
                }
            }
        })

        iv_crop.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dissmissDialog()
                if (mOnAlbumDialogListener != null) {
                    mOnAlbumDialogListener!!.crop()
                }
            }

        })

        iv_change_bg.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                dissmissDialog()
                if (mOnAlbumDialogListener != null) {
                    mOnAlbumDialogListener!!.changeBg()
                }
            }

        })

        // Cancel uses a plain click listener, so it only calls dissmissDialog and never reaches
        // the listener.
        tv_cancel.setOnClickListener {
            dissmissDialog()
        }
    }

    fun setOnAlbumDialogListener(onAlbumDialogListener: AlbumDialogListener) {
        this.mOnAlbumDialogListener = onAlbumDialogListener
    }

    interface AlbumDialogListener {
        fun up()

        fun changeBg()

        fun crop()
    }

    companion object {
        /**
         * Built on first access under a lock, so every caller gets the same AlbumDialog, and each
         * setter call replaces the listener that shared object holds.
         */
        val instance: AlbumDialog by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AlbumDialog() }
    }
}
