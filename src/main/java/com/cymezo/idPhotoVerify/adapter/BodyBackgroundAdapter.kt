/*
 * Binds each body-background item to its row image, outlining the selected item with a stroke
 * drawable and giving the others a white background, then loads the item's url into that same
 * view.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean

class BodyBackgroundAdapter(
    context: Context,
    layoutId: Int,
    data: List<BodyBackgroundBean.ResultBean>
) : BaseRecyclerAdapter<BodyBackgroundBean.ResultBean>(context, layoutId, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int, item: BodyBackgroundBean.ResultBean) {
        val mIvBody: ImageView = holder.getView(R.id.iv_body_bg)

        if (item.selected) {
            mIvBody.setBackgroundResource(R.drawable.second_bg_stroke_5dp)
        } else {
            mIvBody.setBackgroundResource(R.color.white)
        }
        // The url must be non-null, or the !! throws.
        holder.setImageUrl(R.id.iv_body_bg,item.url!!)
    }
}
