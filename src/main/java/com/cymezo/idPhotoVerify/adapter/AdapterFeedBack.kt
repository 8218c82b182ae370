/*
 * Binds a grid of feedback photos that ends in an add slot, and reports add and delete taps to a
 * single OnAddListerner. Row p shows element p+1 of the data, so element 0 is never loaded as an
 * image and the last row is the add slot rather than a photo.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.android.library.YLCircleImageView
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.view.NoMultiClickListener

class AdapterFeedBack(context: Context, layoutId: Int, data: List<String>) :
    BaseRecyclerAdapter<String>(context, layoutId, data) {
    interface OnAddListerner {
        fun onAdd()
        fun onDel(position: Int)
    }

    private var mContext: Context = context
    private var mData: List<String> = data

    private var mOnAddListerner: OnAddListerner? = null
    fun setOnAddListerner(onAddListerner: OnAddListerner) {
        this.mOnAddListerner = onAddListerner
    }

    override fun convert(holder: BaseViewHolder, position: Int, item: String) {
        val iv_photo = holder.getView<YLCircleImageView>(R.id.iv_photo_feedback)
        val iv_add = holder.getView<ImageView>(R.id.iv_photo_add)
        val iv_del = holder.getView<ImageView>(R.id.iv_del)
        if (position == mData.lastIndex) {
            // the last item is the add slot
            if (position == 4) {
                iv_add.setVisibility(View.GONE)
                iv_del.setVisibility(View.GONE)
                iv_photo.setVisibility(View.GONE)
            } else {
                iv_photo.setCircle(false)
                iv_photo.setImageResource(R.drawable.problem_ed_background)
                iv_del.setVisibility(View.GONE)
                iv_add.setVisibility(View.VISIBLE)
            }
        } else {
            iv_photo.setCircle(true)
            iv_add.setVisibility(View.GONE)
            iv_del.setVisibility(View.VISIBLE)
            // Loading is offset by one: for data of three entries, rows 0 and 1 load entries 1 and
            // 2, and row 2 is the add slot.
            Glide.with(mContext).load(mData.get(position + 1)).into(iv_photo)
        }

        iv_add.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (null != mOnAddListerner) {
                    mOnAddListerner!!.onAdd()
                }
            }
        })
        iv_del.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (null != mOnAddListerner) {
                    // Reports the data index of the shown photo rather than the row position,
                    // matching the offset used when loading.
                    mOnAddListerner!!.onDel(position + 1)
                }
            }
        })
    }
}
