/*
 * Wraps a list of ItemExtraBean as one Serializable, empty by default.
 */
package com.cymezo.idPhotoVerify.model

import java.io.Serializable

class ListItemExtra : Serializable {
    var listBean: List<ItemExtraBean> = emptyList()
}
