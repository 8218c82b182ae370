/*
 * Fields are camelCase, unlike the snake_case request beans, and all of them may be null.
 */
package com.cymezo.idPhotoVerify.model

/** What the print web page posts back: the photo and where to send the prints. */
class PrintImageBean {
    var serialNumber: String? = null
    var name: String? = null
    var phone: String? = null
    var printNumber: Int? = null
}
