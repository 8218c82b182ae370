/*
 * Shows an untitled, full-width dialog with a zooming horizontal carousel of images, and passes
 * the index the user settles on to a listener when the confirm view is tapped. newInstance packs
 * the lists into arguments, and onCreate reads them back before onCreateView builds the
 * RecyclerView from them. The scroll-state callback records the centred index in
 * currentSelectPosition, and the confirm click hands that value to OnItemClick. Confirm is
 * clickable only while scrolling is idle. Without a listener from setOnItemClick, a confirm tap
 * does nothing.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.PrintDialogRecyclerViewAdapter
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.recycleview.CenterScrollListener
import com.cymezo.idPhotoVerify.view.recycleview.ScrollZoomLayoutManager
import com.umeng.analytics.MobclickAgent

/**
 * The flag, the URL and the size lists travel in the arguments Bundle.
 */
class PrintDialog : BaseDialogFragment() {

    private var mFlag = 0

    private var url = ArrayList<String>()
    private var pxSize = ArrayList<Int>()

    /**
     * Index into url for the centred item. It stays 0 until the first scroll-state callback runs.
     */
    private var currentSelectPosition = 0

    companion object {
        fun newInstance(url: ArrayList<String>, pxSize: ArrayList<Int>, flag: Int): PrintDialog =
            PrintDialog().apply {

                val bundle = Bundle()
                bundle.putStringArrayList("url", url)
                bundle.putIntegerArrayList("pxSize", pxSize)
                bundle.putInt("flag", flag)
                arguments = bundle
            }
    }

    fun dismissDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The non-null assertions require the arguments that newInstance sets. A missing bundle or
        // list throws here.
        this.url = this.arguments!!.getStringArrayList("url")!!
        this.pxSize = this.arguments!!.getIntegerArrayList("pxSize")!!
        this.mFlag = this.arguments!!.getInt("flag")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requesting no title has to happen before the dialog's content is set, so it comes before
        // the view is returned.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_popup, container, false)
        val rvPop = view.findViewById<RecyclerView>(R.id.rv_pop)
        val ivDel = view.findViewById<ImageView>(R.id.iv_del)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)

        val densityTool = DensityTool(context!!)

        // Converts 16dp into pixels for the gap between carousel items.
        val itemSpace = densityTool.dip2px(16F)

        val scrollZoomLayoutManager =
            ScrollZoomLayoutManager(
                context,
                itemSpace,
                true
            )

        rvPop.layoutManager = scrollZoomLayoutManager
        val rvAdapter = PrintDialogRecyclerViewAdapter(context!!, url, pxSize, rvPop, mFlag)
        rvPop.adapter = rvAdapter
        val stateListener: CenterScrollListener.ScrollStateListener = object :
            CenterScrollListener.ScrollStateListener {
            override fun scrollStateListener(v: View?, newState: Int) {
                rvAdapter.notifyDataSetChanged()
                // currentPosition can run past the list size, so the modulo wraps it back into
                // range. With 3 URLs, position 7 gives index 1. url must be non-empty here for the
                // modulo to work.
                currentSelectPosition = scrollZoomLayoutManager.currentPosition % url.size
                MobclickAgent.onEvent(context,CountClick.PrintBackground.key)
                Logger.logDebug("当前图片序号: ${scrollZoomLayoutManager.currentPosition % url.size}")
            }
        }
        rvPop.addOnScrollListener(object : CenterScrollListener(stateListener) {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Confirm stays unclickable while the list is dragging or settling, so a tap only
                // takes effect once the centred index has been recorded.
                tvSure.isClickable = newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        tvSure.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // With no listener registered, the tap is ignored.
                if (mOnItemClick != null) {
                    mOnItemClick!!.click(currentSelectPosition)
                }
            }
        })
        ivDel.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        return view
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window!!
            // Sets the window to full width with content height. This is done in onStart because
            // the dialog window exists by then.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    interface OnItemClick {
        fun click(position: Int)
    }

    private var mOnItemClick: OnItemClick? = null
    fun setOnItemClick(itemClick: OnItemClick) {
        mOnItemClick = itemClick
    }
}
