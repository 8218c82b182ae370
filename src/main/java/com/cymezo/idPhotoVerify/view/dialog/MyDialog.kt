/*
 * Shows a bottom-sheet-style menu with four actions and a cancel button. onStart pins the window
 * to the bottom at full width with a slide animation. onViewCreated wires each item so that it
 * first dismisses the dialog and then reports the choice to the listener. A single shared instance
 * is exposed through the companion object.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.view.NoMultiClickListener

class MyDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_my, null, false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has started, so the layout is adjusted here
        // rather than in onCreateView.
        if (dialog != null) {
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            // Full width with wrap-content height makes the menu span the screen bottom and size
            // to its items.
            dialog!!.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.ll_order).setOnClickListener(
                object : NoMultiClickListener() {
                    override fun onNoMultiClick(v: View) {
                        // Dismissal comes before the callback, so the callback runs with the menu
                        // already closing.
                        dissmissDialog()
                        mOnMyDialogListener?.order()
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.ll_print).setOnClickListener(
                object : NoMultiClickListener() {
                    override fun onNoMultiClick(v: View) {
                        dissmissDialog()
                        mOnMyDialogListener?.printOrder()
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.ll_service).setOnClickListener(
                object : NoMultiClickListener() {
                    override fun onNoMultiClick(v: View) {
                        dissmissDialog()
                        mOnMyDialogListener?.service()
                    }
                })
        requireView().findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener(
                object : NoMultiClickListener() {
                    override fun onNoMultiClick(v: View) {
                        dissmissDialog()
                        mOnMyDialogListener?.setting()
                    }
                })
        // Cancel only dismisses the dialog, reports nothing, and uses a plain click listener.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dissmissDialog()
            }
        })

    }

    /**
     * When this is null, the menu items still close the dialog but report nothing.
     */
    private var mOnMyDialogListener: MyDialogListener? = null
    fun setOnMyDialogListener(onMyDialogListener: MyDialogListener) {
        mOnMyDialogListener = onMyDialogListener
    }
    interface MyDialogListener {
        fun order()
        fun printOrder()
        fun service()
        fun setting()
    }

    companion object {
        /**
         * This is one lazily created, thread-safe instance, so every caller shares the same
         * fragment. The listener that was set last stays in place across later shows.
         */
        val instance: MyDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MyDialog()
        }
    }

}
