/*
 * Created once, on first access. Its value stays null until an EditPreviewData is set or posted.
 */
package com.cymezo.idPhotoVerify.model

import androidx.lifecycle.MutableLiveData

/** The one EditPreviewData the editor and its preview share. */
class EditPreviewLiveData private constructor() : MutableLiveData<EditPreviewData>() {
    companion object {
        val instance: EditPreviewLiveData by lazy { EditPreviewLiveData() }
    }
}
