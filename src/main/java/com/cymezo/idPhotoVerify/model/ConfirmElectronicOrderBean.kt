/*
 * Answer of confirmEleOrder: the new order_id with its pay_fee and promotion_price.
 */
package com.cymezo.idPhotoVerify.model

class ConfirmElectronicOrderBean : BaseCode() {
    var order_id: String? = null
    var pay_fee: Int = 0
    var promotion_price: Int = 0
}
