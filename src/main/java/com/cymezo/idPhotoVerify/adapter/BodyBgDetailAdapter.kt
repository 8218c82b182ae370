/*
 * Shows one image per InfoOrderEle.UrlBean. Each row is built from the layout the caller passes
 * and bound by BaseRecyclerAdapter through convert.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.InfoOrderEle

class BodyBgDetailAdapter(
    context: Context,
    layoutId: Int,
    data: List<InfoOrderEle.UrlBean>
) : BaseRecyclerAdapter<InfoOrderEle.UrlBean>(context, layoutId, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int, item: InfoOrderEle.UrlBean) {
        // Loads the order image URL into iv_item_bg, which the layout must contain.
        holder.setImageUrl(R.id.iv_item_bg, item.url)
    }
}
