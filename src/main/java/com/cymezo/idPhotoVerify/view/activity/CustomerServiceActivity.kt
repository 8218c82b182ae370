/*
 * Shows a customer-service screen with a list of common questions, a button that dials a support
 * number, and links to the online-service and feedback screens. The view model supplies the phone
 * number and the question list through LiveData. The observers registered in initUI receive the
 * results of the requests started in initEvent. mProblems is the list the adapter reads, so it is
 * changed in place and the adapter is then notified.
 */
package com.cymezo.idPhotoVerify.view.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.adapter.AdapterQuestions
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.ProblemBean
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.util.ViewModelFactories
import com.cymezo.idPhotoVerify.viewmodel.ServiceViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_customer_service.*

class CustomerServiceActivity : BaseActivity() {

    // Built lazily through the project's factory, so the view model is created on first use in
    // initUI.
    private val mModel: ServiceViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactories.serviceViewModelFactory()).get(ServiceViewModel::class.java)
    }
    // The same list object is handed to the adapter; the shown code only clears and refills it, so
    // the adapter always sees current contents.
    private var mProblems = ArrayList<ProblemBean>()
    private val mAdapter: AdapterQuestions by lazy {
        AdapterQuestions(this, R.layout.item_question, mProblems)
    }
    // Number dialled until a successful reply arrives; it is also the fallback when a 200 reply
    // carries a null number.
    private var phoneNumber = "13800000000"

    // Opens the dialer with the number filled in rather than placing the call. When no app can
    // handle the intent nothing starts, which avoids an ActivityNotFoundException.
    fun callPhone(number: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    // Logs a page-view analytics event each time the layout id is requested.
    override fun getView(): Int {
        MobclickAgent.onEvent(this, CountClick.ServicePage.key)
        return R.layout.activity_customer_service
    }

    override fun initUI() {
        rv_questions.adapter = mAdapter
        mModel.phoneNumberLiveData().observe(this, Observer {
            // Replies with any other code leave the current number unchanged.
            if (it.code == 200)
                phoneNumber = it.phone_number ?: "13800000000"
        })
        mModel.problemsLiveData().observe(this, Observer {
            Logger.logError("sfy::" + it.result.size)
            // The list is emptied on every reply and filled only when the reply is 200 and has at
            // least one result; the adapter is told either way.
            mProblems.clear()
            if (it.code == 200 && it.result.isNotEmpty()) {
                mProblems.addAll(it.result)
                Logger.logError("sfy::" + mProblems.size)

            }
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun initEvent() {
        // The results of both requests arrive through the observers set up in initUI.
        mModel.requestPhoneNumber()
        mModel.requestProblems()
        ll_phone_online.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.ServicePageCopy.key)
            startActivity(Intent(this, ServiceActivity::class.java))
        }

        ll_phone_customer.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.ServicePageCallEle.key)
            callPhone(phoneNumber)
        }

        ll_feedback.setOnClickListener { startActivity(Intent(this, FeedBackActivity::class.java)) }
    }

    // Puts fixed plain text on the clipboard under the given label and confirms with a long toast.
    fun copyWechatCode() {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("公众号", "example_account"))
        Logger.showLongToast("公众号复制成功")
    }
}
