/*
 * Body of makeSmudgePhoto. extra_keys adds the extra specs, one ExtraKeyBean each.
 */
package com.cymezo.idPhotoVerify.model

class SmudgeRequestBean {
    var spec_id: Int = 0
    var img_key: String? = null
    var original_key: String? = null
    var text: String? = null
    var extra_keys: List<ExtraKeyBean>? = null
    var custom_params: CustomParams? = null
}
