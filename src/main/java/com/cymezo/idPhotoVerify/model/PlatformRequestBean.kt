/*
 * Body of printPlatform. print_number is nullable, unlike back_number, and Gson's default settings
 * leave a null out of the JSON.
 */
package com.cymezo.idPhotoVerify.model

class PlatformRequestBean {
    var serial_number: String? = null
    var back_number: Int = 0
    var is_fair: Boolean = false
    var consignee_name: String? = null
    var consignee_phone: String? = null
    var print_number: Int? = null
}
