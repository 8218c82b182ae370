/*
 * Answer of makePhoto. result starts empty, so an answer without it holds no images.
 */
package com.cymezo.idPhotoVerify.model

/** The cut photos: result[0] with the clothes (or the only one), result[1] without. */
class CutResponseBean : BaseCode() {
    var result: List<CutImageBean> = emptyList()
    var beauty_intermediate_result: String? = null
}
