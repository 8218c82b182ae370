/*
 * Edits an ID photo in one of three modes picked by the "flag" extra: 0 confirms the result and
 * starts a download or print order, 1 changes clothes, and 2 adjusts beauty levels. initUI
 * registers observers on the view model and on the shared EditPreviewLiveData, then reads the
 * intent extras and shows the panel for the mode. Clothes responses are loaded with Glide,
 * recoloured to the spec background, optionally beautified on the device, and posted to that live
 * data, whose observer sets the preview image. Beauty mode re-runs Beauty on the stored base
 * bitmap with the slider values and posts the result the same way, while confirm mode requests a
 * local response and opens PaymentPreviewActivity.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.braviro.Beauty
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.EditPreviewData
import com.cymezo.idPhotoVerify.model.EditPreviewLiveData
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.util.BitmapBackgroundUtil
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.fragment.DialogClothesFragment
import com.cymezo.idPhotoVerify.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.activity_edit_preview.*

class EditPreviewActivity : BaseActivity() {

    // Base64 text from the "beauty" extra, decoded again each time Beauty runs; it is set only in
    // mode 2.
    private var beauty = ""
    private var mSpecId = 0
    private var mKey: String = ""
    // Defaults to 1, and iv_close acts only when this is 1.
    private var mFlag = 1
    // Set only in mode 1, so errorEvent and clothesCallBack, which read it, throw outside that
    // mode.
    private lateinit var mClothesBean: ClothesBean
    private lateinit var mColorBean: SpecColorBean
    // Outfit asked for by the latest clothes request; it becomes mDefinedClothes only after that
    // request's image loads, and null means no clothes.
    private var mChooseClothes: ClothesBean.DataBean.ValueBean? = null
    // One DialogClothesFragment per clothes group, indexed the same as the tabs and the pager
    // pages.
    private val fragments = arrayListOf<Fragment>()
    // Committed levels from the intent; clothes requests and iv_close_beauty use these, not the
    // slider copy.
    private lateinit var mBeautyLevelBean: BeautyLevelBean
    // Working copy the sliders edit; initBeauty copies the seven levels from mBeautyLevelBean, and
    // the two fixed fields are set once here.
    private val mCurrentLevelBean by lazy {
        BeautyLevelBean().apply {
            stupid = 6
            gender = 0
        }
    }
    // Tells PaymentPreviewActivity whether the print button or the download button started the
    // request.
    private var mIsPrint: Boolean = false
    // In mode 1 this is the clothes tab to open; in mode 2 it is the beauty item (0 to 5) the
    // sliders edit.
    private var mPosition: Int = 0
    // When non-null, printing is refused and the value is passed on with every request.
    private var mCustomParams: CustomParams? = null
    // Base bitmap without local beauty, taken from the first live-data value that has a srcBitmap
    // and kept after that; the beauty code dereferences it with !!.
    private var mShowBitmap: Bitmap? = null
    // Outfit whose image is shown now; null means none has been applied on this screen.
    private var mDefinedClothes: ClothesBean.DataBean.ValueBean? = null
    // Outfit marked selected when the screen opened; if several are marked, the last one found
    // wins.
    private var mInitiallyClothes: ClothesBean.DataBean.ValueBean? = null

    // Only the close button in clothes mode undoes work: it restores the opening outfit if another
    // one was applied, and leaves otherwise.
    override fun initEvent() {
        iv_close.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (mFlag == 1) {
                    // Nothing was applied here, so there is nothing to undo.
                    if (mDefinedClothes == null) {
                        onBackPressed()
                    } else if (mInitiallyClothes == null && mDefinedClothes != null) {
                        mChooseClothes = null
                        ProgressDialogUtil.showProgressDialog(this@EditPreviewActivity, "正在回退...")
                        mModel.getBeautyResponse(
                            mSpecId,
                            mKey,
                            mBeautyLevelBean,
                            listOf("-1"),
                            mCustomParams,
                            1
                        )
                    } else if (mInitiallyClothes!!.clothes_key != mDefinedClothes!!.clothes_key) {
                        mChooseClothes = mInitiallyClothes
                        ProgressDialogUtil.showProgressDialog(this@EditPreviewActivity, "正在回退...")
                        mModel.getBeautyResponse(
                            mSpecId,
                            mKey,
                            mBeautyLevelBean,
                            listOf(mInitiallyClothes!!.clothes_key, "-1"),
                            mCustomParams,
                            1
                        )
                    } else {
                        onBackPressed()
                    }
                }
            }

        })
        // Keeps the current result, because each applied outfit is already posted to the live
        // data.
        iv_check.setOnClickListener {
            onBackPressed()
        }
    }

    // True between ACTION_DOWN and ACTION_UP on iv_beauty, so holding the button shows the photo
    // with every level at zero.
    private var downTouch = false

    @SuppressLint("SetTextI18n")
    private fun initBeauty(position: Int) {
        mCurrentLevelBean.skinwhite = mBeautyLevelBean.skinwhite
        mCurrentLevelBean.skinsoft = mBeautyLevelBean.skinsoft
        mCurrentLevelBean.reyelarge = mBeautyLevelBean.reyelarge
        mCurrentLevelBean.mouthlarge = mBeautyLevelBean.mouthlarge
        mCurrentLevelBean.leyelarge = mBeautyLevelBean.leyelarge
        mCurrentLevelBean.facelift = mBeautyLevelBean.facelift
        mCurrentLevelBean.coseye = mBeautyLevelBean.coseye
        when (position) {
            0 -> {
                sb_light.progress = mBeautyLevelBean.skinsoft
                tv_bar.text = "磨皮+${mBeautyLevelBean.skinsoft}"
            }
            1 -> {
                sb_light.progress = mBeautyLevelBean.skinwhite
                tv_bar.text = "美白+${mBeautyLevelBean.skinwhite}"
            }
            2 -> {
                sb_light.progress = mBeautyLevelBean.facelift
                tv_bar.text = "瘦脸+${mBeautyLevelBean.facelift}"
            }
            3 -> {
                ll_top.visibility = View.VISIBLE
                sb_light.progress = mBeautyLevelBean.leyelarge
                sb_beauty.progress = mBeautyLevelBean.reyelarge
                tv_bar.text = "左眼+${mBeautyLevelBean.leyelarge}"
                tvRight.text = "右眼+${mBeautyLevelBean.reyelarge}"
                sb_beauty.setOnSeekBarChangeListener(mSeekBarListener)
            }
            4 -> {
                sb_light.progress = mBeautyLevelBean.coseye
                tv_bar.text = "美瞳+${mBeautyLevelBean.coseye}"
            }
            5 -> {
                sb_light.progress = mBeautyLevelBean.mouthlarge
                tv_bar.text = "嘴巴+${mBeautyLevelBean.mouthlarge}"
            }
        }
        sb_light.setOnSeekBarChangeListener(mSeekBarListener)
        // Runs on every touch event, moves included, and decodes and beautifies each time; for
        // example, pressing renders with mNoBeautyLevelBean and releasing renders with
        // mCurrentLevelBean. Returning true consumes the gesture.
        iv_beauty.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downTouch = true
                    }
                    MotionEvent.ACTION_UP -> {
                        downTouch = false
                    }
                }
                val bytes = Base64.decode(beauty, Base64.DEFAULT)
                val beautyBitmap: Bitmap? = if (bytes != null) {
                    Beauty().beautify(
                        if (downTouch) mNoBeautyLevelBean else mCurrentLevelBean,
                        bytes,
                        mShowBitmap!!
                    )
                } else {
                    Logger.showCustomToast("美颜异常，请稍后重试！")
                    mShowBitmap
                }
                iv_edit_preview.setImageBitmap(beautyBitmap)
                return true
            }
        })
        // Leaves with whatever setStopEvent last posted still in the live data.
        iv_check_beauty.setOnClickListener {
            onBackPressed()
        }
        // Discards the slider changes: it renders again with the committed levels and posts them,
        // so the caller sees the original levels and image.
        iv_close_beauty.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                val bytes = Base64.decode(beauty, Base64.DEFAULT)
                val beautyBitmap: Bitmap? = if (bytes != null) {
                    Beauty().beautify(mBeautyLevelBean, bytes, mShowBitmap!!)
                } else {
                    Logger.showCustomToast("美颜异常，请稍后重试！")
                    mShowBitmap
                }
                EditPreviewLiveData.instance.setValue(
                    EditPreviewData().apply {
                        this.showBitmap = beautyBitmap
                        this.beautyLevelBean = mBeautyLevelBean
                        this.srcBitmap = mShowBitmap
                        this.mIsFromBeauty = true
                    }
                )
                onBackPressed()
            }
        })
    }

    override fun getView() = R.layout.activity_edit_preview

    // Dark status-bar icons for the light layout.
    override fun initStatus() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initUI() {
        // FLAG_SECURE stops screenshots and shows a blank thumbnail in recents.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
        )
        // Observers are registered before the mode setup, which may already send requests.
        initModel()
        initIntentData()

    }

    // The "key", "beautyBean" and "colorBean" extras must be present; a missing string or a failed
    // cast throws here.
    private fun initIntentData() {
        mKey = intent.getStringExtra("key")
        mBeautyLevelBean = intent.getSerializableExtra("beautyBean") as BeautyLevelBean
        mSpecId = intent.getIntExtra("specId", 0)
        mColorBean = intent.getSerializableExtra("colorBean") as SpecColorBean
        mCustomParams = (intent.getSerializableExtra("customParams") as CustomParams?)
        mFlag = intent.getIntExtra("flag", 1)
        mPosition = intent.getIntExtra("position", 0)
        when (mFlag) {
            0 -> {
                ll_edit_clothes.visibility = View.GONE
                ll_edit_beauty.visibility = View.GONE
                ll_edit_sure.visibility = View.VISIBLE
                // "-1" stands for no clothes, both in request lists and in go2preview.
                mSelectedClothesId = intent.getStringExtra("selectClothesId")
                initSure()
            }
            1 -> {
                mClothesBean = intent.getSerializableExtra("clothes") as ClothesBean
                ll_edit_clothes.visibility = View.VISIBLE
                ll_edit_beauty.visibility = View.GONE
                ll_edit_sure.visibility = View.GONE
                // Finds the outfit the caller marked as selected, so close can revert to it.
                mClothesBean.data.forEach {
                    it.value.forEach { value ->
                        if (value.selected == true) {
                            mInitiallyClothes = value
                        }
                    }
                }
                showClothes(mClothesBean, mPosition)
            }
            2 -> {
                beauty = intent.getStringExtra("beauty")
                ll_edit_clothes.visibility = View.GONE
                ll_edit_beauty.visibility = View.VISIBLE
                ll_edit_sure.visibility = View.GONE
                iv_beauty.visibility = View.VISIBLE
                initBeauty(mPosition)
            }
        }
    }

    // Both buttons send the same getLocalResponse; only mIsPrint differs, and go2preview reads it
    // later.
    private fun initSure() {
        tv_continue.setOnClickListener {
            onBackPressed()
        }
        iv_download.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                mIsPrint = false
                ProgressDialogUtil.showProgressDialog(
                    this@EditPreviewActivity,
                    "正在同步证件照..."
                )
                // The clothes list is ["-1"] when no outfit is chosen; otherwise it is the key
                // followed by "-1", for example ["k1", "-1"].
                mModel.getLocalResponse(
                    mSpecId,
                    mKey,
                    mBeautyLevelBean,
                    if (mSelectedClothesId == "-1") listOf("-1") else listOf(
                        mSelectedClothesId,
                        "-1"
                    ),
                    mCustomParams
                )
            }

        })
        iv_print_edit.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // Custom specs cannot be printed, so it returns before any dialog or request.
                if (mCustomParams != null) {
                    Logger.showWarningToast("自定义规格暂不支持冲印！")
                    return
                }
                mIsPrint = true
                ProgressDialogUtil.showProgressDialog(this@EditPreviewActivity, "正在生成冲印订单...")
                mModel.getLocalResponse(
                    mSpecId,
                    mKey,
                    mBeautyLevelBean,
                    if (mSelectedClothesId == "-1") listOf("-1") else listOf(
                        mSelectedClothesId,
                        "-1"
                    ),
                    mCustomParams
                )
            }

        })
    }

    // Set only in confirm mode; it stays empty in the other modes.
    private var mSelectedClothesId: String = ""

    // Created on first use and scoped to this activity through the app's factory.
    private val mModel: ProductViewModel by lazy {
        ViewModelProvider(this, ViewModelFactories.productViewModelFactory())
            .get(ProductViewModel::class.java)
    }

    private fun initModel() {
        // Each posted value replaces the preview image, but only the first srcBitmap becomes
        // mShowBitmap.
        EditPreviewLiveData.instance.observe(this, Observer<EditPreviewData> {
            if (mShowBitmap == null && it.srcBitmap != null) {
                mShowBitmap = it.srcBitmap
            }
            iv_edit_preview.setImageBitmap(it.showBitmap)
        })
        mModel.apply {
            // Each outfit sent here is remembered as the pending choice, and a clothes request is
            // made with its key plus "-1".
            clothesChoose.observe(this@EditPreviewActivity, Observer {
                mChooseClothes = it
                ProgressDialogUtil.showProgressDialog(this@EditPreviewActivity, "正在换装...")
                mModel.getBeautyResponse(
                    mSpecId,
                    mKey,
                    mBeautyLevelBean,
                    listOf(it.clothes_key, "-1"),
                    mCustomParams,
                    3
                )
            })
            // A success keeps the picker open (flag 0); a failure puts the marks back on the
            // outfit shown.
            cutResponseBeanClose.observe(this@EditPreviewActivity, Observer {
                if (it.code == 200) {
                    clothesCallBack(it, 0)
                } else {
                    ProgressDialogUtil.dismiss()
                    Logger.showCustomToast(it.error ?: "换装失败，请重试！")
                    errorEvent()
                }
            })
            // Revert results: a success closes the screen once the image loads (flag 1).
            cutResponseBeanNo.observe(this@EditPreviewActivity, Observer {
                if (it.code == 200) {
                    clothesCallBack(it, 1)
                } else {
                    ProgressDialogUtil.dismiss()
                    Logger.showCustomToast(it.error ?: "换装回退失败，请重试！")
                    errorEvent()
                }
            })
            // The dialog is dismissed before the code is checked; a success moves on to the
            // payment preview.
            localResponseBeanSpec.observe(this@EditPreviewActivity, Observer {
                ProgressDialogUtil.dismiss()
                if (it.code == 200) {
                    go2preview(it)
                } else {
                    Logger.showCustomToast(it.error!!)
                }
            })
        }
    }

    // Puts the selection marks back on the outfit actually shown: the applied one, else the
    // opening one, else none.
    private fun errorEvent() {
        if (mDefinedClothes != null) {
            mClothesBean.data.forEach {
                it.value.forEach { value ->
                    value.selected = value.clothes_key == mDefinedClothes!!.clothes_key
                }
            }
        } else {
            if (mInitiallyClothes == null) {
                mClothesBean.data.forEach {
                    it.value.forEach { value ->
                        value.selected = false
                    }
                }
            } else
                mClothesBean.data.forEach {
                    it.value.forEach { value ->
                        value.selected = value.clothes_key == mInitiallyClothes!!.clothes_key
                    }
                }
        }
        (fragments[vp_clothes.currentItem] as DialogClothesFragment).dataChanged()
    }

    // mDefinedClothes and the selection marks change only after the image loads. flag 0 keeps the
    // picker open, and flag 1 (the revert path) closes the screen afterwards; if the image fails
    // to load, the screen stays open.
    private fun clothesCallBack(cutResponseBean: CutResponseBean, flag: Int) {
        // Uses the first result's image URL, so an empty result list throws here.
        Glide.with(this)
            .asBitmap()
            .load(cutResponseBean.result[0].image_url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    ProgressDialogUtil.dismiss()
                    // Commits the pending choice; after a revert to no clothes this becomes null
                    // and every mark clears.
                    mDefinedClothes = mChooseClothes
                    mClothesBean.data.forEach {
                        it.value.forEach { value ->
                            value.selected = mDefinedClothes != null &&
                                value.clothes_key == mDefinedClothes!!.clothes_key
                        }
                    }
                    val previewData = EditPreviewData()
                    // The spec background colour is applied before any beauty, so srcBitmap stays
                    // the unbeautified base.
                    val srcBitmap = BitmapBackgroundUtil.changeBackground(resource, mColorBean)
                    // With serverBeauty on, the image is shown without local beautification.
                    // Otherwise the intermediate result from the response drives Beauty.
                    val bitmap = if (AppConfig.instance.serverBeauty) {
                        srcBitmap
                    } else {
                        Logger.logDebug("使用本地美颜")
                        val bytes =
                            Base64.decode(cutResponseBean.beauty_intermediate_result, Base64.DEFAULT)
                        if (bytes != null) {
                            Beauty().beautify(mBeautyLevelBean, bytes, srcBitmap)
                        } else {
                            Logger.showCustomToast("美颜异常，请稍后重试！")
                            srcBitmap
                        }
                    }
                    previewData.srcBitmap = srcBitmap
                    previewData.showBitmap = bitmap
                    previewData.bean = cutResponseBean
                    previewData.selectedClothes = mDefinedClothes
                    previewData.beautyLevelBean = mBeautyLevelBean
                    // Glide calls onResourceReady on the main thread, which the value setter
                    // requires.
                    EditPreviewLiveData.instance.value = previewData
                    if (flag == 1) {
                        onBackPressed()
                    }
                }

                // As a failed clothes response: the marks go back to the outfit shown.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    ProgressDialogUtil.dismiss()
                    Logger.showCustomToast(if (flag == 1) "换装回退失败，请重试！" else "换装失败，请重试！")
                    errorEvent()
                }
            })
    }

    // Request 300 comes from go2preview; result 301 is passed up as 201 and this screen finishes,
    // and any other result keeps it open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300 && resultCode == 301) {
            setResult(201)
            finish()
        }
    }

    // Builds one tab and one fragment per group, keeps the pager and the tabs in step both ways,
    // and opens on the given group.
    private fun showClothes(clothesBean: ClothesBean, position: Int) {
        tl_clothes.removeAllTabs()
        clothesBean.data.forEach {
            tl_clothes.addTab(tl_clothes.newTab().setText(it.group_name))
            // Each fragment gets its group, this activity and the group's index in the list.
            fragments.add(DialogClothesFragment(it, this, clothesBean.data.indexOf(it)))
        }
        // Returns the prebuilt fragments, so they are created once here.
        vp_clothes.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount() = fragments.size
        }
        vp_clothes.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // Moves the tab indicator and refreshes the page, so marks changed on other pages show
            // up.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tl_clothes.setScrollPosition(position, 0F, true)
                (fragments[position] as DialogClothesFragment).dataChanged()
            }
        })

        // Tapping a tab moves the pager to that page.
        tl_clothes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                vp_clothes.currentItem = tab!!.position
                (fragments[position] as DialogClothesFragment).dataChanged()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                vp_clothes.currentItem = tab!!.position
                (fragments[position] as DialogClothesFragment).dataChanged()
            }

        })
        // Opens on the requested group with no scroll animation.
        vp_clothes.setCurrentItem(position, false)
    }

    // Forwards the spec, the response, the levels and the same clothes list rule as the request;
    // "hasclothers" is true unless the id is "-1".
    private fun go2preview(bean: CutResponseBean) {
        val intent = Intent(this, PaymentPreviewActivity::class.java)
        intent.putExtra("specId", mSpecId)
        intent.putExtra("data", bean)
        intent.putExtra("key", mKey)
        intent.putExtra("hasclothers", mSelectedClothesId != "-1")
        intent.putExtra("mBeautyLeveBean", mBeautyLevelBean)
        intent.putExtra("isPrint", mIsPrint)
        intent.putStringArrayListExtra(
            "mListClothes",
            if (mSelectedClothesId == "-1") arrayListOf("-1") else arrayListOf(mSelectedClothesId, "-1")
        )
        intent.putExtra("position", mPosition)
        intent.putExtra("customParams", mCustomParams)
        // Request code 300 is the one onActivityResult checks.
        startActivityForResult(intent, 300)
    }


    // Same fixed fields as the working copy with every level at zero; it is used while the beauty
    // button is held.
    private val mNoBeautyLevelBean by lazy {
        BeautyLevelBean().apply {
            stupid = 6
            gender = 0
            skinsoft = 0
            skinwhite = 0
            leyelarge = 0
            reyelarge = 0
            mouthlarge = 0
            facelift = 0
            coseye = 0
        }
    }

    // Thumb icons: the "choose" icon for a non-zero value, the plain one at zero.
    private val mSeekChoose by lazy { resources.getDrawable(R.mipmap.ic_seek_choose) }
    private val mSeekNormal by lazy { resources.getDrawable(R.mipmap.ic_seek_nochoose) }
    private val mSeekChooseLight by lazy { resources.getDrawable(R.mipmap.ic_seek_choose) }
    private val mSeekNormalLight by lazy { resources.getDrawable(R.mipmap.ic_seek_nochoose) }

    // Shared by both sliders. A progress change only swaps the thumb, and the image is rendered
    // again only when a drag stops.
    private val mSeekBarListener by lazy {
        object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // sb_beauty and sb_light pick from different properties, which load the same two
                // icons.
                setThumb(
                    progress,
                    seekBar,
                    if (seekBar == sb_beauty) mSeekNormal else mSeekNormalLight,
                    if (seekBar == sb_beauty) mSeekChoose else mSeekChooseLight
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setStopEvent(seekBar)

            }

        }
    }

    // Writes the stopped slider into the level chosen by mPosition, where item 3 uses the slider
    // to pick the eye, then renders again and posts. For example, with mPosition 2 and a stop at
    // 40, facelift becomes 40 and the label ends in "+40".
    @SuppressLint("SetTextI18n")
    private fun setStopEvent(seekBar: SeekBar?) {
        when (mPosition) {
            0 -> {
                mCurrentLevelBean.skinsoft = seekBar!!.progress
                tv_bar.text = "磨皮+${seekBar.progress}"
            }
            1 -> {
                mCurrentLevelBean.skinwhite = seekBar!!.progress
                tv_bar.text = "美白+${seekBar.progress}"
            }
            2 -> {
                mCurrentLevelBean.facelift = seekBar!!.progress
                tv_bar.text = "瘦脸+${seekBar.progress}"
            }
            3 -> {
                if (seekBar == sb_light) {
                    mCurrentLevelBean.leyelarge = seekBar!!.progress
                    tv_bar.text = "左眼+${seekBar.progress}"
                } else {
                    mCurrentLevelBean.reyelarge = seekBar!!.progress
                    tvRight.text = "右眼+${seekBar.progress}"
                }
            }
            4 -> {
                mCurrentLevelBean.coseye = seekBar!!.progress
                tv_bar.text = "美瞳+${seekBar.progress}"
            }
            5 -> {
                mCurrentLevelBean.mouthlarge = seekBar!!.progress
                tv_bar.text = "嘴巴+${seekBar.progress}"
            }
        }
        // Always renders from the base mShowBitmap, not from the last result, so changes do not
        // stack.
        val bytes = Base64.decode(beauty, Base64.DEFAULT)
        val bitmap = if (bytes != null) {
            Beauty().beautify(
                mCurrentLevelBean,
                bytes,
                mShowBitmap!!
            )
        } else {
            Logger.showCustomToast("美颜异常，请稍后重试！")
            mShowBitmap
        }
        EditPreviewLiveData.instance.setValue(
            EditPreviewData().apply {
                this.showBitmap = bitmap
                // Posts the working bean itself, which later slider stops keep changing.
                this.beautyLevelBean = mCurrentLevelBean
                this.srcBitmap = mShowBitmap
                this.mIsFromBeauty = true
            }
        )
    }

    // Progress 0 shows the normal thumb and any other value shows the chosen one; seekBar must be
    // non-null.
    private fun setThumb(progress: Int, seekBar: SeekBar?, normal: Drawable, choose: Drawable) {
        if (progress == 0) {
            seekBar!!.thumb = normal
        } else {
            seekBar!!.thumb = choose
        }
    }


}
