/*
 * Body of changeBG: a single key, empty until set.
 */
package com.cymezo.idPhotoVerify.model

class ChangeRequestBean {
    var key: String = ""
}
