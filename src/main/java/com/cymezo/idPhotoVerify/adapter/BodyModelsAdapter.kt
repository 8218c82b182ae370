/*
 * Binds each body model value to a row image, loading model_url with Glide and marking the
 * selected item with a drawable background while the others get white.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.BodyModelsBean

class BodyModelsAdapter(
    context: Context,
    layoutId: Int,
    data: List<BodyModelsBean.ResultBean.ValueBean>
) : BaseRecyclerAdapter<BodyModelsBean.ResultBean.ValueBean>(context, layoutId, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int, item: BodyModelsBean.ResultBean.ValueBean) {
        // A null model_url throws here, before the selection background is set.
        holder.setImageUrl(R.id.iv_model, item.model_url!!)
        val mIvModel: ImageView = holder.getView(R.id.iv_model)
        if (item.selected) {
            mIvModel.setBackgroundResource(R.drawable.bg_6dp_second)
        } else {
            mIvModel.setBackgroundResource(R.color.white)
        }
    }
}
