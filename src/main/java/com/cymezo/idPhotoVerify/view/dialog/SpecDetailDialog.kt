/*
 * Shows the details of one photo spec in a bottom sheet. getInstance puts the spec id into the
 * arguments, and onCreate reads it back. onCreateView binds the text views, then onViewCreated
 * runs initView, which asks SpecDetailViewModel for the spec and observes the answer. On success,
 * initDetail fills those bound views, so the binding must happen first. onStart sizes the sheet,
 * and the choose and close buttons both dismiss it and notify the optional listener.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BackColorAdapterPreview
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.SearchSpecIdBean
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.util.ScreenUtil
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.viewmodel.SpecDetailViewModel
import com.umeng.analytics.MobclickAgent
import java.util.Locale

/**
 * Class: 规格详情弹出框
 */
class SpecDetailDialog : BottomSheetDialogFragment() {

    /**
     * onCreate overwrites this with the argument, so it stays -1 only if -1 was passed to
     * getInstance; getInt gives 0 when the key is absent.
     */
    private var mSpecId: Int = -1

    private lateinit var mTvSpecName: TextView
    private lateinit var mTvFee: TextView
    private lateinit var mTvPrintSupport: TextView
    private lateinit var mIvPrintSupport: ImageView
    private lateinit var mTvPrintSize: TextView
    private lateinit var mTvPxSize: TextView
    private lateinit var mTvDpi: TextView
    private lateinit var mTvKbSize: TextView
    private lateinit var mTvOther: TextView

    private lateinit var mModel: SpecDetailViewModel

