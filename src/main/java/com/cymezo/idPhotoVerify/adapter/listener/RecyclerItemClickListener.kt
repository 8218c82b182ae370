/*
 * Callback contract that reports a clicked view with its list position.
 */
package com.cymezo.idPhotoVerify.adapter.listener

import android.view.View

interface RecyclerItemClickListener {
    fun OnRecyclerItemClick(view: View, position: Int)
}
