/*
 * Answer of bodySpecs: specs with pixel and millimetre sizes and a selected flag.
 */
package com.cymezo.idPhotoVerify.model

class BodySpecsBean : BaseCode() {
    var result: List<ResultBean>? = null

    class ResultBean {
        var spec_id: Int = 0
        var name: String? = null
        var px_size: List<Int>? = null
        var mm_size: List<Int>? = null
        var selected: Boolean = false
    }
}
