/*
 * Detail answer of searchSpecById. Unlike the catalogue, the sizes arrive here as strings.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** One spec in detail. */
class SpecInfo : Serializable {
    var photo_params: PhotoParamsBean? = null
    var face_params: List<String>? = null
    var extra_spec_info: List<ExtraSpecInfoBean>? = null

    class PhotoParamsBean : Serializable {
        var spec_id: Int = 0
        var spec_name: String? = null
        var icon_url: String? = null
        var px_size: List<String> = emptyList()
        var mm_size: List<String>? = null
        /**
         * Elements of file_size may themselves be null.
         */
        var file_size: List<String?>? = null
        var ppi: Int = 0
        var format: String? = null
        var is_print: Boolean = false
        var can_custom_text: Boolean = false
        /**
         * The spec's backgrounds, each a SpecColorBean.
         */
        var background_color: ArrayList<SpecColorBean>? = null
    }

    /**
     * Extra specs, each listed by id and name.
     */
    class ExtraSpecInfoBean : Serializable {
        var extra_id: Int = 0
        var extra_name: String = ""
    }
}
