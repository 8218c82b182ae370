/*
 * Binds each spec to a row with its name, pixel size, millimetre size and a file size limit text.
 * A non-empty url passed to the adapter replaces every row's own icon.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.SpecsInfo.ResultBean.SpecsInfoBean

class SpecInfoAdapter(
    context: Context,
    private val url: String,
    layoutId: Int,
    data: List<SpecsInfoBean>
) :
    BaseRecyclerAdapter<SpecsInfoBean>(context, layoutId, data) {
    override fun convert(holder: BaseViewHolder, position: Int, item: SpecsInfoBean) {
        // The forced unwraps throw if spec_name, px_size or mm_size is null, and each size list
        // needs at least two entries.
        holder.setText(R.id.item_search_spec_name, item.spec_name!!)
        holder.setText(
            R.id.item_search_spec_px, String.format(
                "%s×%spx", item.px_size!![0], item.px_size!![1]
            )
        )
        if (url.isEmpty()) {
            holder.setImageUrl(R.id.iv_item_head, item.icon_url)
        } else {
            holder.setImageUrl(R.id.iv_item_head, url)
        }
        val s = formatFileSize(item)
        holder.setText(
            R.id.item_search_spec_mm, String.format(
                "%s×%smm | %s", item.mm_size!![0], item.mm_size!![1],
                s
            )
        )
    }

    // file size limits are given in bytes, shown in KB
    private fun formatFileSize(bean: SpecsInfoBean): String {
        // Integer division truncates: file_size [10240, 51200] gives min 10 and max 50, shown as
        // 10～50KB. A null on one side yields the one-sided text, and both null yields the
        // no-requirement text.
        val max = bean.file_size?.get(1)?.div(1024)
        val min = bean.file_size?.get(0)?.div(1024)
        if (max == null && min == null) {
            return "无要求"
        }
        if (max == null) {
            return "不小于" + min + "KB"
        }

        if (min == null) {
            return "不大于" + max + "KB"
        }

        return min.toString() + "～" + max + "KB"
    }
}
