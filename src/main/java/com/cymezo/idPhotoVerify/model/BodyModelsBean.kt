/*
 * Answer of bodyModels: named groups of body models. Each value has the model_key that bodyPic's
 * body names, a model_url and a selected flag.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

class BodyModelsBean : BaseCode() {
    var result: List<ResultBean>? = null

    class ResultBean : Serializable {
        var name: String? = null
        var value: List<ValueBean>? = null

        class ValueBean : Serializable {
            var model_key: String? = null
            var model_url: String? = null
            var selected: Boolean = false
        }
    }
}
