/*
 * Answer of getSpecs and specs(keyWord): groups, each with a picture URL and its specs, whose
 * sizes are integer lists.
 */
package com.cymezo.idPhotoVerify.model

/** The spec catalogue, in groups. */
class SpecsInfo : BaseCode() {
    var result: List<ResultBean>? = null

    class ResultBean {
        var group_name: String? = null
        var group_pic_url: String = ""
        var specs_info: List<SpecsInfoBean>? = null

        /**
         * Shares its name with db.SpecsInfoBean but is a different class: this one comes from the
         * network and has nullable fields.
         */
        class SpecsInfoBean {
            var spec_id: Int = 0
            var spec_name: String? = null
            var icon_url: String = ""
            var mm_size: List<Int>? = null
            var px_size: List<Int>? = null
            var file_size: List<Int>? = null
            var photo_format: String? = null
            var ppi: Int = 0
            var is_print: Boolean = false
            var background_color: List<BackgroundColorBean>? = null

            /**
             * Same fields as SpecColorBean, but a separate class.
             */
            class BackgroundColorBean {
                var color_name: String? = null
                var start_color: Int? = null
                var enc_color: Int? = null
            }
        }
    }
}
