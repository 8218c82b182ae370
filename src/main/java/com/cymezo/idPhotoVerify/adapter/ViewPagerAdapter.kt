/*
 * Each page of a pager is a group of specifications shown in a nested RecyclerView. Every bind
 * creates a fresh SpecInfoAdapter for that page's group picture URL and spec list, and forwards a
 * tap on any inner item to one OnSpecItemClick listener held by this adapter.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.SpecsInfo

class ViewPagerAdapter(context: Context, layoutId: Int, data: List<SpecsInfo.ResultBean>) : BaseRecyclerAdapter<SpecsInfo.ResultBean>(context, layoutId, data) {

    private var onSpecItemClick: ViewPagerAdapter.OnSpecItemClick? = null

    private val mContext: Context

    init {
        mContext = context
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: SpecsInfo.ResultBean) {
        var list = holder.getView<RecyclerView>(R.id.list)
        // specs_info must be non-null for every page, and a new inner adapter replaces the old one
        // on each bind.
        list.adapter = SpecInfoAdapter(mContext, item.group_pic_url, R.layout.fragment_item, item.specs_info!!)
                .apply {
                    setOnItemClickListener(object : OnItemClickListener<SpecsInfo.ResultBean.SpecsInfoBean> {
                        override fun onItemClick(view: View, position: Int, item: SpecsInfo.ResultBean.SpecsInfoBean) {
                            // The listener is read when the tap happens, so setting it after pages
                            // are bound still works; with none set, taps are ignored.
                            onSpecItemClick?.onClick(item)
                        }
                    })
                }
    }

    interface OnSpecItemClick {

        fun onClick(spec: SpecsInfo.ResultBean.SpecsInfoBean)
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one for all pages.
     */
    fun setOnSpecItemClick(onSpecItemClick: ViewPagerAdapter.OnSpecItemClick) {
        this.onSpecItemClick = onSpecItemClick
    }
}
