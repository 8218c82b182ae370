/*
 * One item of SmudgeRequestBean.extra_keys: a spec_id, an img_key and a back_number.
 */
package com.cymezo.idPhotoVerify.model

class ExtraKeyBean {
    var spec_id: Int = 0
    var img_key: String = ""
    var back_number: Int = 0
}
