package com.cymezo.idPhotoVerify.view.activity

import com.cymezo.idPhotoVerify.view.dialog.MessageDialog

/**
 * Each invoke returns what MessageDialog.newInstance gives for NOCLOTHES_DIALOG.
 */
internal object PreviewActivityNoClothesDialog : Function0<MessageDialog> {
    override fun invoke(): MessageDialog {
        return MessageDialog.newInstance(MessageDialog.NOCLOTHES_DIALOG)
    }
}
