/*
 * Binds a list of PreviewBean items into RecyclerView rows, each with a photo ImageView and a
 * print ImageView loaded through Glide. On every bind, the flag and showNoclothes fields decide
 * which views are visible and which bitmap of the bean each one shows. setFlag and setShowClothes
 * only store a new value, so the caller has to trigger a rebind, such as notifyDataSetChanged,
 * before the rows change.
 */
package com.cymezo.idPhotoVerify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.PreviewBean
import com.cymezo.idPhotoVerify.view.recycleview.ScrollZoomLayoutManager

class PreviewRecyclerViewAdapter(
    private val context: Context,
    list: List<PreviewBean>,
    recyclerView: RecyclerView,
    private var flag: Int,
    private val hasClothes: Boolean
) : RecyclerView.Adapter<PreviewRecyclerViewAdapter.MyViewHolder>() {
    /**
     * Both showPreview and showPrint read this. It stays false until setShowClothes is called.
     */
    private var showNoclothes = false
    private var previews: List<PreviewBean> = mutableListOf()
    private val layoutManager: ScrollZoomLayoutManager
    private var recyclerView: RecyclerView?
    private var onCheckIndex: OnCheckIndex? = null

    /**
     * This only stores the mode. Rows already on screen keep their old layout until they are bound
     * again.
     */
    fun setFlag(flag: Int) {
        this.flag = flag
    }

    fun setShowClothes(showNoclothes: Boolean) {
        this.showNoclothes = showNoclothes
    }

    interface OnCheckIndex {
        fun onIndexChecked(i: Int)
    }

    fun setOnCheckIndex(onCheckIndex: OnCheckIndex) {
        this.onCheckIndex = onCheckIndex
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_preview, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = previews[position]


        // Flag 0 shows both views, 1 shows only the photo and 2 shows only the print. Any other
        // value leaves the recycled holder's visibility and images as they were.
        when (flag) {
            0 -> {
                holder.photoView.visibility = View.VISIBLE
                holder.printView.visibility = View.VISIBLE
                showPreview(showNoclothes, bean, holder.photoView)
                showPrint(showNoclothes, bean, holder.printView)

            }
            1 -> {
                holder.printView.visibility = View.GONE
                holder.photoView.visibility = View.VISIBLE
                showPreview(showNoclothes, bean, holder.photoView)
            }
            2 -> {
                holder.photoView.visibility = View.GONE
                holder.printView.visibility = View.VISIBLE
                showPrint(showNoclothes, bean, holder.printView)
            }

        }
    }

    /**
     * When showNoclothes is true it loads mBitmap. Otherwise it loads mBitmapNoClothes if
     * hasClothes is true, and mBitmap if not. So mBitmapNoClothes is used only when showNoclothes
     * is false and hasClothes is true.
     */
    private fun showPreview(showNoclothes: Boolean, bean: PreviewBean, photoView: ImageView) {
        if (showNoclothes) {
            Glide.with(context).load(bean.mBitmap).into(photoView)
        } else {
            if (hasClothes) {
                Glide.with(context).load(bean.mBitmapNoClothes).into(photoView)
            } else {
                Glide.with(context).load(bean.mBitmap).into(photoView)
            }
        }
    }

    /**
     * This makes the same choice as showPreview over the print bitmaps: mBitmapNoClothesPrint only
     * when showNoclothes is false and hasClothes is true, and mBitmapPrint in every other case.
     */
    private fun showPrint(showNoclothes: Boolean, bean: PreviewBean, printView: ImageView) {
        if (showNoclothes) {
            Glide.with(context).load(bean.mBitmapPrint).into(printView)
        } else {
            if (hasClothes) {
                Glide.with(context).load(bean.mBitmapNoClothesPrint).into(printView)
            } else {
                Glide.with(context).load(bean.mBitmapPrint).into(printView)
            }
        }
    }

    override fun getItemCount(): Int {
        return previews.size
    }

    inner class MyViewHolder : RecyclerView.ViewHolder {
        val photoView: ImageView = itemView.findViewById(R.id.iv_photo)
        val printView: ImageView = itemView.findViewById(R.id.iv_print)

        constructor(itemView: View) : super(itemView)
    }

    interface OnClickImage {
        fun onImageClicked(path: String, position: Int, index: Int)
    }

    private var onClickImage: OnClickImage? = null
    fun setOnClickImage(onClickImage: OnClickImage) {
        this.onClickImage = onClickImage
    }

    /**
     * This runs after the property initializers, so it replaces the empty default list with the
     * caller's list. The cast throws if the RecyclerView has no layout manager or one of another
     * type, so a ScrollZoomLayoutManager must be set first.
     */
    init {
        previews = list
        layoutManager = recyclerView.layoutManager as ScrollZoomLayoutManager
        this.recyclerView = recyclerView
    }
}
