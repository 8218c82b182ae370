/*
 * Generic RecyclerView adapter that passes each bound row and its list item to the subclass's
 * convert. By default it inflates one fixed layout. When built with a MultiTypeSupport, the view
 * type returned for an item is itself used as the layout resource to inflate. An optional
 * OnItemClickListener is attached on every bind through NoMultiClickListener.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.view.NoMultiClickListener

abstract class BaseRecyclerAdapter<T>(
    private val mContext: Context,
    private var mLayoutId: Int,
    private var mData: List<T>
) : RecyclerView.Adapter<BaseViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var mOnItemClickListener: OnItemClickListener<T>? = null

    /**
     * 是否支持多布局
     */
    private var mMultiTypeSupport: MultiTypeSupport<T>? = null

    override fun getItemCount(): Int {
        return mData.size
    }

    constructor(context: Context, data: List<T>, multiTypeSupport: MultiTypeSupport<T>) : this(
        context,
        -1,
        data
    ) {
        this.mMultiTypeSupport = multiTypeSupport
    }

    override fun getItemViewType(position: Int): Int {
        return if (mMultiTypeSupport != null) {
            mMultiTypeSupport!!.getItemViewType(mData[position], position);
        } else {
            // Without multi-type support, the position is the view type, so every row gets its own
            // type, but only mLayoutId is ever inflated.
            position;
        }
    }

    /**
     * item 点击事件
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>) {
        this.mOnItemClickListener = onItemClickListener;
    }

    fun setLayoutId(mLayoutId: Int) {
        this.mLayoutId = mLayoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (mMultiTypeSupport != null) {
            // The view type is a layout id here. It overwrites the single-layout id on each
            // creation, so a value passed to setLayoutId does not survive in multi-type mode.
            mLayoutId = viewType;
        }
        return BaseViewHolder(mInflater.inflate(mLayoutId, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(object : NoMultiClickListener() {
                override fun onNoMultiClick(v: View) {
                    mOnItemClickListener?.onItemClick(holder.itemView, position, mData[position])
                }
            })
        }
        convert(holder, position, mData[position])
    }

    abstract fun convert(holder: BaseViewHolder, position: Int, item: T);
}
