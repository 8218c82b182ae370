/*
 * Shows one reusable confirm or notice dialog whose layout, title and button labels are picked by
 * an integer status passed through `newInstance`. `onCreate` reads that status, `onCreateView`
 * binds the views and fills them for the matching case, and `onViewCreated` opens the keyboard
 * when the text-input section is visible. The caller registers listeners and an optional message
 * before showing the dialog. Clicks dismiss first and then report to `MessageDialogListener`, and
 * also to `EditTextListener` on the commit button. `show` and `dismiss` both tolerate
 * fragment-state problems instead of throwing.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.Logger

/**
 * Message Dialog
 */

class MessageDialog : BaseDialogFragment() {

    companion object {
        /** The text-input dialog, for the text put on the photo. */
        const val REMARK_DIALOG = 9
        /** The dialog telling that no formal wear was chosen. */
        const val NOCLOTHES_DIALOG = 7

        /**
         * Status goes into the fragment arguments so it survives recreation; a dialog built
         * without this factory has no arguments and `onCreate` throws on `arguments!!`.
         */
        fun newInstance(status: Int): MessageDialog {
            val fragment = MessageDialog()
            val args = Bundle()
            args.putInt("status", status)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only in `onCreate`. Values with no matching case leave the layout exactly as inflated.
     */
    private var status: Int = 0

    /**
     * All lateinit views are bound in `onCreateView`; touching them earlier, including through
     * `hideKeyBoard`, throws.
     */
    private lateinit var cancel: Button
    private lateinit var commit: Button
    private lateinit var confirm: Button
    private lateinit var llButton: LinearLayout
    private lateinit var llText: LinearLayout
    private lateinit var tip: TextView
    /**
     * An empty value means keep the case's own message text.
     */
    private var mMsg: String = ""
    private lateinit var message: TextView

    /**
     * Both may be null. When both are set, the commit button notifies both.
     */
    private var messageDialogListener: MessageDialogListener? = null
    private var editTextListener: EditTextListener? = null

    private lateinit var etText: EditText

    /**
     * `confirm` reports through `commit()`, so single-button cases need no separate callback.
     */
    interface MessageDialogListener {
        fun cancel()
        fun commit()
    }

    interface EditTextListener {
        fun commit(text: String)
    }

    ///隐藏键盘
    private fun hideKeyBoard() {
        // Needs the fragment attached, because `context!!` throws otherwise.
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(etText.windowToken, 0) //强制隐藏键盘
        }
    }

    /**
     * Lets dismissal after the host state is saved proceed instead of throwing.
     */
    override fun dismiss(){
        dismissAllowingStateLoss()
    }

    /**
     * Closes the underlying `Dialog` directly and does nothing if it is missing or already hidden.
     */
    fun dismissDialog(){
        if (dialog != null){
            if (dialog!!.isShowing){
                dialog!!.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Back press and outside taps cannot close it, so every case must show at least one
        // button.
        setCancelable(false)
        status = arguments!!.getInt("status")
        // Must come before `super.onCreate` for the style to apply to the dialog that is created
        // later.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before content is attached, which happens after this method returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_message, container, false)
        cancel = view.findViewById(R.id.cancel)
        commit = view.findViewById(R.id.commit)
        confirm = view.findViewById(R.id.confirm)
        llButton = view.findViewById(R.id.ll_button)
        llText = view.findViewById(R.id.ll_text)
        tip = view.findViewById(R.id.tv_tip)
        message = view.findViewById(R.id.camera_message)
        etText = view.findViewById(R.id.et_text)
        // Each case sets the visibility of every section it relies on. Cases 3 and 6 show only
        // `confirm`, while the rest use the cancel/commit pair.
        when (status) {
            0 -> {
                confirm.visibility = View.GONE
                llText.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                tip.text = "开启摄像头权限"
                message.visibility = View.VISIBLE
                cancel.text = "知道了"
                commit.text = "去设置"
            }
            1 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.GONE
                tip.text = "您确定放弃当前证件照吗"
                cancel.text = "确认放弃"
                commit.text = "继续操作"
            }
            2 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                // Cancel is hidden here, so its label is never seen and only commit can close the
                // dialog.
                cancel.visibility = View.GONE
                tip.text = "未选择证件照背景色"
                message.text = "您还未选择背景色，请先去选择您需要的证件照底色！"
                cancel.text = "确定"
                commit.text = "去选择"
            }
            3 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.VISIBLE
                llButton.visibility = View.GONE
                message.visibility = View.GONE
                tip.text = "此图片无法制作该规格"
                confirm.text = "重新选择"
            }
            4 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "确认取消订单吗？"
                message.text = "取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？"
                cancel.text = "取消"
                commit.text = "确定"
            }
            5 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "确认删除订单吗？"
                message.text = "删除订单后，订单将不在列表中展示，确定从服务器删除吗？"
                cancel.text = "取消"
                commit.text = "确定"
            }
            6 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.VISIBLE
                llButton.visibility = View.GONE
                message.visibility = View.GONE
                tip.text = "请先选择您所需要的照片规格"
                confirm.text = "我知道了"
            }
            NOCLOTHES_DIALOG -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "未选择正装"
                message.text = "您还未选择正装模板，请先去选择您喜爱的的正装"
                cancel.text = "取消"
                commit.text = "去选择"
            }
            8 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "提示"
                message.text = "检测到照片中人脸分辨率过低，可能会导致制作的证件照模糊，是否继续？"
                cancel.text = "取消"
                commit.text = "继续"
            }
            REMARK_DIALOG -> {
                llText.visibility = View.VISIBLE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.GONE
                // The remark case shows only the input field and the two buttons.
                tip.visibility = View.GONE
                cancel.text = "取消"
                commit.text = "确认"
            }
        }
        // Overrides the case text, but does not change visibility; in cases that hide `message`
        // (1, 3, 6, 9) it stays unseen. Call `setMessage` before the view is created.
        if (mMsg.isNotEmpty()) {
            message.text = mMsg
        }

        cancel.setOnClickListener {
            // Input text is visible only in the remark case. Clearing the text avoids leaving a
            // stale draft behind.
            if (llText.visibility == View.VISIBLE) {
                etText.text.clear()
                hideKeyBoard()
            }

            // Dismisses before notifying, so a listener that opens another dialog does not stack
            // it over this one.
            dismiss()
            messageDialogListener?.cancel()
        }

        commit.setOnClickListener {
            if (llText.visibility == View.VISIBLE) {
                hideKeyBoard()
            }
            dismiss()
            messageDialogListener?.commit()
            // Reads the text after dismissal. The view still exists at this point, so the text is
            // intact, and it is cleared only after being handed over.
            if (editTextListener != null) {
                editTextListener!!.commit(etText.text.toString())
                etText.text.clear()
            }
        }

        confirm.setOnClickListener {
            dismiss()
            messageDialogListener?.commit()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the remark case reaches here, because it is the only case that shows `llText`.
        if (llText.visibility == View.VISIBLE) {

            // Clearing this flag lets the dialog window take the soft keyboard. The focus calls
            // and the always-visible mode then make the keyboard appear on the text field.
            dialog!!.window!!.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            etText.isFocusable = true
            etText.isFocusableInTouchMode = true
            etText.requestFocus()
            dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val imm = context!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etText, 0)
        }
    }

    fun setClickListener(messageDialogListener: MessageDialogListener) {
        this.messageDialogListener = messageDialogListener
    }

    fun setEtClickListener(editTextListener: EditTextListener) {
        this.editTextListener = editTextListener
    }

    /**
     * Takes effect only if set before `onCreateView` runs.
     */
    fun setMessage(msg: String) {
        this.mMsg = msg
    }

    /**
     * Removing `this` first keeps a reused instance from being added twice.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Remove any earlier instance of this dialog before showing it again
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            // Any failure is only logged and the dialog is not shown, so callers get no error
            // signal.
            Logger.logError("sfy", "showException")
        }
    }
}
