/*
 * Shows a web page in a WebView and keeps a progress bar and a header title in step with it. The
 * address comes from the launching intent's "url" extra, with a fixed address used when that extra
 * is missing or empty. initUI sets up the view's settings and attaches both clients before the
 * first load, so that load already drives the bar and the title. The chrome client moves the bar,
 * and the view client shows the bar, sets the title and routes link clicks. Back presses walk the
 * page history before they close the activity.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.util.Logger
import kotlinx.android.synthetic.main.activity_payrule.*

class WebPageActivity : BaseActivity() {

    // Set in initUI to the chosen address before loadWebView runs, which is why the non-null
    // assertion there holds.
    private var webUrl: String? = null

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Logger.logDebug("progress: $newProgress")
            // At 100 the bar is hidden, not filled; the next page's start shows it again.
            if (newProgress == 100) {
                pb_webView_progress.visibility = View.GONE
            } else {
                pb_webView_progress.progress = newProgress
            }
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pb_webView_progress.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // If the page's title is the same as its URL, the header shows a fixed text instead,
            // so it never shows a bare address.
            if (view.title != url) {
                pay_rule_title.text = view.title
            } else {
                pay_rule_title.text = "最美证件照专业版"
            }
            Logger.logDebug("view.title:" + view.title)
        }

        // Web links load in the view itself; tel: links open the dialer, other schemes are loaded directly
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                return false
            }
            if (url.startsWith(WebView.SCHEME_TEL)) {
                val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse(url))
                // When no app can handle the dial intent, nothing opens, but the method still
                // returns true, so the view never tries to load a tel: link itself.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                view.loadUrl(url)
            }
            return true
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings = pay_rule_web_view.settings
        // JavaScript is on, but file access is off, including access from file URLs to other files
        // or to any origin.
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        // With a wide viewport and overview mode, the page is laid out at its own viewport width
        // and zoomed out to fit the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        pay_rule_web_view.webViewClient = webViewClient
        pay_rule_web_view.webChromeClient = webChromeClient
    }

    private fun loadWebView(url: String) {
        pay_rule_web_view.loadUrl(url)
    }


    override fun initEvent() {
    }

    override fun initUI() {
        val url = intent.getStringExtra("url")
        // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
        // fall back to the default address.
        webUrl = if (TextUtils.isEmpty(url)) {
            "http://www.app-rules.example/payrule"
        } else {
            url
        }
        initWebView()
        loadWebView(webUrl!!)
    }

    override fun onBackPressed() {
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getView(): Int {
        return R.layout.activity_payrule
    }
}
