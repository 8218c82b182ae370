/*
 * Order data from orderInfoEle and the order lists. It is Serializable, so it can go into an
 * Intent or Bundle.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** One electronic-photo order. */
class InfoOrderEle : Serializable {
    var order_id: String = ""
    /**
     * True once paid. AdapterEleOrder shows the print button only when this and is_print are both
     * true.
     */
    var order_state: Boolean = false
    var serial_number: String = ""
    var extraction_code: String? = null
    var spec_id: Int = 0
    var spec_name: String = ""
    var px_size: ArrayList<Int>? = null
    var mm_size: List<Int>? = null
    var is_print: Boolean = false
    var is_fair: Boolean = false
    var back_number: Int = 0
    /**
     * Seconds since the epoch; AdapterEleOrder multiplies by 1000 to build a Date.
     */
    var create_time: Long = 0
    var fee: Int = 0
    /**
     * AdapterEleOrder shows url[0], so a listed order needs at least one entry.
     */
    var url: ArrayList<String> = ArrayList()
    var url_print: ArrayList<String>? = null
    var url_extra: ArrayList<ExtraBean>? = null
    var composition: CompositionBean? = null
    var spec_add_params: SpecAddParamsBean? = null

    class ExtraBean : Serializable {
        var name: String = ""
        var urls: ArrayList<String> = ArrayList()
    }

    class UrlBean : Serializable {
        var url: String = ""
    }

    class CompositionBean : Serializable {
        var additional_composition: List<AdditionalBean> = emptyList()

        class AdditionalBean : Serializable {
            var exp: String = ""
        }
    }

    class SpecAddParamsBean : Serializable {
        var background_img: List<UrlBean>? = null
        var background_color: List<SpecColorBean>? = null
    }
}
