/*
 * Binds each extra service row to the item's name and a label reading 已选 or 未选 according to its
 * selected flag.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.ItemExtraBean

class ExtraNoteAdapter(context: Context, layoutId: Int, data: List<ItemExtraBean>) : BaseRecyclerAdapter<ItemExtraBean>(context, layoutId, data) {

    override fun convert(holder: BaseViewHolder, position: Int, item: ItemExtraBean) {
        holder.setText(R.id.tv_extra_services_note, item.name);
        // Set on every bind so recycled rows show the current item's state.
        holder.setText(R.id.tv_extra, if (item.selected) "已选" else "未选");

    }
}
