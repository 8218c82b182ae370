/*
 * Answer of getVersion: a numeric code and a name.
 */
package com.cymezo.idPhotoVerify.model

/** The app's latest version on the server. */
class VersionBean : BaseCode() {
    var version_code: Int = 0
    var version_name: String? = null
}
