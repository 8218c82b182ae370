/*
 * Answer of printPlatform, whose body is a PlatformRequestBean. Its fields sit at the top level.
 */
package com.cymezo.idPhotoVerify.model

/** The print platform's answer for one serial number. */
class PlatformBean : BaseCode() {
    var image_url: String? = null
    var image_key: String? = null
    var spec_name: String? = null
    var unit_per_printing: Int = 0
}
