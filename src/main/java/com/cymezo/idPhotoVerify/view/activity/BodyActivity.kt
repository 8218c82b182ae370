/*
 * Shows an image taken from the passed-in "data" entry, lets the user choose a size spec and a
 * background from two bottom-sheet lists, and then builds an avatar from the choices. initUI
 * displays the incoming image and registers the observers. initEvent then prefetches both lists
 * from CameraViewModel and wires up the three buttons. Picking a spec calls makeBodyPic, whose
 * result replaces the displayed image and supplies the key for makeAvatar. A successful avatar
 * result opens BodyPreviewActivity with request code 10000, and result code 1 from that screen
 * closes this one too.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.android.library.YLCircleImageView
import com.bumptech.glide.Glide
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.BodyBackgroundAdapter
import com.cymezo.idPhotoVerify.adapter.BodySpecsAdapter
import com.cymezo.idPhotoVerify.adapter.OnItemClickListener
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean
import com.cymezo.idPhotoVerify.model.BodyPicBean
import com.cymezo.idPhotoVerify.model.BodySpecsBean
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.MarqueeTextView
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.viewmodel.CameraViewModel

class BodyActivity : BaseActivity() {
    private val mModel: CameraViewModel by lazy {
        // Created on first access, which happens in initModel, after the observers and before any
        // request is fired.
        ViewModelProviders.of(this, ViewModelFactories.cameraViewModelFactory())[CameraViewModel::class.java]
    }
    private var mData: BodyPicBean.ResultBean? = null
    private val mBodySpecs = ArrayList<BodySpecsBean.ResultBean>()
    private val mBodyBgs = ArrayList<BodyBackgroundBean.ResultBean>()
    private var mSpecDialog: MaterialDialog? = null
    private var mBgDialog: MaterialDialog? = null
    private var mSaveDialog: MaterialDialog? = null
    private var mBodySpecsAdapter: BodySpecsAdapter? = null
    private var mBodyPicBean: BodyPicBean? = null
    private var mSelectedSpecName = ""
    private var mSelectedSpecPx = ""
    private var mSelectedSpecId = 0
    /**
     * These flags are set only by taps and are never cleared. Until the first tap, the list
     * results from initEvent fill the lists silently. After a tap, each later result for that list
     * also opens its dialog or shows a failure toast.
     */
    private var mIsSpecClick = false
    private var mIsBgClick = false
    private var mSelectedBg = ""
    private var mIsMulti = false
    /**
     * Index of the chosen background within mBodyBgs. It is sent with that same list, so the index
     * refers to it.
     */
    private var mPosition = 0

    override fun getView(): Int {
        return R.layout.activity_body
    }

    override fun initUI() {
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager
            .LayoutParams.FLAG_SECURE)
        // Precondition: the launching intent must carry a BodyPicBean.ResultBean under "data".
        // Otherwise the cast throws, and its key is later needed by makeBodyPic.
        mData = intent.getSerializableExtra("data") as BodyPicBean.ResultBean
        Glide.with(this).load(mData!!.pose_pic).into(findViewById<ImageView>(R.id.iv_body))
        initModel()
    }

    override fun initEvent() {
        // Both lists are requested up front so that the first tap can usually open a dialog
        // without waiting.
        mModel.requestBodyBackgrounds()
        mModel.requestBodySpecs()

        findViewById<MarqueeTextView>(R.id.tv_spec).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                mIsSpecClick = true
                // If the list is still empty, the tap requests it again and the observer opens the
                // dialog once the data arrives, because mIsSpecClick is now true.
                if (mBodySpecs.isEmpty()) {
                    ProgressDialogUtil.showProgressDialog(this@BodyActivity, "正在请求规格...")
                    mModel.requestBodySpecs()
                } else {
                    showSpecDialog()
                }
            }
        })

        findViewById<TextView>(R.id.tv_bg).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                mIsBgClick = true
                if (mBodyBgs.isEmpty()) {
                    ProgressDialogUtil.showProgressDialog(this@BodyActivity, "正在请求背景...")
                    mModel.requestBodyBackgrounds()
                } else {
                    showBgDialog()
                }
            }
        })

        findViewById<TextView>(R.id.tv_body_save).setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Both choices are required. mSelectedSpecName is set when a spec is tapped and
                // cleared if the resulting image request fails.
                if (mSelectedSpecName.isEmpty() || mSelectedBg.isEmpty()) {
                    Logger.showShortToast("请先选择所需规格及底色！")
                } else {
                    ProgressDialogUtil.showProgressDialog(this@BodyActivity, "正在制作赠送头像照...")
                    // The key comes from the latest successful makeBodyPic result, not from the
                    // intent's image. So a spec must have produced an image first.
                    mModel.makeAvatar(mSelectedSpecId.toString(), mBodyPicBean!!.result!!.key!!)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initModel() {
        mModel.bodySpecsResult().observe(this, Observer<BodySpecsBean> { bean ->
            ProgressDialogUtil.dismiss()
            if (bean.code == 200 && bean.result != null) {
                // Results are appended, not replaced. The tap handlers re-request only while the
                // list is still empty.
                mBodySpecs.addAll(bean.result!!)

                if (mIsSpecClick) {
                    showSpecDialog()
                }
            } else {
                if (mIsSpecClick) {
                    Logger.showCustomToast(bean.error ?: "获取形象照规格失败，请重试！")
                }
            }
        })

        mModel.bodyBackgroundResult().observe(this, Observer<BodyBackgroundBean> { bean ->
            ProgressDialogUtil.dismiss()
            if (bean.code == 200 && bean.result != null) {
                mBodyBgs.addAll(bean.result!!)

                if (mIsBgClick) {
                    showBgDialog()
                }
            } else {
                if (mIsBgClick) {
                    Logger.showCustomToast(bean.error ?: "获取形象照背景失败，请重试！")
                }
            }
        })

        mModel.bodyPicResult().observe(this, Observer<BodyPicBean> { bean ->
            ProgressDialogUtil.dismiss()
            if (bean.code == 200 && bean.result != null) {
                mBodyPicBean = bean
                Glide.with(this).load(bean.result!!.pose_pic).into(findViewById<ImageView>(R.id.iv_body))
            } else {
                // On failure the spec choice is reset, so saving is blocked again. mBodyPicBean
                // keeps whatever earlier image result it held.
                mSelectedSpecId = 0
                mSelectedSpecName = ""

                Logger.showCustomToast(bean.error ?: "")
            }

            //更改图片时，需要更新规格列表的选中状态
            for (itemBean in mBodySpecs) {
                // Marks only the spec whose id matches the current selection. After a failure the
                // id is 0, so no spec stays highlighted unless one has id 0.
                itemBean.selected = mSelectedSpecId == itemBean.spec_id
            }
            // The adapter exists here because makeBodyPic is only called from the spec dialog's
            // item click, which runs after showSpecDialog has created it.
            mBodySpecsAdapter!!.notifyDataSetChanged()

            if (mSelectedSpecName.isNotEmpty()) {
                findViewById<MarqueeTextView>(R.id.tv_spec).text = "已选 $mSelectedSpecName"
                // The save button turns active only when both a spec and a background are chosen.
                // This check and the one in the background click cover either order of selection.
                if (mSelectedBg.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_body_save).apply {
                        setTextColor(resources.getColor(R.color.white))
                        background = resources.getDrawable(R.drawable.bg_6dp_second)
                    }
                }
            }
        })

        mModel.avatarResult().observe(this, Observer<BodyPicBean> { bean ->
            ProgressDialogUtil.dismiss()
            if (bean.code == 200 && bean.result != null) {

                val intent = Intent(this, BodyPreviewActivity::class.java)
                // All backgrounds, the current image bean, the avatar and the chosen spec details
                // are passed on for the preview screen.
                intent.putParcelableArrayListExtra("bg", mBodyBgs)
                intent.putExtra("pic", mBodyPicBean)
                intent.putExtra("avatar", bean)
                intent.putExtra("position", mPosition)
                intent.putExtra("size", mSelectedSpecPx)
                intent.putExtra("spec", mSelectedSpecId)
                startActivityForResult(intent, 10000)
            } else {
                Logger.showCustomToast(bean.error ?: "")
            }
        })
    }

    private fun showSpecDialog() {
        // The dialog is built once and reused. Its adapter is backed by mBodySpecs itself, so it
        // shows later additions once they are notified.
        if (mSpecDialog != null) {
            mSpecDialog!!.show()
            return
        }

        mSpecDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(R.layout.dialog_body_bottom, noVerticalPadding
                = true)
        // Binds the dialog to this activity's lifecycle so that the dialog is dismissed when the
        // activity is destroyed.
        mSpecDialog!!.lifecycleOwner(this)
        val specTitle = mSpecDialog!!.findViewById<TextView>(R.id.tv_body_title)
        val specClose = mSpecDialog!!.findViewById<ImageView>(R.id.iv_body_close)
        val specRv = mSpecDialog!!.findViewById<RecyclerView>(R.id.rv_body_bottom)

        specTitle.text = "选择制作规格"

        specClose.setOnClickListener {
            mSpecDialog!!.dismiss()
        }

        mBodySpecsAdapter = BodySpecsAdapter(this, R.layout.item_body_spec, mBodySpecs)
        specRv.adapter = mBodySpecsAdapter

        mBodySpecsAdapter!!.setOnItemClickListener(object : OnItemClickListener<BodySpecsBean.ResultBean> {
            override fun onItemClick(view: View, position: Int, item: BodySpecsBean.ResultBean) {
                mSelectedSpecName = item.name!!
                val pxs = item.px_size!!
                val mms = item.mm_size!!
                // px_size and mm_size need at least two entries each. For example, px_size [295,
                // 413] and mm_size [25, 35] give "295 x 413px | 25 x 35mm".
                mSelectedSpecPx = String.format("%s x %spx | %s x %smm", pxs[0], pxs[1], mms[0], mms[1])
                mSelectedSpecId = item.spec_id

                //选择制作规格，请求制作接口
                ProgressDialogUtil.showProgressDialog(this@BodyActivity, "正在制作...")
                // The spec details are stored before the request returns. bodyPicResult either
                // keeps them or clears them, depending on the outcome.
                mModel.makeBodyPic(item.spec_id.toString(), mData!!.key!!)
            }
        })

        mSpecDialog!!.show()
    }

    private fun showBgDialog() {
        if (mBgDialog != null) {
            mBgDialog!!.show()
            return
        }

        // Uses the same bottom-sheet layout as the spec dialog, with its own title, adapter and
        // click handling.
        mBgDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout
            .dialog_body_bottom, noVerticalPadding = true)
        mBgDialog!!.lifecycleOwner(this)
        val bgTitle = mBgDialog!!.findViewById<TextView>(R.id.tv_body_title)
        val bgClose = mBgDialog!!.findViewById<ImageView>(R.id.iv_body_close)
        val bgRv = mBgDialog!!.findViewById<RecyclerView>(R.id.rv_body_bottom)

        bgTitle.text = "选择底色"

        bgClose.setOnClickListener {
            mBgDialog!!.dismiss()
        }

        val bodyBgAdapter = BodyBackgroundAdapter(this, R.layout.item_body_bg, mBodyBgs)
        bgRv.adapter = bodyBgAdapter

        bodyBgAdapter.setOnItemClickListener(object : OnItemClickListener<BodyBackgroundBean.ResultBean> {
            override fun onItemClick(view: View, position: Int, item: BodyBackgroundBean.ResultBean) {
                for (itemBean in mBodyBgs) {
                    // Selection is matched by name, so only the items whose name equals the tapped
                    // one are marked.
                    itemBean.selected = item.name == itemBean.name
                }
                bodyBgAdapter.notifyDataSetChanged()
                Glide.with(this@BodyActivity).load(item.url).into(findViewById<ImageView>(R.id.iv_bg))
                // A background choice needs no server call. It only stores the URL and shows the
                // image both in the main preview and in the round swatch.
                mSelectedBg = item.url!!

                findViewById<TextView>(R.id.tv_bg).text = "底色     "
                Glide.with(this@BodyActivity).load(item.url).into(findViewById<YLCircleImageView>(R.id.iv_body_bg))
                mPosition = position

                // Mirrors the check in bodyPicResult so that the save button activates whichever
                // of the two choices is made last.
                if (mSelectedSpecName.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_body_save).apply {
                        setTextColor(resources.getColor(R.color.white))
                        background = resources.getDrawable(R.drawable.bg_6dp_second)
                    }
                }
            }
        })
        mBgDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            10000 -> {
                // Result code 1 from the preview screen closes this activity as well. Any other
                // result leaves the user here to change their choices.
                if (resultCode == 1) {
                    finish()
                }
            }
        }
    }
}
