/*
 * Answer of bodySn: the serial_number in result.
 */
package com.cymezo.idPhotoVerify.model

class BodySNBean : BaseCode() {
    var result: ResultBean? = null

    class ResultBean {
        var serial_number: String? = null
    }
}
