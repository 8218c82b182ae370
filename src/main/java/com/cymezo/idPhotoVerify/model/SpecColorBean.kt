package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** A background: one colour (start_color == enc_color) or a gradient, as 0xRRGGBB. */
class SpecColorBean(
    var color_name: String? = null,
    var start_color: Int? = null,
    var enc_color: Int? = null
) : Serializable
