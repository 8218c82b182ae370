/*
 * Body of makePhoto, answered by a CutResponseBean; fair_level holds the slider levels.
 */
package com.cymezo.idPhotoVerify.model

class CutRequestBean {
    var spec_id: Int = 0
    var key: String? = null
    var fair_level: BeautyLevelBean? = null
    var need_resize: Boolean = false
    var list_clothes_id: List<String>? = null
    var custom_params: CustomParams? = null
}
