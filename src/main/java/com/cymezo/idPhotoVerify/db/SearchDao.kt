/*
 * Exposes one lazily created, synchronized shared SearchDao instance.
 */
package com.cymezo.idPhotoVerify.db

import kotlin.LazyThreadSafetyMode

class SearchDao {
    companion object {
        val getInstance: SearchDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SearchDao() }

    }
}
