/*
 * Answer of getAdver: a list of adverts, each an image_url and a link_url.
 */
package com.cymezo.idPhotoVerify.model

class AdverBean : BaseCode() {
    var result: List<ResultBean>? = null

    class ResultBean {
        var image_url: String? = null
        var link_url: String? = null
    }
}
