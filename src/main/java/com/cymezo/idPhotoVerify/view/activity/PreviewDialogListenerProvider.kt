/*
 * Each invoke builds a new PreviewDialogListener bound to the given activity.
 */
package com.cymezo.idPhotoVerify.view.activity

internal class PreviewDialogListenerProvider(val activity: PreviewActivity) : Function0<PreviewDialogListener> {
    override fun invoke(): PreviewDialogListener {
        return PreviewDialogListener(this)
    }
}
