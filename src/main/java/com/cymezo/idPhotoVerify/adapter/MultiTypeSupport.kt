/*
 * Picks each item's view type, which BaseRecyclerAdapter inflates as a layout id.
 */
package com.cymezo.idPhotoVerify.adapter

interface MultiTypeSupport<in T> {
    fun getItemViewType(t: T, position: Int): Int
}
