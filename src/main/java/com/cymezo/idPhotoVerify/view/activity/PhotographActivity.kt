/*
 * Shows the shooting-steps page from the configured URL in a WebView and reports page and retake
 * clicks to the analytics agent. It also offers sharing through a dialog whose friend and moments
 * callbacks share from this activity and then dismiss it.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.util.ShareUtil
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_photograph.*

class PhotographActivity : BaseActivity() {

    private val shareDialog: ShareDialog by lazy {
        ShareDialog.instance
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // URLUtil.isNetworkUrl is true for http and https links. Returning false lets the
            // WebView load those itself, while any other URL is passed to loadUrl and reported as
            // handled.
            return if (URLUtil.isNetworkUrl(url)) {
                false
            } else {
                view.loadUrl(url)
                true
            }
        }
    }

    override fun getView() = run {
        // The page event is logged each time getView is called, before the layout id is returned.
        MobclickAgent.onEvent(this, CountClick.PhotographPage.key)
        R.layout.activity_photograph
    }

    override fun initEvent() {
        iv_share.setOnClickListener {
            shareDialog.show(supportFragmentManager, "shareDialog")
        }
        // The listener is set once here and serves every later showing of the dialog.
        shareDialog.setClickListener(object : ShareDialog.ShareDialogListener {
            override fun friend() {
                ShareUtil.shareFriend(this@PhotographActivity)
                shareDialog.dismissDialog()
            }

            override fun moments() {
                ShareUtil.shareMoments(this@PhotographActivity)
                shareDialog.dismissDialog()
            }
        })
        tv_retake.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.PhotographPageRetake.key)
            finish()
            // This is called right after finish so the given animations apply to this activity's
            // exit.
            overridePendingTransition(R.anim.enter, R.anim.edit)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initUI() {
        // Wide viewport with overview mode zooms the page out to its full width.
        with(wv_photograph.settings) {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // The client is attached before loadUrl, so URLs the first page leads to pass through it.
        wv_photograph.webViewClient = webViewClient
        wv_photograph.loadUrl(AppConfig.instance.shootingStepsUrl)
    }
}
