/*
 * Answer of orderList and orderState: the orders in order_list_final_ordered, empty by default.
 */
package com.cymezo.idPhotoVerify.model

class OrderListInfoEleBean : BaseCode() {
    var order_list_final_ordered: List<InfoOrderEle> = emptyList()
}
