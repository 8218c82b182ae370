/*
 * Shows a dialog fragment with a title, a message and two buttons, styled by two integer
 * arguments. newInstance packs the title, message, visible and status into the arguments Bundle,
 * and onCreate reads them back into fields. onCreateView then inflates the layout, styles the
 * buttons according to status and wires their clicks. Each click dismisses the dialog first, then
 * calls the listener registered through setClickListener, if one is set.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R

class CustomDialog : BaseDialogFragment() {

    private var title: String? = null
    private var message: String? = null
    /**
     * Compared only with View.GONE; any other value keeps the cancel button visible.
     */
    private var visible: Int = 0
    /**
     * Picks one of four button styles, 0 to 3; any other value leaves the layout's default button
     * look.
     */
    private var status: Int = 0
    private var llTitle: LinearLayout? = null

    private var cancel: Button? = null
    private var commit: Button? = null

    private var customDialogListener: CustomDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without arguments, so instances must come from
        // newInstance.
        val args = arguments!!
        title = args.getString("title")
        message = args.getString("message")
        visible = args.getInt("visible")
        status = args.getInt("status")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Removes the window's own title bar so that only the layout's title row can appear.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.custom_dialog_layout, container, false)
        cancel = view.findViewById<Button>(R.id.custom_dialog_cancel)
        commit = view.findViewById<Button>(R.id.custom_dialog_commit)
        llTitle = view.findViewById<LinearLayout>(R.id.customer_rl_container)
        if (visible == View.GONE) {
            cancel!!.visibility = View.GONE
        } else {
            cancel!!.visibility = View.VISIBLE
        }
        // There is no else branch, so an unknown status changes nothing here.
        when (status) {
            1 -> {
                commit!!.background = resources.getDrawable(R.drawable.dialog_button_theme)
                commit!!.setTextColor(Color.parseColor("#FFFFFFFF"))
                commit!!.text = "确定"
            }
            2 -> {
                commit!!.background = resources.getDrawable(R.drawable.dialog_button_theme)
                commit!!.setTextColor(Color.parseColor("#FFFFFFFF"))
                commit!!.text = "我知道了"
            }
            0 -> {
                commit!!.background = resources.getDrawable(R.drawable.dialog_button_white)
                cancel!!.background = resources.getDrawable(R.drawable.dialog_button_white)
            }
            // Status 3 hides the whole title row and gives both buttons fixed labels and colours.
            3 -> {
                llTitle!!.visibility = View.GONE
                commit!!.background = resources.getDrawable(R.drawable.dialog_button_theme)
                commit!!.setTextColor(Color.parseColor("#FFFFFFFF"))
                commit!!.text = "去拍摄"
                cancel!!.background = resources.getDrawable(R.drawable.dialog_button_gary)
                cancel!!.setTextColor(Color.parseColor("#FF222222"))
                cancel!!.text = "换背景"
            }
        }
        val tvTip = view.findViewById<TextView>(R.id.custom_dialog_tv_tip)
        tvTip.text = title
        val tvMessage = view.findViewById<TextView>(R.id.custom_dialog_message)
        // With the cancel button gone, the message is drawn at 12sp, for example newInstance(t, m,
        // View.GONE, 2).
        if (visible == View.GONE) {
            tvMessage.textSize = 12f
        }
        tvMessage.text = message
        // dismiss() runs before the callback, so the listener is reached after the dialog has been
        // asked to close.
        cancel!!.setOnClickListener {
            dismiss()
            if (customDialogListener != null) customDialogListener!!.cancel()
        }
        commit!!.setOnClickListener {
            dismiss()
            if (customDialogListener != null) customDialogListener!!.commit()
        }
        return view
    }

    /**
     * Without a listener, clicks still dismiss the dialog.
     */
    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    interface CustomDialogListener {
        fun commit()
        fun cancel()
    }

    companion object {

        /**
         * The arguments are stored under the same keys that onCreate reads.
         */
        fun newInstance(title: String, message: String,visible:Int,status:Int): CustomDialog {
            val dl = CustomDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putInt("visible",visible)
            args.putInt("status",status)
            dl.arguments = args
            return dl
        }
    }
}
