/*
 * Answer of changeBG, whose request body is a ChangeRequestBean.
 */
package com.cymezo.idPhotoVerify.model

/** The photo cut from its background: its key, the mask that makeChangBgPhoto sends. */
class ChangeBgResponseBean : BaseCode() {
    var key: String? = null
}
