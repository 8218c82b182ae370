/*
 * Answer of crop: an order_id inside result.
 */
package com.cymezo.idPhotoVerify.model

class CropBean : BaseCode() {
    var result: ResultBean? = null

    class ResultBean {
        var order_id: String? = null
    }
}
