/*
 * Passed between the editor and the preview through EditPreviewLiveData. Every field starts null
 * or false.
 */
package com.cymezo.idPhotoVerify.model

import android.graphics.Bitmap

/** What the editor hands to the full-screen preview and back. */
class EditPreviewData {
    var showBitmap: Bitmap? = null
    var srcBitmap: Bitmap? = null
    var beautyLevelBean: BeautyLevelBean? = null
    var bean: CutResponseBean? = null
    var selectedClothes: ClothesBean.DataBean.ValueBean? = null
    var mIsFromBeauty: Boolean = false
}
