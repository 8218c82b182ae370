package com.cymezo.idPhotoVerify.view.activity

import com.cymezo.idPhotoVerify.view.dialog.MessageDialog

/**
 * Each invoke returns what MessageDialog.newInstance gives for REMARK_DIALOG.
 */
internal object PreviewActivityInputDialog : Function0<MessageDialog> {
    override fun invoke(): MessageDialog {
        return MessageDialog.newInstance(MessageDialog.REMARK_DIALOG)
    }
}
