/*
 * Binds each body-background item to a thumbnail row by loading its url into the row image with
 * Glide; an item with a null url throws at the !! in convert.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean

class BodyBackgroundThumbAdapter(
    context: Context,
    layoutId: Int,
    data: List<BodyBackgroundBean.ResultBean>
) : BaseRecyclerAdapter<BodyBackgroundBean.ResultBean>(context, layoutId, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int, item: BodyBackgroundBean.ResultBean) {
        holder.setImageUrl(R.id.iv_item_bg, item.url!!)
    }
}
