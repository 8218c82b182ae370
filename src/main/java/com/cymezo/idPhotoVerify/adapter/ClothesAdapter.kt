/*
 * Binds each clothes entry into its row through BaseRecyclerAdapter's convert hook: the image
 * loads from url, the label shows clothes_key, padding marks the selected entry, and one
 * adapter-wide mFlag picks the background shared by all rows.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.ClothesBean

class ClothesAdapter(
    context: Context,
    layoutId: Int,
    datas: List<ClothesBean.DataBean.ValueBean>,
    private val mFlag: Int
) : BaseRecyclerAdapter<ClothesBean.DataBean.ValueBean>(context, layoutId, datas) {

    override fun convert(holder: BaseViewHolder, position: Int, item: ClothesBean.DataBean.ValueBean) {
        val mLlNoClothes = holder.getView<LinearLayout>(R.id.ll_no_clothes)
        val mIvClothes = holder.getView<ImageView>(R.id.iv_clothes)
        holder.setImageUrl(R.id.iv_clothes, item.url)
        holder.setText(R.id.tv_clothes, item.clothes_key)
        // A selected entry is inset 3 on the left, top and right with none at the bottom, and an
        // unselected one is reset to zero, so a reused row never keeps the old inset.
        if (item.selected) {
            mIvClothes.setPadding(3, 3, 3, 0)
        } else {
            mIvClothes.setPadding(0, 0, 0, 0)
        }
        // Picks the background from the remainder, so mFlag 4 gives 1 and bg_6dp_2. A negative
        // mFlag gives a negative remainder, so no branch matches and the row's background is left
        // unchanged.
        when (mFlag % 3) {
            0 -> mLlNoClothes.setBackgroundResource(R.drawable.bg_6dp_1)
            1 -> mLlNoClothes.setBackgroundResource(R.drawable.bg_6dp_2)
            2 -> mLlNoClothes.setBackgroundResource(R.drawable.bg_6dp_3)
        }
    }
}
