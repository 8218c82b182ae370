/*
 * Answer of orderStateEle: pay_state, false by default.
 */
package com.cymezo.idPhotoVerify.model

class OrderStateEleBean : BaseCode() {
    var pay_state: Boolean = false
}
