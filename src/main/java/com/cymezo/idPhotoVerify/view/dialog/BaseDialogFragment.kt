/*
 * Base dialog fragment whose dismiss first checks that the dialog exists and is showing, and which
 * clears the dialog's show, cancel and dismiss listeners.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment() {

    open fun dissmissDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.setOnShowListener(null)
        dialog!!.setOnCancelListener(null)
    }

    override fun onDestroyView() {
        if (dialog != null) {
            // Cleared before super runs, while the dialog is still present.
            dialog!!.setOnDismissListener(null)
        }
        super.onDestroyView()
    }

    private val SAVED_DIALOG_STATE_TAG = "android:savedDialogState"

}
