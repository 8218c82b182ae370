/*
 * Lists photo specifications, binding each one's name and its pixel and millimetre sizes into a
 * shared row layout. Rows slide in from the right the first time they are attached at a position
 * beyond any already shown, tracked by lastPosition. Position 0 reports a separate view type, but
 * getViewHolder builds the same Holder for both types. A private helper turns a spec's min and max
 * file sizes in bytes into a KB range label.
 */
package com.cymezo.idPhotoVerify.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.SpecInfo

class SpecsRecyclerAdapter(context: Context, specs: List<SpecInfo>) : RecyclerBaseAdapter<SpecInfo, SpecsRecyclerAdapter.Holder>(context, specs) {

    /**
     * Highest layout position animated so far; it only grows, so scrolling back up does not replay
     * the slide.
     */
    private var lastPosition = -1

    private val headerViewType: Int = 1

    private val normalViewType: Int = 2

    inner class Holder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var specName: TextView = itemView.findViewById<TextView>(R.id.item_search_spec_name)
        var pxSize: TextView = itemView.findViewById<TextView>(R.id.item_search_spec_px)
        var mmSize: TextView = itemView.findViewById<TextView>(R.id.item_search_spec_mm)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerViewType
        } else {
            normalViewType
        }
    }


    override fun onViewAttachedToWindow(holder: Holder) {
        super.onViewAttachedToWindow(holder)
        addAnimation(holder)
    }

    private fun addAnimation(holder: RecyclerView.ViewHolder) {
        // Only positions past the furthest one already animated slide in, so rows reattached while
        // scrolling back are shown without motion.
        if (holder.layoutPosition > lastPosition) {
            startAnim(
                ObjectAnimator.ofFloat(
                    holder.itemView,
                    "translationX",
                    *floatArrayOf(holder.itemView.rootView.width.toFloat(), 0f)
                )
            )
            lastPosition = holder.layoutPosition
        }
    }

    private fun startAnim(animator: Animator) {
        animator.setDuration(500).start()
        animator.interpolator = DecelerateInterpolator()
    }


    override fun getViewHolder(view: View, viewType: Int): Holder {
        return Holder(view)
    }

    override fun bindCustomHolder(viewHolder: Holder, spec: SpecInfo, position: Int) {

        viewHolder.specName.text = spec.photo_params!!.spec_name
        // px_size must have at least two entries, read as width then height, for example
        // 295×413px.
        viewHolder.pxSize.text = java.lang.String.format("%s×%spx", spec.photo_params!!.px_size[0], spec.photo_params!!.px_size[1])
        viewHolder.mmSize.text = java.lang.String.format("%s×%smm", spec.photo_params!!.mm_size?.get(0), spec.photo_params!!.mm_size?.get(1))


    }

    private fun assembleFileSize(info: SpecInfo): String {
        //min && max --> ""|null
        val maxSize: Int? = if (null != info.photo_params!!.file_size?.get(1)
            && "" != info.photo_params!!.file_size?.get(1)
        ) {
            (info.photo_params!!.file_size?.get(1) ?: "0").toInt() / 1024
        } else {
            null
        }

        // file_size itself must not be null here, because the lower bound is read through a
        // non-null assertion.
        val minSize: Int? = if (info.photo_params!!.file_size!![0] != null && "" != info.photo_params!!.file_size!![0]) {
            (info.photo_params!!.file_size?.get(0) ?: "0").toInt() / 1024
        } else {
            null
        }

        // With no bounds the label is empty; with one bound it becomes a 不小于 or 不大于 phrase.
        if (maxSize == null && minSize == null) {
            return ""
        } else if (maxSize == null) {
            return "不小于" + minSize + "KB"
        } else if (minSize == null) {
            return "不大于" + maxSize + "KB"
        }

        // Both bounds present: 10240 and 40960 bytes give "10～40KB".
        return minSize.toString() + "～" + maxSize + "KB"
    }

    override val layoutResId: Int
        get() = R.layout.item_search_specs
}
