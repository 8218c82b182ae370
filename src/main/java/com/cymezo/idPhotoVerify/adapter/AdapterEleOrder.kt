/*
 * Fills each order row from an InfoOrderEle and routes its clicks to the one listener set by
 * setOnOrderClick. With no listener set, clicks do nothing.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.View
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.InfoOrderEle
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row per order: photo, spec, time and state; delete, print (paid print orders) and save
 * (paid) or pay (unpaid, through the detail screen) go to the OnOrderClick.
 */
class AdapterEleOrder(context: Context, layoutId: Int, data: List<InfoOrderEle>) :
    BaseRecyclerAdapter<InfoOrderEle>(context, layoutId, data) {

    /**
     * onDelClick and onSave get the row's adapter position; the other two get the order itself.
     */
    interface OnOrderClick {
        fun onPrintClick(item: InfoOrderEle, backNumber: Int)
        fun onContentClick(item: InfoOrderEle)
        fun onDelClick(i: Int)
        fun onSave(i: Int)
    }

    private var mOnOrderClick: OnOrderClick? = null

    fun setOnOrderClick(onOrderClick: OnOrderClick) {
        mOnOrderClick = onOrderClick
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: InfoOrderEle) {
        // url must hold at least one image; an empty list throws here.
        holder.setImageUrl(R.id.iv_order_photo, item.url[0])
        holder.setText(R.id.tv_order_name, item.spec_name)
        // create_time is in seconds and is widened to Long before the multiply, so 90 becomes
        // 90000 ms. The time zone is the device default.
        holder.setText(R.id.tv_order_time, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(item.create_time * 1000L)))
        holder.setText(R.id.tv_order_state, if (item.order_state) "已付款" else "待付款")
        holder.setText(R.id.tv_order_save, if (item.order_state) "保存" else "去支付")
        // GONE rather than INVISIBLE, so the row closes up when the order is unpaid or not
        // printable.
        holder.getView<View>(R.id.tv_order_print).visibility = if (item.order_state && item.is_print) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { mOnOrderClick?.onContentClick(item) }
        holder.getView<View>(R.id.tv_order_del).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // position is the one bound in this convert call.
                mOnOrderClick?.onDelClick(position)
            }
        })
        holder.getView<View>(R.id.tv_order_print).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                mOnOrderClick?.onPrintClick(item, item.back_number)
            }
        })
        holder.getView<View>(R.id.tv_order_save).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Paid orders save; unpaid ones take the same route as a tap on the row.
                if (item.order_state) mOnOrderClick?.onSave(position) else mOnOrderClick?.onContentClick(item)
            }
        })
    }
}
