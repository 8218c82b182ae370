/*
 * Links the home screen's views to five view models: it observes their LiveData results, turns
 * user choices into requests, and passes the chosen spec to other screens as Intent extras. The
 * spec choice is held in mCustomParams, mSpec and MainViewModel's selectedSpec, and specExtras
 * reads all three. Album uploads show a progress dialog that the result observers dismiss. The
 * background change runs as a chain: upload, change, make the photo, then payment.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.Intent
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProviders
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.BuildConfig
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.SpecInfo
import com.cymezo.idPhotoVerify.util.BitmapHelper
import com.cymezo.idPhotoVerify.util.GlideImageLoaderBanner
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.util.WebPageNavigator
import com.cymezo.idPhotoVerify.view.dialog.AlbumDialog
import com.cymezo.idPhotoVerify.view.dialog.CustomSpecDialog
import com.cymezo.idPhotoVerify.view.dialog.MyDialog
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.view.dialog.SearchDialog
import com.cymezo.idPhotoVerify.viewmodel.ChangeBgViewModel
import com.cymezo.idPhotoVerify.viewmodel.CropViewModel
import com.cymezo.idPhotoVerify.viewmodel.MainViewModel
import com.cymezo.idPhotoVerify.viewmodel.SettingViewModel
import com.cymezo.idPhotoVerify.viewmodel.SpecDetailViewModel
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The home screen: the spec catalogue by group from the local database, the selected spec, the
 * banner, and the entries to the app's menus: the spec search, the camera, the album (photo,
 * change background, crop) and the shooting guide.
 */
class MainActivity : BaseActivity() {
    // Each view model is created on first access and scoped to this activity, so it keeps its
    // LiveData across a configuration change.
    private val mModel by lazy { ViewModelProviders.of(this, ViewModelFactories.mainViewModelFactory()).get(MainViewModel::class.java) }
    private val mSettingModel by lazy { ViewModelProviders.of(this, ViewModelFactories.settingViewModelFactory()).get(SettingViewModel::class.java) }
    private val mChangeBgModel by lazy { ViewModelProviders.of(this, ViewModelFactories.changeBgViewModelFactory()).get(ChangeBgViewModel::class.java) }
    private val mCropModel by lazy { ViewModelProviders.of(this, ViewModelFactories.cropViewModelFactory()).get(CropViewModel::class.java) }
    private val mSpecDetailModel by lazy { ViewModelProviders.of(this, ViewModelFactories.specDetailViewModelFactory()).get(SpecDetailViewModel::class.java) }
    // Holds a spec's full details from the search dialog or the detail lookup; specExtras passes
    // them on only while their id matches the selected spec.
    private var mSpec: SpecInfo? = null
    // When non-null, the custom spec takes the place of the selected one; choosing a catalogue or
    // search spec clears it.
    private var mCustomParams: CustomParams? = null

    override fun getView(): Int {
        return R.layout.activity_main
    }

    override fun initUI() {
        tl_group.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab's title is the group name used to request that group's specs.
                mModel.requestGroupSpecs(tab.text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        mModel.groupNames.observe(this) { names ->
            tl_group.removeAllTabs()
            // Adding the first tab to the emptied TabLayout selects it, which loads that group's
            // specs through the listener above.
            names.forEach { tl_group.addTab(tl_group.newTab().setText(it)) }
        }
        mModel.specsInfo.observe(this) { specs ->
            lv_specs.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, specs.map { it.specName })
            // The click listener captures this list, so position indexes the specs that the
            // adapter shows. The click also starts the detail lookup that fills mSpec.
            lv_specs.setOnItemClickListener { _, _, position, _ ->
                mModel.selectSpec(specs[position].specId)
                mSpecDetailModel.searchSpecId(specs[position].specId)
                mCustomParams = null
            }
        }
        mModel.selectedSpec.observe(this) {
            tv_selected_spec.text = it.firstOrNull()?.specName
        }
        mModel.adverBean.observe(this) { adver ->
            val banners = adver.result ?: listOf()
            // A missing result gives an empty banner. A tap opens the banner's link only when it
            // has one.
            banner.setImages(banners.map { it.image_url }).setImageLoader(GlideImageLoaderBanner(R.mipmap.logo))
                    .setOnBannerListener { banners[it].link_url?.let { url -> WebPageNavigator.openWebPage(url, this) } }
                    .start()
        }
        mModel.requestCatalogue()
        mModel.requestBanner()
        mModel.requestAppSwitch()
    }

