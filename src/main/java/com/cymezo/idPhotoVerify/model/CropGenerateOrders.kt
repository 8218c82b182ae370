/*
 * Body of crop. ppi is 300 unless set, and both lists start empty.
 */
package com.cymezo.idPhotoVerify.model

/** The crop request: the photo's key, the size in pixels, the file size bounds and the dpi. */
class CropGenerateOrders {
    var key: String? = null
    var change_bg_and_cut: Boolean = false
    var crop_size: List<Int> = emptyList()
    var file_size: List<Int> = emptyList()
    var ppi: Int = 300
}
