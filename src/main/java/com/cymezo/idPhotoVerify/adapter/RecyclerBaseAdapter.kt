/*
 * Holds a nullable data list and lets subclasses supply the item layout, the holder type and the
 * binding. onCreateViewHolder inflates layoutResId and hands the view to getViewHolder, and
 * onBindViewHolder attaches the click listener before passing the row's item to bindCustomHolder.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.adapter.listener.RecyclerItemClickListener

abstract class RecyclerBaseAdapter<V, T : RecyclerView.ViewHolder>(private val mContext: Context, private val mDataList: List<V>?) : RecyclerView.Adapter<T>() {
    private var mListener: RecyclerItemClickListener? = null

    override fun getItemCount(): Int {
        // A null list counts as zero items, so binding never runs for it.
        return mDataList?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: T, @SuppressLint("RecyclerView") position: Int) {
        // The listener is attached only at bind time. Rows bound before setOnItemClickListener get
        // no click handler until they are bound again.
        if (mListener != null) {
            viewHolder.itemView.setOnClickListener { v ->
                mListener!!.OnRecyclerItemClick(
                    v,
                    position
                )
            }
        }
        // The non-null assertion holds because a null list reports zero items, so this line is
        // never reached for it.
        bindCustomHolder(viewHolder, mDataList!![position], position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): T {
        // Every viewType inflates the same layoutResId; viewType reaches only getViewHolder.
        val view = LayoutInflater.from(mContext)
            .inflate(layoutResId, viewGroup, false)
        return getViewHolder(view, viewType)
    }

    fun setOnItemClickListener(listener: RecyclerItemClickListener) {
        mListener = listener
    }

    /**
     * get holder object through view
     *
     * @param view item view
     * @return holder
     */
    abstract fun getViewHolder(view: View, viewType: Int): T

    /**
     * bind data to customize vh
     *
     * @param viewHolder vh
     * @param data       data
     * @param position   item position  可能有的界面需要
     */
    abstract fun bindCustomHolder(viewHolder: T, data: V, position: Int)

    /**
     * item layout id
     */
    abstract val layoutResId: Int
}
