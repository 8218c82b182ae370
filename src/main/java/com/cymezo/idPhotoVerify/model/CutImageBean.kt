/*
 * One image of a cut: its key and image_url.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

class CutImageBean : Serializable {
    var key: String = ""
    var image_url: String? = null
}
