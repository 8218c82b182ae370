/*
 * Shows image paths as preview cards sized from the width-to-height pair in size, and masks the
 * card at the ScrollZoomLayoutManager's current position. With mFlag 0, Glide loads each path
 * directly. With mFlag 1, the paths are first decoded into listBitmap, at construction and again
 * in refresh, and Glide loads those bitmaps by the same index. Clicks go out through OnClickImage,
 * and refresh swaps the list and rebinds every row.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.BitmapBackgroundUtil
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ScreenUtil
import com.cymezo.idPhotoVerify.view.recycleview.ScrollZoomLayoutManager

class PrintDialogRecyclerViewAdapter(
    private val context: Context,
    private var list: List<String>,
    size: List<Int>,
    recyclerView: RecyclerView,
    private val mFlag: Int
) : RecyclerView.Adapter<PrintDialogRecyclerViewAdapter.MyViewHolder>() {

    /**
     * Filled only when mFlag is 1, and then listBitmap[i] is the decoded image of list[i].
     */
    private val listBitmap = ArrayList<Bitmap>()

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Width over height of the photo; for size [295, 413] the ratio is about 0.714.
     */
    private val ratio = size[0].toFloat() / size[1].toFloat()
    /**
     * The recycler view must already have a ScrollZoomLayoutManager when the adapter is built, or
     * this cast throws during construction.
     */
    private val layoutManager= (recyclerView.layoutManager as ScrollZoomLayoutManager)

    /**
     * Runs after listBitmap and the fields above are initialised, since Kotlin runs initialisers
     * and init blocks in declaration order.
     */
    init {
        if (mFlag == 1) {
            decodeBitmaps()
        }
    }

    /** Decodes every path of list into listBitmap, in list's order. */
    private fun decodeBitmaps() {
        listBitmap.clear()
        for (item in list) {
            listBitmap.add(BitmapFactory.decodeFile(item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_hide_print, parent, false)
        return MyViewHolder(itemView)
    }

    private var onClickImage: OnClickImage? = null

    interface OnClickImage {
        fun onImageClicked(path: String, position: Int,index:Int)
    }

    fun setOnClickImage(onClickImage: OnClickImage) {
        this.onClickImage = onClickImage
    }

    private var onCheckIndex: OnCheckIndex? = null

    interface OnCheckIndex {
        fun onIndexChecked(index: Int)
    }

    fun setOnCheckIndex(onCheckIndex: OnCheckIndex) {
        this.onCheckIndex = onCheckIndex
    }

    /**
     * The cast needs the list held so far to be mutable at runtime; the same list given again is
     * kept. With mFlag 1 the bitmaps are decoded again for the new paths.
     */
    fun refresh(listSrc: List<String>) {
        if (list !== listSrc) (list as MutableList<String>).clear()
        list = listSrc
        if (mFlag == 1) {
            decodeBitmaps()
        }
        notifyDataSetChanged()
    }

    @SuppressLint("CheckResult", "ClickableViewAccessibility", "RecyclerView")
    override fun onBindViewHolder(holder: MyViewHolder, p: Int) {
        // Holders are reused and Glide loads asynchronously, so the old image is cleared first.
        holder.imgPreview.setImageDrawable(null)
        // While getItemCount is list.size, position equals p. p is still what the click callback
        // and the current-position check use.
        val position = p % list.size
        // The card is 180dp high and 180dp × ratio wide. If dp2px gives 540 for 180, a ratio of
        // 0.714 gives (540 × 0.714).toInt() = 385 px.
        holder.imgPreviewCv.layoutParams = FrameLayout.LayoutParams(
            (ScreenUtil.dp2px(context, 180) * ratio).toInt(),
            ScreenUtil.dp2px(context, 180)
        )
        Logger.logError("sfy::" + holder.imgPreviewCv.layoutParams.height + "::" + holder.imgPreviewCv.layoutParams.width)

        // The decode size passed to override uses a 130dp base for its width instead of the card's
        // 180dp.
        if (mFlag == 0) {
            Glide.with(context)
                .load(list[position])
                .thumbnail(0.2f)
                .override((ScreenUtil.dp2px(context, 130) * ratio).toInt(), ScreenUtil.dp2px(context, 180))
                .centerCrop()
                .into(holder.imgPreview)
        } else {
            Glide.with(context)
                .load(listBitmap[position])
                .thumbnail(0.2f)
                .override((ScreenUtil.dp2px(context, 130) * ratio).toInt(), ScreenUtil.dp2px(context, 180))
                .centerCrop()
                .into(holder.imgPreview)
        }

        // The listener reports the path, the adapter position p and the index into list.
        holder.itemView.setOnClickListener {
            onClickImage?.onImageClicked(list[position], p,position)
        }

        // Only the card at the layout manager's current position shows the mask. Every other card
        // hides it, so recycled holders are reset.
        if (p == layoutManager.currentPosition) {
            holder.maskView.visibility = View.VISIBLE
        } else {
            holder.maskView.visibility = View.GONE
            holder.itemView.callOnClick()
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPreview: ImageView = itemView.findViewById(R.id.img_preview)
        val imgPreviewCv: RelativeLayout = itemView.findViewById(R.id.img_preview_cv)
        val maskView: View = itemView.findViewById(R.id.view_mask)
    }

    private var recyclerView: RecyclerView = recyclerView
}
