/*
 * Shows an order's extraction code with three actions: copy, save to the phone, or send by e-mail.
 * All the real saving is left to the SaveDialogListener the host sets with setClickListener.
 * newInstance packs the code and the flags into the arguments, and onCreateView reads them back
 * when it builds the view.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R

/**
 * A paid order's save choices: copy its extraction code, save its photos to the phone, or send
 * them to an e-mail address.
 */
class SaveDialog : BaseDialogFragment() {

    interface SaveDialogListener {
        fun sendEmail(mail: String, mailName: String, fileName: String, content: String)
        fun saveIdphoto()
        fun saveCode()
    }

    /**
     * Null until setClickListener; until then the buttons do nothing, except that copy still fills
     * the clipboard.
     */
    private var mListener: SaveDialogListener? = null

    companion object {
        /** [isSpecial] is the caller's `spec_id >= 1000`, kept with the other arguments. */
        fun newInstance(extractionCode: String, hasExtra: Boolean, isSpecial: Boolean) = SaveDialog().apply {
            arguments = Bundle().apply {
                putString("code", extractionCode)
                putBoolean("hasExtra", hasExtra)
                putBoolean("isSpecial", isSpecial)
            }
        }
    }

    fun setClickListener(listener: SaveDialogListener) {
        mListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_save, container, false)
        // The non-null assertion makes a missing id in dialog_save fail when the view is built,
        // not on a later click.
        fun <T : View> find(id: Int): T = view.findViewById<T>(id)!!
        // Read at click time, so the mail fields give whatever the user has typed by then.
        fun text(id: Int) = find<EditText>(id).text.toString()
        // An absent code gives an empty string, shown after the label.
        val code = requireArguments().getString("code", "")
        find<TextView>(R.id.tv_save_code).text = "提取码：$code"
        // Otherwise tv_save_extra keeps the visibility set in its layout.
        if (requireArguments().getBoolean("hasExtra")) find<View>(R.id.tv_save_extra).visibility = View.VISIBLE
        // The clipboard is set before saveCode, so the listener runs with the code already copied.
        find<View>(R.id.tv_save_copy).setOnClickListener {
            (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("code", code))
            mListener?.saveCode()
        }
        find<View>(R.id.tv_save_phone).setOnClickListener { mListener?.saveIdphoto() }
        find<View>(R.id.tv_save_send).setOnClickListener {
            // The four fields are passed exactly as typed, empty ones included; nothing is checked
            // here.
            mListener?.sendEmail(text(R.id.et_save_mail), text(R.id.et_save_title), text(R.id.et_save_file), text(R.id.et_save_content))
        }
        return view
    }
}
