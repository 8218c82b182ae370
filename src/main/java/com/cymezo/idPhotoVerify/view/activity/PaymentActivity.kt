/*
 * Runs the payment page for a photo order: it reads order or crop parameters from the launching
 * Intent, creates the order when none exists, fetches Alipay or WeChat pay parameters through
 * PayViewModel, launches the chosen SDK, and checks the paid state with the server before opening
 * the order detail. Each step sends a request on mModel, and the next step is taken in one of the
 * LiveData observers registered in initModelObserve. Mutable fields such as orderId,
 * confirmationStatus, textChange, aliSelected, count and currentLongTime carry state between those
 * callbacks. Alipay results return through an Rx pipeline, WeChat results through a local
 * broadcast.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alipay.sdk.app.PayTask
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.WechatPayBean
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.PayAppChecker
import com.cymezo.idPhotoVerify.util.TextTransformation
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.cymezo.idPhotoVerify.viewmodel.PayViewModel
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer as RxObserver
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_payment.*

import java.util.Locale

/**
 * 支付页面，拥有多个入口。
 */
class PaymentActivity : BaseActivity() {
    /**
     * Held so onDestroy can unregister exactly the receiver registered in initEvent; it is null
     * before initEvent and after onDestroy.
     */
    private var wechatPayReceiver: WechatPayReceiver? = null

    private var fromWhere: String? = null
    /**
     * Price in hundredths from the Intent; showPrice splits it, so 1999 shows as 19 and .99.
     */
    private var fee: Int = 0
    /**
     * The crop parameters below are filled in initFrom only when fromWhere is "Crop", and are
     * passed unchanged to mModel.crop.
     */
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    private var targetMinSize: Int = 0
    private var targetMaxSize: Int = 0
    private var dpi: Int = 0
    private var key: String = ""

    /**
     * Set once the pay button is tapped; from then on Back or Home opens the order list instead of
     * just closing the page.
     */
    private var isPay = false
    /**
     * May come from the Intent or be set later by the confirm-order or crop replies; every
     * payment, pay-parameter and detail call dereferences it with !!, so it must be set before
     * those run.
     */
    private var orderId: String? = null
    private var serialNumber: String? = null
    private var changeClothes: Boolean = false
    /**
     * Once true, generateOrders skips order creation and goes straight to payment(); nothing in
     * this class sets it back to false.
     */
    private var confirmationStatus = false
    private var noNeedToPay: Boolean = false
    /**
     * Mirrors whether the discount field is non-empty, via the TextWatcher; displayContinueToPay
     * clears it so the next tap pays the order just created.
     */
    private var textChange = false

