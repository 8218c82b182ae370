/*
 * Clears the background of the SearchView's inner search plate; the !! throws if the view has no
 * such child.
 */
package com.cymezo.idPhotoVerify.util

import androidx.appcompat.widget.SearchView
import com.cymezo.PrettyIdPhoto.R

/** Takes the underline off the search field. */
class SearchViewStyler {
    fun style(searchView: SearchView) {
        searchView.findViewById<android.view.View>(R.id.search_plate)!!.background = null
    }
}