    override fun initEvent() {
        tv_my.setOnClickListener {
            MyDialog.instance.show(supportFragmentManager, "myDialog")
        }
        // The dialog is a shared instance, so each new activity installs its own listener;
        // printOrder does nothing here.
        MyDialog.instance.setOnMyDialogListener(object : MyDialog.MyDialogListener {
            override fun order() {
                startActivity(Intent(this@MainActivity, EleOrderActivity::class.java))
            }

            override fun printOrder() {
            }

            override fun service() {
                startActivity(Intent(this@MainActivity, CustomerServiceActivity::class.java))
            }

            override fun setting() {
                mSettingModel.getVer()
            }
        })
        mSettingModel.versionBean.observe(this) {
            // A failed check shows its error text, a higher version code announces the new version
            // name, and any other result says the app is already current.
            Logger.showCustomToast(when {
                it.code != 200 -> it.error ?: ""
                it.version_code > BuildConfig.VERSION_CODE -> "发现新版本 ${it.version_name}"
                else -> "已是最新版本"
            })
        }
        // Only a successful lookup replaces mSpec; after a failed one, the old value stays and
        // specExtras filters it out by id.
        mSpecDetailModel.searchSpecIdBean.observe(this) { if (it.code == 200) mSpec = it.result }
        tv_search.setOnClickListener {
            SearchDialog.instance().apply { show(supportFragmentManager, "spec_dialog") }.setOnSpecChoose(object : SearchDialog.OnSpecChoose {
                override fun onSpecChoose(specInfo: SpecInfo) {
                    mSpec = specInfo
                    mCustomParams = null
                    // mSpec is set directly here, so it is ready for specExtras once the selected
                    // id matches it.
                    mModel.selectSpec(specInfo.photo_params!!.spec_id)
                }

                override fun onCustomClick() {
                    CustomSpecDialog.instance().apply { show(supportFragmentManager, "mCustomSpecDialog") }.setClickListener(object : CustomSpecDialog.CustomSpecDialogListener {
                        override fun ok(customParams: CustomParams) {
                            mCustomParams = customParams
                            // mm_size is worked out from the custom pixel size and dpi, and the
                            // label names the custom spec instead of a catalogue spec.
                            customParams.mm_size = BitmapHelper.pixelsToMillimeters(customParams.dpi, customParams.custom_size!!)
                            tv_selected_spec.text = "自定义规格"
                        }
                    })
                }
            })
        }
        tv_camera.setOnClickListener { startActivity(Intent(this, NewCameraActivity::class.java).putExtras(specExtras())) }
        // The body mode starts the camera with only the body flag and no spec extras.
        tv_body.setOnClickListener { startActivity(Intent(this, NewCameraActivity::class.java).putExtra("body", true)) }
        tv_guide.setOnClickListener { startActivity(Intent(this, PhotographActivity::class.java)) }
        // A finished upload-and-cut opens the editor with the model's key and the current spec
        // extras.
        mModel.cutResponseBean.observe(this) { NewCameraActivity.openEditor(this, it, mModel.mKey, specExtras()) }
        tv_album.setOnClickListener {
            AlbumDialog.instance.show(supportFragmentManager, "albumDialog")
            // The listener is set again on each tap, so its callbacks act on this activity.
            AlbumDialog.instance.setOnAlbumDialogListener(object : AlbumDialog.AlbumDialogListener {
                override fun up() = pickPhoto {
                    ProgressDialogUtil.showProgressDialog(this@MainActivity)
                    // The spec id is read back from specExtras, so a custom spec sends -4 together
                    // with its params.
                    mModel.upAndCut(it, specExtras().getIntExtra("specId", 0), mCustomParams)
                }

                override fun changeBg() = pickPhoto {
                    ProgressDialogUtil.showProgressDialog(this@MainActivity)
                    mChangeBgModel.upChangeBg(it)
                }

                override fun crop() = pickPhoto {
                    ProgressDialogUtil.showProgressDialog(this@MainActivity)
                    mCropModel.upCrop(it)
                }
            })
        }
        // Only a non-empty crop key opens the order, and openCropOrder closes the progress dialog.
        mCropModel.upResponse.observe(this) { if (it.isNotEmpty()) openCropOrder(it) }
        // Each step of the background change starts the next one: a successful upload requests the
        // change, and the change's key is then used to make the photo.
        mChangeBgModel.upResponse.observe(this) { if (it) mChangeBgModel.changBg() }
        mChangeBgModel.changeBG.observe(this) {
            if (it.code == 200) {
                // Passes the change's key together with the key the model kept from the upload.
                mChangeBgModel.makeChangBgPhoto(true, it.key!!, mChangeBgModel.mKey, false)
            } else {
                ProgressDialogUtil.dismiss()
                Logger.showCustomToast(it.error ?: "制作失败，请重试！")
            }
        }
        // The chain always ends here by closing the progress dialog. A finished photo opens
        // payment with its serial number and the configured price.
        mChangeBgModel.makeChangBgPhoto.observe(this) {
            ProgressDialogUtil.dismiss()
            if (it.code != 200 || it.result == null) {
                Logger.showCustomToast(it.error ?: "制作失败，请重试！")
                return@observe
            }
            startActivity(Intent(this, PaymentActivity::class.java).putExtra("fromWhere", "Replace")
                    .putExtra("serialNumber", it.result!!.serial_number).putExtra("fee", AppConfig.instance.price))
        }
    }

