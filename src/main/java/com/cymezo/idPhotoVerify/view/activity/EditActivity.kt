/*
 * Edits a cut-out photo. It reads the cut result, key, spec or custom size from the launching
 * intent and loads the cut image with Glide. It applies the chosen background color and server or
 * local beautification, then posts the result as EditPreviewData on the shared
 * EditPreviewLiveData. Background, beauty and clothes fragments in a ViewPager call back here.
 * Choosing a spec, a custom size or cancelling clothes asks ProductViewModel for a new cut result;
 * the LiveData observers in initModel store it in mCutResponseBean and rebuild the image.
 * Finishing, or picking beauty or clothes, opens EditPreviewActivity with request code 200.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.ArcMotion
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.braviro.Beauty
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.EditPreviewData
import com.cymezo.idPhotoVerify.model.EditPreviewLiveData
import com.cymezo.idPhotoVerify.model.SpecColorBean
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.util.BitmapBackgroundUtil
import com.cymezo.idPhotoVerify.util.BitmapHelper
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.JSTabLayout
import com.cymezo.idPhotoVerify.view.NoMultiClickListener
import com.cymezo.idPhotoVerify.view.dialog.CustomSpecDialog
import com.cymezo.idPhotoVerify.view.dialog.MessageDialog
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.dialog.SearchDialog
import com.cymezo.idPhotoVerify.view.fragment.BackgroundFragment
import com.cymezo.idPhotoVerify.view.fragment.BeautyFragment
import com.cymezo.idPhotoVerify.view.fragment.ClothesFragment
import com.cymezo.idPhotoVerify.viewmodel.ProductViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_edit.*
import java.util.ArrayList

/**
 * Implements the three fragment callbacks, so each fragment reports choices directly to this
 * activity.
 */
