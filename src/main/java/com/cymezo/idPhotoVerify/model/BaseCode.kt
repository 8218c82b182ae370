/*
 * Every answer bean extends this, so each carries code and error and is Serializable.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** The answer every server call shares: code 200 is success, error says why not. */
open class BaseCode : Serializable {
    var code: Int = 0
    var error: String? = null
}
