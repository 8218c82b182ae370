/*
 * Answer of aliPayEle for one order id.
 */
package com.cymezo.idPhotoVerify.model

/** [result] is the Alipay order string. */
class AliPayBean : BaseCode() {
    var result: String = ""
}
