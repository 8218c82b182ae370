/*
 * Body of feedBack: the text, a type, the device and system, a contact and image strings.
 */
package com.cymezo.idPhotoVerify.model

class FeedbackRequestBean {
    var content: String? = null
    var feed_type: Int = 0
    var device_model: String? = null
    var system_version: String? = null
    var user_contact: String? = null
    var images: List<String>? = null
}
