/*
 * Starts with skin softening and whitening at 4, face lift and both eye sizes at 2, and everything
 * else at 0.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** The beauty levels of the sliders, sent as the cut's fair_level. */
class BeautyLevelBean : Serializable {
    var stupid: Int = 0
    var gender: Int = 0
    var skinsoft: Int = 4
    var skinwhite: Int = 4
    var facelift: Int = 2
    var leyelarge: Int = 2
    var reyelarge: Int = 2
    var coseye: Int = 0
    var mouthlarge: Int = 0
}
