/*
 * Answer of getHotSpecs, also named SearchSpecKeyBean. Because px_size is List<Any>, Gson fills it
 * with whatever the JSON holds: Doubles for numbers and Strings for text.
 */
package com.cymezo.idPhotoVerify.model

/** The specs most chosen lately. Their sizes come as strings. */
class HotSpecsBean : BaseCode() {
    var result: List<ResultBean>? = null

    class ResultBean {
        var photo_params: PhotoParamsBean? = null
    }

    class PhotoParamsBean {
        var spec_id: Int = 0
        var spec_name: String? = null
        var icon_url: String = ""
        var mm_size: List<String>? = null
        var px_size: List<Any> = emptyList()
    }
}
