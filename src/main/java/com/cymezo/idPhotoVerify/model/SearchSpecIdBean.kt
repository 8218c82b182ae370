/*
 * Answer of searchSpecById: the spec as a SpecInfo in result.
 */
package com.cymezo.idPhotoVerify.model

class SearchSpecIdBean : BaseCode() {
    var result: SpecInfo? = null
}
