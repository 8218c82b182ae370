/*
 * An item of ListItemExtra; selected starts false.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

/** An extra service offered with the photo. */
class ItemExtraBean : Serializable {
    var extraId: Int = 0
    var name: String = ""
    var fee: Int = 0
    var selected: Boolean = false
}