    /** The payment screen's crop order of the photo [key] in the custom or selected spec's pixel size, file sizes and dpi. */
    private fun openCropOrder(key: String) {
        ProgressDialogUtil.dismiss()
        val spec = mModel.selectedSpec.value?.firstOrNull()
        // Custom values are used when present. With neither a custom size nor a selected spec, the
        // user is asked to choose a spec first.
        val size = mCustomParams?.custom_size ?: spec?.pxSize
        if (size == null) {
            Logger.showCustomToast("请先选择规格")
            return
        }
        // Custom file sizes are text, so ["20", "x"] becomes [20, 0] and gives minsize 20 and
        // maxsize 0; missing entries also give 0.
        val fileSize = mCustomParams?.file_size?.map { it.toIntOrNull() ?: 0 } ?: spec?.fileSize.orEmpty()
        startActivity(Intent(this, PaymentActivity::class.java).putExtra("fromWhere", "Crop").putExtra("key", key)
                .putExtra("width", size[0]).putExtra("height", size[1])
                .putExtra("minsize", fileSize.getOrElse(0) { 0 }).putExtra("maxsize", fileSize.getOrElse(1) { 0 })
                .putExtra("dpi", mCustomParams?.dpi ?: spec!!.ppi))
    }

    /** The album's photo, as JPEG bytes, to [upload]. */
    private fun pickPhoto(upload: (ByteArray) -> Unit) = BitmapHelper.openPhotoPicker(this, object : SelectCallback {
        override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
            // When no bitmap can be loaded, nothing is uploaded. The progress dialog is shown only
            // inside the upload callbacks, so none is left open.
            BitmapHelper.loadBitmapFromPhoto(photos)?.let { upload(BitmapHelper.toJpegBytes(it)) }
        }
    })

    /** The chosen spec as the camera and the editor read it: the custom spec (-4) or the selected one. */
    private fun specExtras(): Intent {
        // The id is 0 when no spec is selected.
        val specId = mModel.selectedSpec.value?.firstOrNull()?.specId ?: 0
        // -4 marks the custom spec for the camera and the editor. The stored spec goes along only
        // when there is no custom spec and its id matches the selection: with spec 12 selected and
        // mSpec holding spec 7, the extra is null.
        return Intent().putExtra("specId", if (mCustomParams != null) -4 else specId).putExtra("customParams", mCustomParams)
                .putExtra("spec", mSpec?.takeIf { mCustomParams == null && it.photo_params!!.spec_id == specId })
    }
}
