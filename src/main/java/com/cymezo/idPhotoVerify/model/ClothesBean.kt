/*
 * Answer of getClothes. The groups sit in data rather than result, and every list starts empty, so
 * an absent field yields none.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** The formal-wear catalogue, in groups. */
class ClothesBean : BaseCode() {
    var data: List<DataBean> = emptyList()

    class DataBean : Serializable {
        var group_name: String = ""
        var value: List<ValueBean> = emptyList()

        class ValueBean : Serializable {
            var clothes_key: String = ""
            var url: String = ""
            var selected: Boolean = false
        }
    }
}