    private val mModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.payViewModelFactory()).get(PayViewModel::class.java)
    }

    /**
     * 请求支付宝支付所需的订单信息
     */
    private fun aliPay() {
        // orderId must be set; the reply arrives in the aliPayBean observer.
        mModel.aliPayEle(orderId!!)
    }

    /**
     * 这里封装了一个方法用于请求aliApi联网接着使用RxJava2的包装返回Map方便接下来的业务逻辑处理
     */

    private fun askAliPayRequest(orderStr: String) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on the io scheduler; with no
        // observeOn, onNext and onError also run there, which is why onPayError posts its toast to
        // the UI thread.
        Observable.just(orderStr).flatMap(object : Function<String, ObservableSource<Map<String, String>>> {
            @Throws(Exception::class)
            override fun apply(s: String): Observable<Map<String, String>> {
                val alipay = PayTask(this@PaymentActivity)
                return Observable.just(alipay.payV2(s, true))
            }
        }).subscribeOn(Schedulers.io()).subscribe(object : RxObserver<Map<String, String>> {
            override fun onNext(map: Map<String, String>) {
                // Only a resultStatus of "9000" is treated as paid and leads to the server-side
                // confirmation; any other status, or a missing one, is reported as unpaid.
                val result = ("9000" == map["resultStatus"])
                if (result) {
                    confirmOrder()
                } else {
                    onPayError("未支付")
                }
            }

            override fun onError(e: Throwable) {
                onPayError("支付宝支付异常~")
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onComplete() {

            }

        })
    }

    /**
     * Time of the last payment launch from the order-state observer, used to drop unpaid replies
     * that arrive within 2000 ms of it.
     */
    private var currentLongTime = 0L

    /**
     * 使用服务端返回的预支付参数拉起微信支付
     */

    private fun askForWeChatRequest(payString: WechatPayBean.Result) {
        Logger.logError("dbg::WechatPayBean")

        val msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        msgApi.registerApp("YOUR_WECHAT_APP_ID")
        // Apart from appId and the fixed packageValue, every field, including the signature, is
        // copied from the server's prepay result, so the client signs nothing itself.
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.nonceStr = payString.noncestr
        request.packageValue = "Sign=WXPay"
        request.partnerId = payString.partnerid
        request.prepayId = payString.prepayid
        request.timeStamp = payString.timestamp

        request.sign = payString.sign
        // The outcome is not returned here; it arrives later as a local broadcast handled by
        // WechatPayReceiver.
        msgApi.sendReq(request)
        dismissProgressDialog()
    }

    /**
     * 支付完成后再次确认订单的支付状态
     */

    private fun confirmOrder() {
        // With no order there is nothing to query, so the page only swaps the pay button for the
        // see-detail button.
        if (orderId == null) {
            payDown()
        } else {
            // 请求支付状态
            mModel.orderStateEle(orderId!!, 1)
        }
    }

    private fun dismissProgressDialog() = ProgressDialogUtil.dismiss()

    private fun displayAliPay() {
        pay_checkbox_alipay.setBackgroundResource(R.mipmap.choiced_icon)
        pay_checkbox_wechat.setBackgroundResource(R.mipmap.choicenormal_icon)
    }

    /**
     * 界面层的显示与隐藏
     */
    private fun displayContinueToPay(actualPaidPrice: Int, preferentialPrice: Int) {
        // Clearing textChange means the next tap of the pay button goes through generateOrders
        // straight to payment(), because orderId is set by now.
        textChange = false
        btn_payment_pay.text = "继续支付"
        payment_discount_edit_view.visibility = View.GONE
        payment_discount_layout.visibility = View.VISIBLE
        payment_should_pay_layout.visibility = View.VISIBLE

        // Amounts are in hundredths: a preferentialPrice of 1250 shows as "12." and "50".
        payment_discount_root_word.text = String.format(Locale.getDefault(), "%d.", preferentialPrice / 100)
        val word = preferentialPrice % 100
        payment_discount_suffix.text = String.format(Locale.getDefault(), "%02d", word)

        // A negative actualPaidPrice is clamped, so -30 shows as "0." and "00".
        val realPay = if ((actualPaidPrice) > 0) actualPaidPrice else 0
        // eg. 实付金额：￥ XX . (X)(X)
        payment_should_pay_root_word.text = String.format(Locale.getDefault(), "%d.", realPay / 100)
        payment_should_pay_suffix.text = String.format(Locale.CHINA, "%02d", realPay % 100)
        // The full-price text is reset to black alongside the discount breakdown.
        payment_root_word.setTextColor(Color.BLACK)
        payment_suffix.setTextColor(Color.BLACK)
    }

    private fun displayWechat() {
        pay_checkbox_alipay.setBackgroundResource(R.mipmap.choicenormal_icon)
        pay_checkbox_wechat.setBackgroundResource(R.mipmap.choiced_icon)
    }

    /**
     *  封装订单的生成流程
     */

    private fun generateOrders() {
        MobclickAgent.onEvent(this, CountClick.PayPagePay.key)

        // A "Local" source or an existing orderId marks the order as already created; the flag
        // then stays set for later taps.
        if ("Local" == fromWhere || orderId != null) {
            confirmationStatus = true
        }
        if (confirmationStatus) {
            payment()
        } else {
            // 另外裁剪页面的生成订单支付逻辑
            if ("Crop" == fromWhere) {
                setProgressDialogText("正在生成裁剪订单")
                // The new order id comes back in the cropBean observer, which then calls
                // payment().
                mModel.crop(targetWidth, targetHeight, targetMinSize, targetMaxSize, dpi, key)
            } else {
                // The discount text is sent only when the field is non-empty; otherwise an empty
                // string goes to the server.
                val discountText = if (textIsChange()) getDiscountText() else ""
                // Reached only while orderId is null; for non-Crop sources initFrom has already
                // closed the page unless serialNumber was supplied, so the !! holds here. The
                // reply returns through confirmElectronicOrderBean.
                mModel.confirmEleOrder(serialNumber!!, isOn, backNumber, discountText, changeClothes)
            }
        }
    }

    private fun getDiscountText(): String {
        return payment_discount_edit_view.text.toString()
    }

    private fun hideIfFromContinuePage() {
        // Called from onStart, so the discount section is hidden every time the page starts,
        // whatever the source.
        payment_discount_root_layout.visibility = View.GONE
    }

    private fun hideSoftKeyPad(v: View) {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun ifFromOtherPage() {
        hideIfFromContinuePage()
    }

    /**
     * 根据来源页面初始化订单与价格信息
     */
    private fun initFrom() {
        // Every extra is read with a default except key for the Crop source, which must be present
        // or its !! throws.
        fromWhere = intent.getStringExtra("fromWhere")
        fee = intent.getIntExtra("fee", 0)
        orderId = intent.getStringExtra("orderId")
        serialNumber = intent.getStringExtra("serialNumber")
        changeClothes = intent.getBooleanExtra("clothes", false)

        backNumber = intent.getIntExtra("backNumber", 0)
        specId = intent.getIntExtra("specId", 0)
        isOn = intent.getBooleanExtra("isOn", true)

        // 从裁剪过来的话，既没有生成订单号，也无法获得订单号
        if ("Crop" != fromWhere && orderId == null && serialNumber == null) {
            // Non-Crop sources need an orderId or a serialNumber; without either, the page shows
            // this toast and closes at once.
            Logger.showCustomToast("订单获取失败，请稍后再试")
            finish()
            return
        }
        // The label prefers serialNumber, then orderId, and is blank otherwise, as with Crop
        // before its order exists.
        if (serialNumber != null) {
            showSerialNumber(serialNumber!!)
        } else if (orderId != null) {
            showSerialNumber(orderId!!)
        } else {
            showSerialNumber("")
        }
        if (fromWhere != null) {
            // Crop shows the configured app price, the other listed sources show the Intent fee,
            // and any other value leaves the price text untouched.
            when (fromWhere) {
                "Crop" -> {
                    showPrice(AppConfig.instance.price)
                    targetWidth = intent.getIntExtra("width", 0)
                    targetHeight = intent.getIntExtra("height", 0)
                    targetMinSize = intent.getIntExtra("minsize", 0)
                    targetMaxSize = intent.getIntExtra("maxsize", 0)
                    dpi = intent.getIntExtra("dpi", 0)
                    key = intent.getStringExtra("key")!!
                }

                "Local" -> showPrice(fee)
                "Preview" -> showPrice(fee)
                "Replace" -> showPrice(fee)
                "Body" -> showPrice(fee)
            }
        }
    }

    /**
     * 注册ViewModel中各个请求结果的观察者
     */
    private fun initModelObserve() {
        mModel.confirmElectronicOrderBean.observe(this, Observer {
            // On success the order id is stored and confirmationStatus set; with no discount the
            // flow pays at once, and with one it first shows the discounted amounts and waits for
            // another tap.
            val isSuccess = it.code == 200
            if (isSuccess) {

                orderId = it.order_id
                confirmationStatus = true    //这里只有为true才能订单走向支付
                val change = textIsChange()
                if (!change) {
                    payment()
                } else {
                    displayContinueToPay(it.pay_fee, it.promotion_price)
                    if (it.pay_fee == 0) {
                        noNeedToPay = true
                    }
                }
            } else {
                Logger.showCustomToast(it.error.toString())
                // Clearing the field also resets textChange through the TextWatcher, so a retry
                // submits without a discount.
                showDiscountText("")
            }
        })

        // 订单支付状态
        mModel.orderStateEleBean.observe(this, Observer {
            if (it.code == 200) {
                // An unpaid reply within 2000 ms of the last launch is ignored, so repeated
                // replies do not start the payment twice; a paid reply moves on to the order
                // detail.
                if ((System.currentTimeMillis() - currentLongTime) > 2000 && !it.pay_state) {
                    currentLongTime = System.currentTimeMillis()
                    // aliSelected defaults to true and is flipped only by the payment-method rows
                    // and checkboxes.
                    if (aliSelected) {
                        aliPay()
                    } else {
                        wechatPay()
                    }
                } else if (it.pay_state) {
                    startTargetActivity()
                }
            } else {
                dismissProgressDialog()
                Logger.showCustomToast(it.error.toString())
            }
        })

        mModel.aliPayBean.observe(this, Observer {
            dismissProgressDialog()
            Logger.logError("dbg:::ccc::" + it.result)
            if (it.code == 200) {
                askAliPayRequest(it.result)
            } else {
                onPayError(it.error.toString())
            }
        })

        mModel.wechatPayBean.observe(this, Observer {
            if (it.code == 200) {
                if (it.result != null && (!TextUtils.isEmpty(it.result!!.prepayid))) {
                    // count starts at 0 and is never reset: the first six successful replies
                    // (count 0 to 5) each increment it and request the pay parameters again, the
                    // seventh launches WeChat, and every later reply launches it directly.
                    if (count > 5) {
                        askForWeChatRequest(it.result!!)
                    } else {
                        count++
                        // 拉去微信支付
                        wechatPay()
                    }
                } else {
                    // A 200 reply without a prepayid cannot start WeChat, so it is reported as an
                    // error.
                    onPayError("微信支付异常~")
                }
            } else {
                onPayError(it.error.toString())
            }
        })

        // 支付完成的状态码二次确认

        mModel.orderStateEleBeanAgain.observe(this, Observer {
            if (it.code == 200) {
                // If the re-check still reports unpaid, the user is sent to the order list instead
                // of staying on this page.
                if (it.pay_state) {
                    startTargetActivity()
                } else {
                    startActivity(Intent(this, EleOrderActivity::class.java))
                    Logger.logInfo("如支付状态不符，请刷新订单列表")
                    finish()
                }
            } else {
                dismissProgressDialog()
                Logger.showCustomToast(it.error.toString())
            }
        })

        mModel.orderInfoEleBean.observe(this, Observer {
            dismissProgressDialog()
            // The detail screen gets the order and fromPay=true; on any failure the order list
            // opens instead, and this page finishes either way.
            if (it.code == 200 && it.result != null) {
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("data", it.result!!)
                intent.putExtra("fromPay", true)
                startActivity(intent)
                finish()

            } else {
                startActivity(Intent(this, EleOrderActivity::class.java))
                finish()
            }
        })

        mModel.cropBean.observe(this, Observer {
            dismissProgressDialog()
            if (it.code == 200 && it.result != null) {
                // The crop order id feeds the same payment() path used by every other source.
                orderId = it.result!!.order_id
                payment()
            } else {
                Logger.showCustomToast("生成订单出错：" + it.error)
            }
        })

    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds; edges count as outside because the comparisons are strict.
     * setFocusable(false) drops the current focus, and setFocusableInTouchMode(true) lets a later
     * tap focus the field again.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                false
            } else {
                v.setFocusable(false)
                v.setFocusableInTouchMode(true)
                true
            }
        }
        return false
    }

    /**
     * 错误提示使用Runnable封装起来
     */
    private fun onPayError(message: String) {
        // The toast is posted to the main thread because this is also called from Rx callbacks on
        // the io scheduler.
        runOnUiThread(PayErrorRunnable(message))
        dismissProgressDialog()
    }

    private fun payDown() {
        btn_payment_pay.visibility = View.GONE
        payment_see_detail_btn.visibility = View.VISIBLE
    }

    /**
     * Counts successful WeChat parameter replies for the whole life of the page; see the
     * wechatPayBean observer.
     */
    private var count = 0

    private fun payment() {
        // Shows the progress dialog that the state, pay-parameter and detail observers later
        // dismiss; orderId must be set.
        showProgressDialog()
        // 请求支付状态
        mModel.orderStateEle(orderId!!, 0)
    }

    /**
     * Selected payment channel; Alipay is the default, matching the checkbox icons set in initUI.
     */
    private var aliSelected = true

    private fun selectAli() {
        aliSelected = true
        displayAliPay()
    }

    private fun selectWechat() {
        aliSelected = false
        displayWechat()
    }

    private fun setProgressDialogText(text: String) {
        ProgressDialogUtil.showProgressDialog(this, text)
    }

    private fun showDiscountText(text: String) {
        payment_discount_edit_view.setText(text)
    }

    private fun showPrice(fee: Int) {
        Logger.logDebug("fee: $fee")
        payment_root_word.text = (fee / 100).toString()
        // The hundredths are zero-padded, so 1205 gives "12" and ".05".
        val suffix: String = String.format(Locale.CHINA, ".%02d", fee % 100)
        payment_suffix.text = suffix
    }

    /**
     * 显示process
     */
    private fun showProgressDialog() = ProgressDialogUtil.showProgressDialog(this)

    private fun showSerialNumber(serialNumber: String) {
        payment_serial_number.text = serialNumber
    }

    private fun startTargetActivity() {
        // The orderInfoEleBean observer then opens the detail or order list and closes this page.
        mModel.orderDetail(orderId!!)
        dismissProgressDialog()
    }

    private fun textIsChange(): Boolean {
        return textChange
    }

    private var backNumber = 0
    private var isOn = true
    private var specId = 0

    private fun wechatPay() {
        mModel.wechatPayEle(orderId!!)
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            val view = getCurrentFocus()
            if (isShouldHideInput(view, motionEvent)) {
                // view is non-null here because isShouldHideInput returns false for null.
                hideSoftKeyPad(view!!)
            }
            return super.dispatchTouchEvent(motionEvent)
        }
        // Other actions follow the same path as Activity's default dispatch: the window's views
        // first, then onTouchEvent if none of them consumed the event.
        return if (window.superDispatchTouchEvent(motionEvent)) {
            true
        } else {
            onTouchEvent(motionEvent)

        }

    }

    override fun getView(): Int {
        // The page-view analytics event is recorded each time the layout id is requested.
        MobclickAgent.onEvent(this, CountClick.PayPage.key)
        return R.layout.activity_payment
    }

    override fun initEvent() {

        // Observers are registered before any click handler can start a request.
        initModelObserve()

        // Paired with the unregister in onDestroy.
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(wechatPayReceiver!!, IntentFilter(ACTION_WECHAT))

        pay_checkbox_alipay.setOnClickListener({ selectAli() })
        pay_checkbox_wechat.setOnClickListener({ selectWechat() })

        // Rows for payment apps that are not installed are hidden.
        if (!PayAppChecker.isPayAppInstalled(this, 3)) {
            ll_ali.visibility = View.GONE
        }

        //无微信，只显示支付宝
        if (!PayAppChecker.isPayAppInstalled(this, 1)) {
            ll_wechat.visibility = View.GONE
        }

        ll_ali.setOnClickListener({ selectAli() })
        ll_wechat.setOnClickListener({ selectWechat() })

        btn_payment_pay.setOnClickListener({
            // isPay is set before ordering, so leaving the page afterwards routes to the order
            // list.
            isPay = true
            generateOrders()
        })



        payment_see_detail_btn.setOnClickListener({
            val intent = Intent(this, EleOrderActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
        })

        // The keyboard's Done action submits only when a discount is entered; every editor action
        // is consumed.
        payment_discount_edit_view.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (textIsChange()) {
                    generateOrders()
                }
            }
            true
        })
    }

    override fun initUI() {
        initFrom()

        payment_discount_edit_view.setTransformationMethod(TextTransformation())

        pay_checkbox_alipay.setBackgroundResource(R.mipmap.choiced_icon)
        pay_checkbox_wechat.setBackgroundResource(R.mipmap.choicenormal_icon)

        payment_discount_edit_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Any non-empty text counts as a discount to submit; clearing the field turns that
                // off.
                textChange = s.isNotEmpty()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        ifFromOtherPage()
    }

    companion object {
        const val NORMAL_ICON = R.mipmap.choicenormal_icon
        const val SELECTED_ICON = R.mipmap.choiced_icon
        /**
         * Action that the WeChat result broadcast must carry to reach WechatPayReceiver.
         */
        const val ACTION_WECHAT = "wechat_payment_action"
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item must be non-null; Home behaves like Back, including the analytics event and the
        // route to the order list.
        if (item!!.itemId == android.R.id.home) {
            MobclickAgent.onEvent(this, CountClick.PayPageBack.key)
            if (isPay) {
                startActivity(Intent(this, EleOrderActivity::class.java))
            }
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MobclickAgent.onEvent(this, CountClick.PayPageBack.key)
            if (isPay) {
                startActivity(Intent(this, EleOrderActivity::class.java))
            }
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
        }
        // Back is consumed; every other key goes on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code defaults to 100, which matches no branch, so only the progress dialog
            // is dismissed.
            val errCode = intent.getIntExtra("code", 100)
            Logger.logError("dbg::onReceive::code" + errCode)
            dismissProgressDialog()

            when (errCode) {
                // Code 0 confirms the order with the server and -2 only logs; any other code does
                // nothing beyond closing the dialog.
                0 -> confirmOrder()
                -2 -> {
                    Logger.logDebug("dbg::onReceive")
                    Logger.logError("未支付")
                }
            }
        }
    }

}
