/*
 * Answer of getBackgroundColors; the list sits in colors, not result.
 */
package com.cymezo.idPhotoVerify.model

class ColorBean : BaseCode() {
    var colors: List<SpecColorBean>? = null
}
