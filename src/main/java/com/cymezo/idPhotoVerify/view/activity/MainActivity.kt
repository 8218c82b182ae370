package com.cymezo.idPhotoVerify.view.activity

import android.content.Intent
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProviders
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.GlideImageLoaderBanner
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.util.WebPageNavigator
import com.cymezo.idPhotoVerify.view.dialog.MyDialog
import com.cymezo.idPhotoVerify.viewmodel.MainViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The home screen: the spec catalogue by group from the local database, the selected spec, the
 * banner, and the entries to the app's menus.
 */
class MainActivity : BaseActivity() {
    private val mModel by lazy { ViewModelProviders.of(this, ViewModelFactories.mainViewModelFactory()).get(MainViewModel::class.java) }

    override fun getView(): Int {
        return R.layout.activity_main
    }

    override fun initUI() {
        tl_group.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mModel.requestGroupSpecs(tab.text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        mModel.groupNames.observe(this) { names ->
            tl_group.removeAllTabs()
            names.forEach { tl_group.addTab(tl_group.newTab().setText(it)) }
        }
        mModel.specsInfo.observe(this) { specs ->
            lv_specs.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, specs.map { it.specName })
            lv_specs.setOnItemClickListener { _, _, position, _ -> mModel.selectSpec(specs[position].specId) }
        }
        mModel.selectedSpec.observe(this) {
            tv_selected_spec.text = it.firstOrNull()?.specName
        }
        mModel.adverBean.observe(this) { adver ->
            val banners = adver.result ?: listOf()
            banner.setImages(banners.map { it.image_url }).setImageLoader(GlideImageLoaderBanner(R.mipmap.logo))
                    .setOnBannerListener { banners[it].link_url?.let { url -> WebPageNavigator.openWebPage(url, this) } }
                    .start()
        }
        mModel.requestCatalogue()
        mModel.requestBanner()
    }

    override fun initEvent() {
        tv_my.setOnClickListener {
            MyDialog.instance.show(supportFragmentManager, "myDialog")
        }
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
            }
        })
    }
}
