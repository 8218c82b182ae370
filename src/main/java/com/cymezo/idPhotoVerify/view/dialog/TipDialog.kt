/*
 * Shows a dialog with no title bar, a cancel button and a commit button, and reports which one was
 * tapped through a CustomDialogListener given beforehand with setClickListener. Both buttons
 * dismiss the dialog first and then call the listener if one is set. Cancel also resets the
 * search-dialog value in PreferenceStore. The cancel button is hidden when that stored value is 0.
 * One lazily created instance is shared through the companion object.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PreferenceStore

import kotlin.LazyThreadSafetyMode

class TipDialog : BaseDialogFragment() {
    private var customDialogListener: CustomDialogListener? = null

    private lateinit var cancel: TextView
    private lateinit var commit: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.logVerbose("onCreateView")
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(com.cymezo.PrettyIdPhoto.R.layout.tip_dialog_layout, container, false)
        val preferenceStore = PreferenceStore()
        cancel = view.findViewById(com.cymezo.PrettyIdPhoto.R.id.custom_dialog_cancel)
        // A stored value of 0 hides cancel, leaving commit as the only button in the dialog.
        if (preferenceStore.searchDialog == 0) {

            cancel.visibility = View.GONE
        }
        commit = view.findViewById(com.cymezo.PrettyIdPhoto.R.id.custom_dialog_commit)
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                preferenceStore.resetSearchDialog()
                customDialogListener?.cancel()
            }
        })

        commit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                dismiss()
                customDialogListener?.commit()
            }

        })

        return view
    }

    /**
     * Call this before the user taps; without a listener, the buttons only dismiss the dialog, and
     * cancel still resets the store.
     */
    fun setClickListener(customDialogListener:CustomDialogListener){
        this.customDialogListener = customDialogListener
    }

    interface CustomDialogListener {

        fun cancel()
        fun commit()
    }


    companion object {
        val instance: TipDialog by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            TipDialog()
        }
    }
}