    companion object {
        /**
         * 获取实例
         * @param specId 规格Id
         */
        fun getInstance(specId: Int): SpecDetailDialog {
            val bottomSheetFragment = SpecDetailDialog()
            val bundle = Bundle()
            bundle.putInt("specId", specId)
            bottomSheetFragment.arguments = bundle
            return bottomSheetFragment
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initDetail(bean: SearchSpecIdBean) {
        val result = bean.result!!
        val photoParams = result.photo_params!!

        mTvSpecName.text = photoParams.spec_name
        // basePrice is split into whole and hundredths parts, e.g. 1990 gives 19 and 90, shown as
        // "19.90元保存电子照", and 905 gives "9.05" because of %02d.
        mTvFee.text =
                String.format(Locale.CHINA, "%s.%02d元保存电子照", (AppConfig.instance.basePrice / 100).toString(),
                              AppConfig.instance.basePrice % 100)
        mTvPrintSupport.text = if (photoParams.is_print) "支持冲印" else "不支持冲印"
        mIvPrintSupport.setImageResource(if (photoParams.is_print) R.mipmap.ic_pass else R.mipmap.ic_failed)
        mTvPrintSize.text =
                String.format(Locale.CHINA, "%smm x %smm", photoParams.mm_size!![0], photoParams.mm_size!![1])
        mTvPxSize.text = String.format(Locale.CHINA, "%s x %spx", photoParams.px_size[0], photoParams.px_size[1])
        // A ppi of 0 is read as no requirement rather than shown as "0 DPI".
        mTvDpi.text = if (photoParams.ppi == 0) {
            "无要求"
        } else {
            photoParams.ppi.toString() + " DPI"
        }
        requireView().findViewById<RecyclerView>(R.id.rv_bg).adapter =
                BackColorAdapterPreview(requireContext(), photoParams.background_color!!)

        // file_size holds byte counts as strings, turned into whole KB by integer division, e.g.
        // "204800" gives 200; a null or empty entry means no limit on that side.
        val maxKb: Int? = if ((null == photoParams.file_size?.get(1)) || "" == photoParams.file_size?.get(1)) {
            null
        } else {
            (photoParams.file_size?.get(1) ?: "0").toInt() / 1024
        }
        val minKb: Int? =
                if ((null == photoParams.file_size!![0]) || "" == photoParams.file_size!![0]) {
                    null
                } else {
                    (photoParams.file_size?.get(0) ?: "0").toInt() / 1024
                }

        when {
            // Picks the label from which bounds exist, e.g. min 10 with no max gives "不小于10KB",
            // and both 10 and 200 give "10～200KB".
            null == minKb && null == maxKb -> mTvKbSize.text = "无要求"
            null == maxKb -> mTvKbSize.text =
                    String.format(Locale.getDefault(), "不小于%dKB", minKb)
            null == minKb -> mTvKbSize.text =
                    String.format(Locale.getDefault(), "不大于%dKB", maxKb)
            else -> mTvKbSize.text =
                    String.format(Locale.getDefault(), "%d～%dKB", minKb, maxKb)
        }

        if (result.face_params.isNullOrEmpty()) {
            mTvOther.text = "无要求"
        } else {
            // Joins the face requirements with a full-width comma, leaving it off after the last
            // entry.
            val sb = StringBuilder()
            for (info in result.face_params!!) {
                sb.append(info)
                if (info != result.face_params!!.last()) {
                    sb.append("，")
                }
            }
            mTvOther.text = sb.toString()
        }

        // Shows the file format with a leading dot, e.g. "jpg" becomes ".jpg".
        requireView().findViewById<TextView>(R.id.tv_kb_type).text =
                '.'.toString() + result.photo_params!!.format
        // Choosing dismisses first, logs the click, then hands the whole fetched result to the
        // listener if one is set.
        requireView().findViewById<TextView>(R.id.tv_choose).setOnClickListener {
            dissmissDialog()
            MobclickAgent.onEvent(context, CountClick.SpecDetailChoose.key)
            if (null != mOnChooseListerner) {
                mOnChooseListerner!!.onChoose(result)
            }
        }
    }

    private fun initView() {
        // Without a usable id there is nothing to fetch, so the user is told and the sheet closes.
        if (mSpecId == -1) {
            Logger.showCustomToast("获取规格详情失败，请重试！")
            dissmissDialog()
            return
        }
        // The view model is scoped to this fragment. The observer is attached before
        // searchSpecId(mSpecId) so the answer reaches initDetail when it is posted.
        mModel = ViewModelProviders.of(this, ViewModelFactories.specDetailViewModelFactory())[SpecDetailViewModel::class.java]
        mModel.searchSpecIdBean.observe(this, Observer { bean: SearchSpecIdBean? ->
            if (bean!!.code == 200 && bean.result != null) {
                initDetail(bean)
            } else {
                Logger.showCustomToast("获取规格详情失败，请重试！")
                dissmissDialog()
            }
        })
        mModel.searchSpecId(mSpecId)

        // The close arrow dismisses, logs the close event and calls onCancle on the listener if
        // one is set.
        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener {
            dissmissDialog()
            MobclickAgent.onEvent(context, CountClick.SpecDetailClose.key)
            if (null != mOnChooseListerner) {
                mOnChooseListerner!!.onCancle()
            }
        }
    }

    /**
     * Checks that the dialog exists and is showing, so it can be called from any of the failure or
     * click paths without a second dismiss.
     */
    fun dissmissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments to be set, as getInstance does; a bare constructor call would throw
        // here.
        mSpecId = arguments!!.getInt("specId")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Binds the lateinit views once per view creation; initDetail writes to them later, after
        // the fetch answers.
        val view: View = inflater.inflate(R.layout.dialog_spec_detail, container, false)
        mTvSpecName = view.findViewById(R.id.tv_spec_name)
        mTvFee = view.findViewById(R.id.tv_fee)
        mTvPrintSupport = view.findViewById(R.id.tv_print_support)
        mTvPrintSize = view.findViewById(R.id.tv_print_size)
        mTvPxSize = view.findViewById(R.id.tv_px_size)
        mTvDpi = view.findViewById(R.id.tv_dpi)
        mTvKbSize = view.findViewById(R.id.tv_kb_size)
        mTvOther = view.findViewById(R.id.tv_other)
        mIvPrintSupport = view.findViewById(R.id.iv_print_support)
        return view
    }

    override fun onStart() {
        super.onStart()
        MobclickAgent.onEvent(context, CountClick.SpecDetail.key)

        super.onStart()
        if (dialog != null) {
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            // Height is 8/9 of the screen, e.g. 1800 px gives 1600. The same value is used as the
            // peek height so the sheet opens straight to that size.
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(requireContext()) * 8 / 9)
            BottomSheetBehavior.from(dialog!!.window!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)).peekHeight =
                    ScreenUtil.getScreenHeight(requireContext()) * 8 / 9
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Optional; when null, both buttons only dismiss the sheet and log the click.
     */
    private var mOnChooseListerner: OnChooseListerner? = null
    fun setOnChooseListerner(onChooseListerner: OnChooseListerner) {
        mOnChooseListerner = onChooseListerner
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * onChoose receives the spec fetched for this dialog, and onCancle is called when the close
     * arrow is tapped.
     */
    interface OnChooseListerner {
        fun onChoose(specInfo: SpecInfo)
        fun onCancle()
    }
}
