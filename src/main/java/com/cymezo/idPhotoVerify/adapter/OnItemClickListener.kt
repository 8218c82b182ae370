/*
 * Callback receiving the clicked row view, its position and its list item.
 */
package com.cymezo.idPhotoVerify.adapter

import android.view.View

interface OnItemClickListener<in T> {
    fun onItemClick(view: View, position: Int, item: T)
}