class EditActivity : BaseActivity(), BackgroundFragment.OnFragmentInteractionListener,
    BeautyFragment.OnBeautyChooseListener, ClothesFragment.OnClothesChooseListener {

    /**
     * True only while the previewed clothes key matched an entry in mClothesBean; startPreview
     * then sends that key instead of "-1".
     */
    private var mHasClothes: Boolean = false
    /**
     * -1 is the default when the intent lacks the "mSrcWith" or "mSrcHeight" extra.
     */
    private var mSrcWidth: Int = -1
    private var mSrcHeight: Int = -1
    /**
     * Back never finishes directly; the confirmation dialog decides.
     */
    override fun onBackPressed() {
        showBackDialog()
    }

    /**
     * Requests a new result for the current spec with the clothes list reset to "-1", the same
     * value mListClothes holds when nothing is worn.
     */
    override fun onCancleClothes() {
        ProgressDialogUtil.showProgressDialog(this, "正在取消换装...")
        mModel.getBeautyResponse(
            mSelectedSpecIdMain, mKey,
            mBeautyLevelBean, listOf("-1"),
            mCustomParams, 1
        )
    }

    /**
     * The first argument of startPreview is the flag sent to EditPreviewActivity: 0 finish, 1
     * clothes, 2 beauty.
     */
    override fun OnBeautyChoose(position: Int) {
        startPreview(2, position)
    }

    override fun onClothesChoose(position: Int) {
        startPreview(1, position)
    }

    private var mDialogSearch: SearchDialog? = null

    /**
     * The fragment order must match titles, because the adapter takes its count from titles.size
     * (3) and indexes fragments with the same position.
     */
    private fun initBottom() {
        fragments.clear()
        fragments.add(mBgFragment)
        fragments.add(mBeautyFragment)
        fragments.add(mClothesFragment)
        vp_content.adapter =
            object : FragmentPagerAdapter(
                supportFragmentManager
            ) {
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return titles[position]
                }
            }
        // A limit of 3 keeps all three pages alive, so the fragments keep their state when the
        // user switches tabs.
        vp_content.offscreenPageLimit = 3
        tb_content.setupWithViewPager(vp_content)
        vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Page 2 is the clothes page. Data may have arrived before that fragment was ready, so
            // it is refreshed when shown.
            override fun onPageSelected(position: Int) {
                if (position == 2) {
                    upClothes()
                }
            }
        })
        vp_content.setOnSystemUiVisibilityChangeListener(
            View.OnSystemUiVisibilityChangeListener {
                //系统栏显示时重新切换页面
                if (it == View.SYSTEM_UI_FLAG_VISIBLE) {
                    // Jumping to page 1 and then 0 without animation forces a page change and
                    // leaves the background page selected.
                    vp_content.setCurrentItem(1, false)
                    vp_content.setCurrentItem(0, false)
                }
            })
    }


    /**
     * Created on first use, which is the getClothes call in initIntentData.
     */
    private val mModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.productViewModelFactory())
            .get(ProductViewModel::class.java)
    }

    private lateinit var mCutResponseBean: CutResponseBean
    private val mBgFragment by lazy { BackgroundFragment.instance }
    private val mBeautyFragment by lazy { BeautyFragment.instance }
    private val mClothesFragment by lazy { ClothesFragment.instance }
    private var mClothesBean: ClothesBean? = null

    private lateinit var mBackDialog: MessageDialog

    /**
     * Does nothing until a standard spec or custom params exist. Custom params take priority for
     * the color list. Example: mSelectedBackNumber 2 picks the third color of that list.
     */
    @SuppressLint("CheckResult")
    private fun initImage() {
        if (mSelectSpecMain == null && mCustomParams == null) {
            return
        }
        val backgroundColors: List<SpecColorBean> =
            if (mCustomParams != null) mCustomParams!!.background_color!!
            else mSelectSpecMain!!.photo_params!!.background_color!!
        // Copied into mSpecColorBean synchronously, before the image loads, so upDateColor and
        // startPreview already see the new colors.
        mSpecColorBean.clear()
        mSpecColorBean.addAll(backgroundColors)
        // The load is asynchronous; the target reads mSelectedBackNumber and the other fields only
        // when the bitmap is ready.
        Glide.with(this)
            .asBitmap()
            .load(mCutResponseBean.result[0].image_url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    mSrcBitmap =
                        BitmapBackgroundUtil.changeBackground(resource, backgroundColors[mSelectedBackNumber])
                    // With serverBeauty on, the background-changed bitmap is shown as is.
                    // Otherwise Beauty().beautify is applied to it using the decoded intermediate
                    // data and mBeautyLevelBean.
                    showBitmap = if (AppConfig.instance.serverBeauty) {
                        mSrcBitmap!!
                    } else {
                        Logger.logDebug("使用本地美颜")
                        // Local beautification uses the Base64 intermediate data from the cut
                        // response.
                        val decode = Base64.decode(mCutResponseBean.beauty_intermediate_result, Base64.DEFAULT)
                        if (decode != null) {
                            Beauty().beautify(mBeautyLevelBean, decode, mSrcBitmap!!)
                        } else {
                            Logger.showCustomToast("美颜异常，请稍后重试！")
                            mSrcBitmap!!
                        }
                    }
                    // Closes whichever progress dialog the triggering request opened.
                    ProgressDialogUtil.dismiss()
                    // Custom sizes are turned into strings so both branches give setSize the same
                    // pixel and millimeter list shape.
                    if (mCustomParams != null) {
                        iv_photo.setSize(
                            listOf(
                                mCustomParams!!.custom_size!![0].toString(),
                                mCustomParams!!.custom_size!![1].toString()
                            ),
                            listOf(
                                mCustomParams!!.mm_size!![0].toString(),
                                mCustomParams!!.mm_size!![1].toString()
                            )
                        )
                    } else {
                        iv_photo.setSize(
                            mSelectSpecMain!!.photo_params!!.px_size,
                            mSelectSpecMain!!.photo_params!!.mm_size
                        )
                    }
                    // Posting here reaches the EditPreviewLiveData observer in initModel.
                    // showBitmap is already set, so that observer does not skip the value.
                    val previewData = EditPreviewData()
                    previewData.showBitmap = showBitmap
                    previewData.bean = mCutResponseBean
                    previewData.selectedClothes = mSelectedClothes
                    previewData.beautyLevelBean = mBeautyLevelBean
                    previewData.srcBitmap = mSrcBitmap
                    EditPreviewLiveData.instance.value = previewData
                }
            })
    }


    /**
     * mSelectedSpecId and mSearchedSpec hold a pending choice from the search dialog. They are
     * copied into mSelectSpecMain and mSelectedSpecIdMain only when cutResponseBeanSpec reports
     * code 200.
     */
    private var mSelectedSpecId = 0
    private var mSearchedSpec: SpecInfo? = null
    private var mSpecId = 0
    private var mSelectSpecMain: SpecInfo? = null
    /**
     * 0 means no spec, which blocks finishing. -4 is the id used for custom-size requests.
     */
    private var mSelectedSpecIdMain = 0
    private var mKey: String = ""
    private var mCustomSpecDialog: CustomSpecDialog? = null
    private lateinit var mBeautyLevelBean: BeautyLevelBean
    private var mCustomParams: CustomParams? = null

    private var mSelectedClothes: ClothesBean.DataBean.ValueBean? = null
    /**
     * Always a single-element list; "-1" stands for no clothes, otherwise it holds the selected
     * clothes_key.
     */
    private var mListClothes = arrayListOf("-1")


    override fun getView(): Int = R.layout.activity_edit

    /**
     * FLAG_SECURE stops screenshots of the window. initBottom must run before initIntentData,
     * because initProduct switches vp_content pages, and that needs the adapter.
     */
    override fun initUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        AppConfig.setState(0)
        initBottom()
        initIntentData()
        initModel()
    }

    /**
     * With neither a spec id nor custom params, only the plain cut image is shown in iv_spec_no
     * and the editing panel is hidden. mSelectedSpecIdMain then stays 0.
     */
    private fun initIntentData() {
        mBeautyLevelBean = BeautyLevelBean()
        mCutResponseBean = intent.getSerializableExtra("data") as CutResponseBean
        mSrcWidth = intent.getIntExtra("mSrcWith", -1)
        mSrcHeight = intent.getIntExtra("mSrcHeight", -1)
        mSpecId = intent.getIntExtra("specId", 0)
        val customParamsTemp = intent.getSerializableExtra("customParams")
        mKey = intent.getStringExtra("key")
        // Clothes are requested in every case; the observer registered later in initModel still
        // gets the latest LiveData value.
        mModel.getClothes()
        if (mSpecId == 0 && customParamsTemp == null) {
            ll_content.visibility = View.GONE
            Glide.with(this)
                .load(mCutResponseBean.result[0].image_url)
                .into(iv_spec_no)
            return
        }
        if (customParamsTemp != null) {
            mCustomParams = customParamsTemp as CustomParams
        }
        mSelectedSpecIdMain = mSpecId
        // The let block ends in an assignment, so it yields Unit, never null. The invoked lambda
        // after ?: therefore runs only when the "spec" extra is absent, which means custom params.
        intent.getSerializableExtra("spec")?.let { spec ->
            mSelectSpecMain = spec as SpecInfo
            tv_selected_spec.text = mSelectSpecMain!!.photo_params!!.spec_name
        } ?: {
            tv_selected_spec.text = "自定义规格"
            null
        }()
        initProduct()
    }


    /**
     * Index into mSpecColorBean; initProduct resets it to 0 whenever a new result arrives.
     */
    private var mSelectedBackNumber = 0
    private var mSrcBitmap: Bitmap? = null
    /**
     * Six built-in colors used for custom sizes. The two gradient entries carry two different
     * values; the solid ones repeat one value.
     */
    private val mColors by lazy {
        arrayListOf<SpecColorBean>(
            SpecColorBean(
                "蓝",
                0x438edb,
                0x438edb
            ),
            SpecColorBean(
                "白",
                0xffffff,
                0xffffff
            ),
            SpecColorBean(
                "红",
                0xff0000,
                0xff0000
            ),
            SpecColorBean(
                "靛蓝",
                0x20537e,
                0x20537e
            ),
            SpecColorBean(
                "渐变蓝",
                0xcce9fc,
                0x66b5f2
            ),
            SpecColorBean(
                "渐变灰",
                0xa5aabd,
                0x64697c
            )
        )
    }
    /**
     * Set once server colors arrive, so later custom specs no longer call getBgColor.
     */
    private var mHasCustomsColor = false
    /**
     * Stays null until initImage first finishes, so preview data posted earlier is ignored.
     */
    private var showBitmap: Bitmap? = null
    private fun initModel() {
        // Result of a custom-size request. On success the spec id becomes -4, matching the id
        // showCustomDialog sends.
        mModel.cutResponseBean.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            if (it.code == 200) {
                mCutResponseBean = it
                mSelectedSpecIdMain = -4
                initProduct()
            } else {
                Logger.showCustomToast(it.error ?: "制作出错，请重试")
            }
        })
        // Result of a search-dialog choice. Only on success is the pending spec made the current
        // one.
        mModel.cutResponseBeanSpec.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            if (it.code == 200) {
                mCutResponseBean = it
                mSelectSpecMain = mSearchedSpec
                mSelectedSpecIdMain = mSelectedSpecId
                initProduct()
            } else {
                Logger.showCustomToast(it.error ?: "制作出错，请重试")
            }
        })
        mModel.clothesBean.observe(this, Observer {
            if (it.code == 200) {
                mClothesBean = it
                upClothes()
            }
        })
        // Receives every value set on the shared EditPreviewLiveData.instance, including the one
        // initImage posts. It updates the shown bitmap, beauty level and cut result.
        EditPreviewLiveData.instance.observe(this, Observer {
            if (showBitmap == null) return@Observer
            iv_photo.setBitmap(it.showBitmap!!)
            mBeautyLevelBean = it.beautyLevelBean!!
            it.bean?.let { bean ->
                mCutResponseBean = bean
            }
            // Clothes selection can only be synced once the clothes list has loaded.
            if (mClothesBean == null) {
                return@Observer
            }
            // A null selection clears every selected flag and resets mListClothes, unless the
            // value was marked mIsFromBeauty; then the current clothes stay.
            if (it.selectedClothes == null) {
                if (it.mIsFromBeauty) return@Observer
                mHasClothes = false
                mSelectedClothes = null
                mListClothes = arrayListOf("-1")
                Logger.logError("sss:::selectedClothes:::null")
                for (item in mClothesBean!!.data) {
                    for (item1 in item.value) {
                        item1.selected = false
                    }
                }
                mClothesFragment.changeBG(mHasClothes)
            } else {
                mHasClothes = true
                Logger.logError("sss:::selectedClothes::" + it.selectedClothes!!.clothes_key)
                // Example: if the selected key is "k2", only the item with "k2" gets selected =
                // true and mListClothes becomes ["k2"]. If no item matches, mListClothes keeps its
                // old value while mHasClothes is true.
                for (item in mClothesBean!!.data)
                    for (item2 in item.value) {
                        item2.selected = item2.clothes_key == it.selectedClothes!!.clothes_key
                        if (item2.selected) {
                            mListClothes = arrayListOf(it.selectedClothes!!.clothes_key)
                        }
                    }
                mSelectedClothes = it.selectedClothes
                mClothesFragment.changeBG(mHasClothes)
            }
        })
        mModel.colorBean.observe(this, Observer {
            if (it.code == 200 && it.colors != null && it.colors!!.isNotEmpty()) {
                // Server colors replace the built-in mColors for the current custom params, if a
                // custom spec is still chosen, and later custom specs; mHasCustomsColor stops
                // further fetches.
                mCustomParams?.background_color = it.colors!!
                mColors.clear()
                mColors.addAll(it.colors!!)
                mHasCustomsColor = true
            }
        })
        // A successful clothes cancel calls initImage rather than initProduct, so the background
        // index and colors stay as they are.
        mModel.cutResponseBeanNo.observe(this, Observer {
            ProgressDialogUtil.dismiss()
            if (it.code == 200) {
                mSelectedClothes = null
                mHasClothes = false
                mCutResponseBean = it
                initImage()
                mClothesFragment.changeBG(mHasClothes)
            } else {
                Logger.showCustomToast(it.error ?: "取消换装出错，请重试")
            }
        })
    }

    /**
     * Runs after each new cut result: resets the background choice, shows the editing panel,
     * rebuilds the image and pushes the color list to the background fragment.
     */
    private fun initProduct() {
        mSelectedBackNumber = 0
        iv_spec_no.visibility = View.GONE
        ll_content.visibility = View.VISIBLE
        initImage()
        upDateColor()
    }

    override fun initEvent() {
        cl_spec.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                showBottomDialog()
            }
        })
        tb_content.addOnTabSelectedListener(object : JSTabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: JSTabLayout.Tab) {
                tab.icon = null
            }

            override fun onTabReselected(tab: JSTabLayout.Tab) {
            }

            override fun onTabSelected(tab: JSTabLayout.Tab) {
                // Only the selected tab shows an icon; onTabUnselected clears it again.
                tab.icon = resources.getDrawable(
                    when (tab.position) {
                        0 -> R.mipmap.ic_tb_bg
                        1 -> R.mipmap.ic_tb_beauty
                        2 -> R.mipmap.ic_tb_clothes
                        else -> 0
                    }
                )
                tab.icon!!.setVisible(true, true)
            }
        })
        tv_finish.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // 0 means no spec is chosen yet, for example when the intent had neither a spec
                // nor custom params.
                if (mSelectedSpecIdMain == 0) {
                    Logger.showCustomToast("请先选择规格！")
                } else {
                    startPreview(0, mSelectedBackNumber)
                }
            }
        })
    }

    /**
     * The cancel button leaves the screen with a custom transition; commit only closes the dialog
     * and stays.
     */
    private fun showBackDialog() {
        mBackDialog = MessageDialog.newInstance(1)
        if (!mBackDialog.isAdded) {
            if (!mBackDialog.isVisible) {
                if (!mBackDialog.isRemoving) {
                    mBackDialog.show(supportFragmentManager, "backDialog")
                    mBackDialog.setClickListener(object :
                        MessageDialog.MessageDialogListener {
                        override fun cancel() {
                            finish()
                            overridePendingTransition(R.anim.enter, R.anim.edit)
                        }

                        override fun commit() {
                            mBackDialog.dismissDialog()
                        }
                    })
                }
            }
        }
    }

    private fun showBottomDialog() {
        mDialogSearch = SearchDialog.instance()
        // Each opening of the spec picker is logged as an analytics event.
        MobclickAgent.onEvent(this@EditActivity, CountClick.HomeSpecClick.key)
        mDialogSearch!!.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        mDialogSearch!!.show(supportFragmentManager, "spec_dialog")
        mDialogSearch!!.setOnSpecChoose(object : SearchDialog.OnSpecChoose {
            override fun onCustomClick() {
                showCustomDialog()
            }

            // The label changes at once, but the spec becomes current only when the request
            // succeeds. Clearing mCustomParams makes the request use the standard spec id.
            override fun onSpecChoose(specChoose: SpecInfo) {
                mSelectedSpecId = specChoose.photo_params!!.spec_id
                mSearchedSpec = specChoose
                tv_selected_spec.text = mSearchedSpec!!.photo_params!!.spec_name
                ProgressDialogUtil.showProgressDialog(this@EditActivity, "正在制作该规格...")
                mCustomParams = null
                mModel.getBeautyResponse(
                    mSelectedSpecId, mKey,
                    mBeautyLevelBean, mListClothes, mCustomParams, 2
                )
            }
        })
    }

    /**
     * Confirming fetches server colors once, gives the custom params the mColors list and derives
     * the millimeter size from the dpi and pixel size. It then requests the result with id -4.
     */
    private fun showCustomDialog() {
        mCustomSpecDialog = CustomSpecDialog.instance()
        mCustomSpecDialog!!.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.dialogStyles
        )
        mCustomSpecDialog!!.setClickListener(object :
            CustomSpecDialog.CustomSpecDialogListener {
            override fun ok(customParams: CustomParams) {
                if (!mHasCustomsColor) {
                    mModel.getBgColor()
                }
                tv_selected_spec.text = "自定义规格"
                mCustomParams = customParams
                mCustomParams!!.background_color = mColors
                mCustomParams!!.mm_size =
                    BitmapHelper.pixelsToMillimeters(customParams.dpi, customParams.custom_size!!)
                mCustomSpecDialog!!.dismiss()
                ProgressDialogUtil.showProgressDialog(this@EditActivity, "正在制作自定义规格...")
                mModel.getBeautyResponse(
                    -4,
                    mKey,
                    mBeautyLevelBean,
                    mListClothes,
                    mCustomParams,
                    0
                )
            }
        })
        mCustomSpecDialog!!.show(
            supportFragmentManager,
            "mCustomSpecDialog"
        )
    }

    /**
     * Builds the EditPreviewActivity intent with shared data and a shared-element transition from
     * iv_photo_trance. It requires mSpecColorBean to hold an entry at mSelectedBackNumber.
     */
    private fun startPreview(
        from: Int,
        position: Int
    ) {
        val trance = ArcMotion()
        trance.minimumHorizontalAngle = 50f
        trance.minimumVerticalAngle = 50f
        val options =
            ActivityOptions.makeSceneTransitionAnimation(
                this@EditActivity,
                iv_photo_trance, "iv_preview"
            )
        val intent =
            Intent(
                this@EditActivity,
                EditPreviewActivity::class.java
            )
        intent.putExtra("flag", from)
        intent.putExtra("position", position)
        intent.putExtra("key", mKey)
        intent.putExtra("beautyBean", mBeautyLevelBean)
        intent.putExtra("specId", mSelectedSpecIdMain)
        intent.putExtra("colorBean", mSpecColorBean[mSelectedBackNumber])
        if (mCustomParams != null) {
            intent.putExtra("customParams", mCustomParams!!)
        }
        // Each flag adds its own extra: the worn clothes key (or "-1"), the full clothes list, or
        // the beauty intermediate data.
        when (from) {
            0 -> {
                intent.putExtra(
                    "selectClothesId",
                    if (mHasClothes) mSelectedClothes!!.clothes_key else "-1"
                )
            }
            1 -> {
                intent.putExtra("clothes", mClothesBean)
            }
            2 -> {
                intent.putExtra("beauty", mCutResponseBean.beauty_intermediate_result)
            }
        }
        // Request code 200 is checked in onActivityResult.
        startActivityForResult(intent, 200, options.toBundle())
    }

    /**
     * Skips the update when the data or the fragment is not ready. The clothes observer and the
     * page-change listener both call it, so whichever comes last fills the fragment.
     */
    private fun upClothes() {
        if (mClothesBean == null) return
        if (!mClothesFragment.hasInit()) return
        mClothesFragment.upDate(mClothesBean!!.data)
    }

    /**
     * A background choice reloads the image from its URL and recolors it with the new index.
     */
    override fun onFragmentInteraction(pos: Int) {
        mSelectedBackNumber = pos
        initImage()
    }

    private val mSpecColorBean = ArrayList<SpecColorBean>()
    /**
     * Hands the current color list to the background fragment. Switching to page 1 and back to 0
     * shows the background page again.
     */
    private fun upDateColor() {
        mBgFragment.upDate(mSpecColorBean)
        vp_content.setCurrentItem(1, false)
        vp_content.setCurrentItem(0, false)
    }

    /**
     * Tab titles in the same order as fragments: background, beauty, clothes.
     */
    private val titles: List<String> by lazy {
        listOf<String>("底色", "美颜", "正装")
    }
    private val fragments = ArrayList<Fragment>()

    /**
     * Back is always consumed here, so the system never finishes the activity on its own.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    /**
     * The home button behaves like back; returning false lets other handlers still see the item.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    /**
     * Result code 201 from the preview switches to the clothes page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == 201) {
            vp_content.currentItem = 2
        }
    }
}
