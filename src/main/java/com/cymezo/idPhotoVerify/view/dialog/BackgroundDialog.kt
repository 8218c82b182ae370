/*
 * Shows a bottom-anchored, non-cancelable dialog where the user picks a background color from a
 * grid. The colors arrive as a JSON string in the fragment arguments and are parsed in onCreate.
 * That list then sets both the grid's column count and the adapter built when the view is created.
 * Tapping a cell reports its position to the listener at once. The choose button reports the last
 * tapped position, and the close button reports the original selection plus the first-background
 * flag; both dismiss the dialog first.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterProduct
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.view.CircleButton
import com.umeng.analytics.MobclickAgent

class BackgroundDialog : BaseDialogFragment() {
    private lateinit var mIvClose: ImageView
    private lateinit var mIvChoose: ImageView
    private lateinit var mRvCircle: RecyclerView

    /**
     * Stays empty if the arguments lack a color string or it parses to null; initView then wires
     * no buttons and builds no grid.
     */
    private var mColorBeans: List<SpecColorBean> = arrayListOf()
    /**
     * Starts equal to the incoming selection, so pressing choose without tapping a cell returns
     * the original index.
     */
    private var mCurrentPosition: Int = 0
    /**
     * Kept unchanged after onCreate so close can hand the caller back the selection it started
     * with.
     */
    private var mSelectedBackNumber = 0
    private var mIsFirstBackground = true

    companion object {
        /**
         * The color argument must be a JSON array of SpecColorBean objects; it is parsed in
         * onCreate.
         */
        fun getInstance(color: String, mSelectedBackNumber: Int, mIsFirstBackground: Boolean): BackgroundDialog {
            val dialog = BackgroundDialog()
            val bundle = Bundle()
            bundle.putBoolean("mIsFirstBackground", mIsFirstBackground)
            bundle.putString("color", color)
            bundle.putInt("BackNumber", mSelectedBackNumber)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            (args.getString("color"))?.let { colorListString ->
                mIsFirstBackground = args.getBoolean("mIsFirstBackground", true)
                val toList: List<SpecColorBean>? = Gson().fromJson(colorListString, object : TypeToken<List<SpecColorBean>>() {}.type)
                toList?.let {
                    mColorBeans = it
                    // Selection and current position are set only when parsing yields a list;
                    // otherwise both stay 0.
                    mSelectedBackNumber = args.getInt("BackNumber", 0)
                    mCurrentPosition = mSelectedBackNumber

                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_background, container, false)
        mIvClose = root.findViewById(R.id.iv_close)
        mIvChoose = root.findViewById(R.id.iv_choose)
        mRvCircle = root.findViewById(R.id.rv_background)

        initView()
        return root
    }

    private fun initRv() {
        val adapter = BackColorAdapterProduct(context!!, mColorBeans)
        when {
            // Up to 3 colors fit in one row and more than 10 use five columns. Otherwise two rows
            // are used, e.g. 7 colors gives 7/2 + 7%2 = 4 columns. initView returns early on an
            // empty list, so a span of 0 is never reached here.
            mColorBeans.size <= 3 -> mRvCircle.layoutManager = GridLayoutManager(context!!, mColorBeans.size)
            mColorBeans.size > 10 -> mRvCircle.layoutManager = GridLayoutManager(context!!, 5)
            else -> mRvCircle.layoutManager = GridLayoutManager(context, mColorBeans.size / 2 + mColorBeans.size % 2)

        }
        mRvCircle.adapter = adapter
        // Highlights the incoming selection, not the last tapped position.
        adapter.setCurrent(mSelectedBackNumber)

        adapter.setListener(object : BackColorAdapterProduct.ItemClickListener {
            override fun click(position: Int, button: CircleButton) {
                MobclickAgent.onEvent(context, CountClick.ProductBackgroundColor.key)
                mCurrentPosition = position
                // A tap reports right away without dismissing, so onChoose can fire several times
                // before choose or close.
                if (mOnChooseListerner != null) {
                    mOnChooseListerner?.onChoose(mCurrentPosition)
                }
            }
        })
    }

    private fun initView() {
        if (mColorBeans.isEmpty()) {
            return
        }
        mIvClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dissmissDialog()
                MobclickAgent.onEvent(context, CountClick.ProductBackgroundClose.key)
                if (mOnChooseListerner != null) {
                    // Reports the selection passed in, not the last tap, together with the
                    // first-background flag.
                    mOnChooseListerner?.onClose(mSelectedBackNumber, mIsFirstBackground)
                }
            }
        })
        mIvChoose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dissmissDialog()
                MobclickAgent.onEvent(context, CountClick.ProductBackgroundChoose.key)
                if (mOnChooseListerner != null) {
                    mOnChooseListerner?.onChoose(mCurrentPosition)
                }
            }
        })
        initRv()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setWindowAnimations(R.style.anim_bottom_dialog)

            // Full width and 280dp converted to pixels as the first height; a zero dim amount
            // leaves the screen behind undimmed.
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityTool(context!!).dip2px(280f))
            dialog!!.window!!.setDimAmount(0f)
            dialog!!.setCancelable(false)
            dialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
            dialog!!.window!!.decorView.setBackgroundResource(R.color.transparent)
            // Posted so it runs after layout, when measuredHeight is known; the 280dp height is
            // then replaced by the view's measured height. Assigning flags replaces all existing
            // window flags with FLAG_NOT_FOCUSABLE.
            view!!.post {
                val window = dialog!!.window!!

                val attributes = window.attributes

                attributes.gravity = Gravity.BOTTOM
                attributes.verticalMargin = 0f
                attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                attributes.height = view!!.measuredHeight
                dialog!!.window!!.attributes = attributes
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorPrimary)
                .init()
    }

    /**
     * Null until setOnChooseListerner is called; every callback is skipped while null.
     */
    private var mOnChooseListerner: OnChooseListerner? = null

    interface OnChooseListerner {
        fun onChoose(position: Int)
        fun onClose(mSelectedBackNumber: Int, mIsFirstBackground: Boolean)
    }

    fun setOnChooseListerner(onChooseListerner: OnChooseListerner) {
        mOnChooseListerner = onChooseListerner
    }
}
