/*
 * Answer of getUpOriginal and getMaskUpOss; both strings start empty.
 */
package com.cymezo.idPhotoVerify.model

/** Where to PUT a photo ([url], signed) and the [key] it is known by afterwards. */
class UpOriginalBean : BaseCode() {
    var key: String = ""
    var url: String = ""
}
