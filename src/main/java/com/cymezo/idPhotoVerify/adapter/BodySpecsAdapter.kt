/*
 * Binds each body spec to a row showing its name and pixel size, switching the row background
 * between a stroked drawable for the selected item and a grey one otherwise.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.BodySpecsBean

class BodySpecsAdapter(
    context: Context,
    layoutId: Int,
    data: List<BodySpecsBean.ResultBean>
) : BaseRecyclerAdapter<BodySpecsBean.ResultBean>(context, layoutId, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int, item: BodySpecsBean.ResultBean) {
        val mTvBody: TextView = holder.getView(R.id.tv_body_name)
        val mTvPx: TextView = holder.getView(R.id.tv_body_px)

        val mLlRoot: LinearLayout = holder.getView(R.id.ll_item_spec)

        if (item.selected) {
            mLlRoot.setBackgroundResource(R.drawable.second_bg_stroke_5dp)
        } else {
            mLlRoot.setBackgroundResource(R.drawable.bg_6dp_grey)
        }
        mTvBody.text = item.name
        // Formats the first two px_size entries as first×second, so [295, 413] gives "295×413px".
        // A null list or one with fewer than two entries throws.
        mTvPx.text = String.format("%s\u00d7%spx", item.px_size!![0], item.px_size!![1])
    }
}
