/*
 * Answer of getNumbers: one phone_number string.
 */
package com.cymezo.idPhotoVerify.model

class PhoneNumberBean : BaseCode() {
    var phone_number: String? = null
}
