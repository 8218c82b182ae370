/*
 * Hosts a web page in a WebView and serves as its bridge to native payment and print services.
 * initUI reads the launch extras, registers a local receiver for WeChat results, configures the
 * WebView and loads the page, whose script then calls the methods exposed under the name
 * "payment". Alipay and WeChat payments both end in onAliResult, which posts a payResult message
 * back to the page through __onAppMessage. requestImage sends a platform request through
 * PrintViewModel, and the observer set in initEvent pushes the reply's image key to the page as an
 * uploadImage message. The receiver registered in initUI is unregistered in onDestroy.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.PlatformRequestBean
import com.cymezo.idPhotoVerify.model.PrintImageBean
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.viewmodel.PrintViewModel
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_payrule.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

@SuppressLint("Registered")
class ComposingWebPageActivity:BaseActivity() {

    /**
     * URL actually loaded; its host is the one shouldOverrideUrlLoading compares against, so it
     * must be set before the first navigation.
     */
    private var webUrl: String? = null

    /**
     * Kept so onDestroy can unregister the same instance that initUI registered.
     */
    private var wechatPayReceiver: ComposingWebPageActivity.WechatPayReceiver? = null

    /**
     * Drives the progress bar: it is hidden once progress reaches 100 and otherwise shows the
     * current percentage; onPageStarted makes it visible again for each new load.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Logger.logDebug("progress: $newProgress")
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.pb_webView_progress).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.pb_webView_progress).progress = newProgress
            }
        }
    }
    /**
     * Launch extra copied into every platform request; it is 0 when the intent lacks back_number.
     */
    private var backNumber: Int = 0
    /**
     * Used only by the two-argument requestImage; the JSON variant takes the serial number from
     * the page instead.
     */
    private var serialNumber: String? = null

    /**
     * Stays true when the launch intent has no is_fair extra; sent with every platform request.
     */
    private var isFair = true
    /**
     * Suffix appended to the WebView's default user agent. initUI overwrites it from the UserAgent
     * extra before initWebView reads it, and throws if that extra is absent.
     */
    private var mUserAgentString = " app/photoApp"

    /**
     * Created on first use; the observer in initEvent and both requestImage variants share this
     * one PrintViewModel.
     */
    private val mModel by lazy {
        ViewModelProviders.of(
            this,
            ViewModelFactories.printViewModelFactory()
        ).get(PrintViewModel::class.java)
    }

    /**
     * Must run before loadWebView. It enables JavaScript and DOM storage, appends mUserAgentString
     * to the default user agent, and installs the two clients and the "payment" bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.pay_rule_web_view).settings
        webSettings.setJavaScriptEnabled(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        val userAgentString = webSettings.userAgentString + mUserAgentString
        webSettings.userAgentString = userAgentString
        webSettings.domStorageEnabled = true
        // On Lollipop and later, compatibility mode lets an HTTPS page load some HTTP content
        // instead of blocking all mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.pay_rule_web_view).webChromeClient = webChromeClient
        // Exposes this activity to page script as window.payment. Only methods marked
        // @JavascriptInterface can be called, and they run on a WebView background thread, which
        // is why they switch to the UI thread for view work.
        findViewById<WebView>(R.id.pay_rule_web_view).addJavascriptInterface(this, "payment")
    }


    private fun loadWebView(url: String) {
        findViewById<WebView>(R.id.pay_rule_web_view).loadUrl(url)
    }


    override fun getView(): Int {
        return R.layout.activity_payrule
    }

    /**
     * Handles each platform reply. The progress dialog that requestImage showed is always
     * dismissed, but image_key is forwarded to the page only when code is 200; any other code ends
     * silently.
     */
    override fun initEvent() {
        mModel.printPlatform.observe(this, Observer {
            this@ComposingWebPageActivity.runOnUiThread {
                ProgressDialogUtil.dismiss()
            }
            if (it.code == 200) {
                uploadImage(it.image_key!!)
            }
        })
    }

    private fun onPayError(errorStr: String) {
        Logger.showCustomToast(errorStr)
    }

    /**
     * Order matters: the extras are read before initWebView, which needs mUserAgentString. A
     * missing or empty url extra falls back to the default page.
     */
    override fun initUI() {
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this@ComposingWebPageActivity).registerReceiver(
            wechatPayReceiver!!,
            IntentFilter("wechat_payment_action")
        )
        val url = intent.getStringExtra("url")
        Logger.logError("sfy::url::$url")
        serialNumber = intent.getStringExtra("serial_number")
        backNumber = intent.getIntExtra("back_number", 0)
        isFair = intent.getBooleanExtra("is_fair", true)
        mUserAgentString = intent.getStringExtra("UserAgent")!!
        webUrl = if (TextUtils.isEmpty(url)) {
            "https://www.payment-site.example/payrule"
        } else {
            url
        }
        initWebView()
        loadWebView(webUrl!!)
    }

    /**
     * Calls the page's __onAppMessage with the key inside a quoted string literal; for example,
     * key abc gives {type:'uploadImage',value:'abc'}.
     */
    private fun uploadImage(imageKey: String) {
        this@ComposingWebPageActivity.runOnUiThread {
            findViewById<WebView>(R.id.pay_rule_web_view).loadUrl("javascript:__onAppMessage({type:'uploadImage'," + "value:'" + imageKey + "'" + "})")
        }
    }


    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.pb_webView_progress).visibility = View.VISIBLE
        }

        // Shows the finished page's document title in the title view.
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            this@ComposingWebPageActivity.findViewById<TextView>(R.id.pay_rule_title)
                .text = view.title
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean { //使用WebView加载显示url
            if (URLUtil.isNetworkUrl(url)) {
                // Only the composing page's own site loads here, where its script reaches the
                // "payment" bridge; a page of another site opens in the browser.
                if (Uri.parse(url).host == Uri.parse(webUrl).host) {
                    return false
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
                return true
            }
            if (url.startsWith(WebView.SCHEME_TEL)) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                view.loadUrl(url)
            }
            return true
        }
    }

    /**
     * Called by page script with an Alipay order string. payV2 blocks, so it runs on the io
     * scheduler. Only a resultStatus of "9000" counts as success; any other value, or a missing
     * key, is reported as failure. onAliResult switches to the UI thread itself. If payV2 throws,
     * onError shows a toast and the page receives no payResult.
     */
    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        Observable.just(orderStr)
            .flatMap {
                val aliPay = PayTask(this@ComposingWebPageActivity)
                val data = aliPay.payV2(it, true)
                return@flatMap Observable.just(data)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : io.reactivex.Observer<Map<String, String>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Map<String, String>) {
                    val status = t["resultStatus"]
                    val isSuccess = "9000" == status

                    if (isSuccess) {
                        this@ComposingWebPageActivity.onAliResult(true)
                    } else {
                        this@ComposingWebPageActivity.onAliResult(false)
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.logError("sfy:::$e")
                    this@ComposingWebPageActivity.onPayError("支付宝支付回调异常~~")
                }
            })
    }


    /**
     * Builds a PayReq from the fields the page supplies plus a fixed app id and package value,
     * then hands it to WeChat. The outcome does not come back here; it arrives only through
     * WechatPayReceiver, which listens for the wechat_payment_action broadcast.
     */
    @JavascriptInterface
    fun askWechatRequest(
        noncestr: String, partnerid: String,
        prepayid: String, timestamp: String, sign: String
    ) {

        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.registerApp("YOUR_WECHAT_APP_ID")
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.nonceStr = noncestr
        req.packageValue = "Sign=WXPay"
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.timeStamp = timestamp
        req.sign = sign
        api.sendReq(req)
    }

    /**
     * Maps the code extra to a payResult through the same onAliResult path as Alipay. Only ERR_OK
     * reports success; a cancel, any other error, or a missing code (read as 100) all report
     * failure.
     */
    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.logDebug("onReceive")
            when (intent.getIntExtra("code", 100)) {
                BaseResp.ErrCode.ERR_USER_CANCEL ->
                    this@ComposingWebPageActivity.onAliResult(false)
                BaseResp.ErrCode.ERR_OK ->
                    this@ComposingWebPageActivity.onAliResult(true)
                else ->
                    this@ComposingWebPageActivity.onAliResult(false)
            }
        }
    }

    /**
     * JSON variant: the serial number, name, phone and print number come from the page's
     * PrintImageBean, while backNumber and isFair come from the launch intent. The dialog shown
     * here is dismissed by the initEvent observer when the reply arrives.
     */
    @JavascriptInterface
    fun requestImage(jsonString: String) {
        val printImageBean = Gson().fromJson(jsonString, PrintImageBean::class.java)
        this.runOnUiThread {
            ProgressDialogUtil.showProgressDialog(this@ComposingWebPageActivity)
        }
        val platformRequestBean = PlatformRequestBean()
        platformRequestBean.serial_number = printImageBean.serialNumber
        platformRequestBean.back_number = backNumber
        platformRequestBean.is_fair = isFair
        platformRequestBean.consignee_name = printImageBean.name
        platformRequestBean.consignee_phone = printImageBean.phone
        platformRequestBean.print_number = printImageBean.printNumber
        val json = Gson().toJson(platformRequestBean)
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mModel.platform(requestBody)
    }

    /**
     * Two-argument variant: it uses the serialNumber from the launch intent and leaves
     * print_number unset.
     */
    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        this.runOnUiThread {
            ProgressDialogUtil.showProgressDialog(this@ComposingWebPageActivity)
        }
        val platformRequestBean = PlatformRequestBean()
        platformRequestBean.serial_number = serialNumber
        platformRequestBean.back_number = backNumber
        platformRequestBean.is_fair = isFair
        platformRequestBean.consignee_name = name
        platformRequestBean.consignee_phone = phone
        val json = Gson().toJson(platformRequestBean)
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mModel.platform(requestBody)
    }


    /**
     * Bridge calls arrive off the UI thread, so the ActivityStack navigation is posted to it.
     */
    @JavascriptInterface
    fun resetAppRoute() {
        this.runOnUiThread { ActivityStack.resetMainTabActivity2Home() }
    }

    @JavascriptInterface
    fun moreOrder() {
        this.runOnUiThread { ActivityStack.finishOthers() }
    }


    /**
     * Shared result sink for both payment paths. The boolean is inserted unquoted, giving for
     * example __onAppMessage({type:'payResult',value:true}).
     */
    fun onAliResult(success: Boolean) {
        this.runOnUiThread { findViewById<WebView>(R.id.pay_rule_web_view).loadUrl("javascript:__onAppMessage({type:'payResult'," + "value:" + success + "" + "})") }
    }

    /**
     * The up button steps back through WebView history and finishes the activity only when there
     * is none; nothing happens if toolbar is null. It always returns false, so the event is never
     * marked as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home ->
                if (toolbar != null) {
                    if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
                        findViewById<WebView>(R.id.pay_rule_web_view).goBack()
                    } else finish()
                }
            else -> {
            }
        }
        return false
    }


    /**
     * Back key behaves like the up button: it goes back through page history first, then falls
     * back to the default finish.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
            findViewById<WebView>(R.id.pay_rule_web_view).goBack()
        } else super.onBackPressed()
    }

    /**
     * Unregisters and clears the receiver so no WeChat broadcast reaches a destroyed activity; the
     * null check makes a repeated call do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this@ComposingWebPageActivity)
                .unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

}
