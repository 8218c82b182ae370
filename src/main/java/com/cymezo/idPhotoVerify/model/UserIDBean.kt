/*
 * Answer of getUserId. HttpProvider sends these values once AppConfig.userId is non-empty.
 */
package com.cymezo.idPhotoVerify.model

class UserIDBean : BaseCode() {
    var user_id: String? = null
    var user_key: String? = null
}
