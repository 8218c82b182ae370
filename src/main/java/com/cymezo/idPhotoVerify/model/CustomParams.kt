/*
 * Sent as custom_params by both the cut and the smudge requests. file_size holds strings, while
 * the sizes hold integers.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** A size the user typed in, sent with the cut. */
class CustomParams : Serializable {
    var dpi: Int = 0
    var file_size: List<String>? = null
    var custom_size: List<Int>? = null
    var mm_size: List<Int>? = null
    var background_color: List<SpecColorBean>? = null
}
