/*
 * Binds each extra entry of an order to a row that shows its name and a download button. Tapping
 * the button hands that entry's URL list to the OnDownClick callback registered through
 * setOnOrderClick.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.InfoOrderEle
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.NoMultiClickListener

class AdapterExtraShowDetail(context: Context, layoutId: Int, data: List<InfoOrderEle.ExtraBean>) :
    BaseRecyclerAdapter<InfoOrderEle.ExtraBean>(context, layoutId, data) {

    interface OnDownClick {
        fun onDown(url: ArrayList<String>)
    }

    private var mOnDownClick: OnDownClick? = null

    fun setOnOrderClick(onDownClick: OnDownClick) {
        this.mOnDownClick = onDownClick
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: InfoOrderEle.ExtraBean) {
        Logger.logError("sssss::" + item.name)
        holder.setText(R.id.tv_extra_name, item.name)

        // The listener is set again on every bind, so it captures the current row's item. When no
        // callback is registered, the tap does nothing.
        holder.getView<TextView>(R.id.tv_downLoad).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                mOnDownClick?.onDown(item.urls)
            }
        })
    }
}
