/*
 * Answer of orderInfoEle: one InfoOrderEle in result.
 */
package com.cymezo.idPhotoVerify.model

class OrderInfoEleBean : BaseCode() {
    var result: InfoOrderEle? = null
}
