/*
 * Forwards the save-preview dialog's choices to the provider's PreviewActivity. It writes
 * mIsPricePS and mTotalFee directly and calls the activity's click handlers.
 */
package com.cymezo.idPhotoVerify.view.activity

import com.cymezo.idPhotoVerify.view.dialog.SavePreviewDialog

internal class PreviewDialogListener(private val provider: PreviewDialogListenerProvider) :
    SavePreviewDialog.SavePreviewDialogListener {

    override fun choosePricePS(isPricePS: Boolean) {
        provider.activity.mIsPricePS = isPricePS
    }

    override fun chooseClothes(isSelectClothes: Boolean) {
        // A true flag cancels the clothes choice, while chooseMulti maps true to multiClick.
        if (isSelectClothes) {
            provider.activity.clothesCancelClick()
        } else {
            provider.activity.clothesChooseClick()
        }
    }

    override fun chooseMulti(isMulti: Boolean) {
        if (isMulti) {
            provider.activity.multiClick()
        } else {
            provider.activity.multiCancel()
        }
    }

    override fun pay(listSpecId: List<Int>, fee: Float) {
        // The fee is truncated toward zero, so 9.9 becomes 9, and is stored before save2pay runs.
        provider.activity.mTotalFee = fee.toInt()
        provider.activity.save2pay(listSpecId)
    }

}
