/*
 * Receives the result of a WeChat payment. handleIntent passes the intent to the SDK, which calls
 * back onReq or onResp on this activity. onResp broadcasts the pay result's errCode locally, then
 * closes the screen.
 */
package com.cymezo.PrettyIdPhoto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.idPhotoVerify.IDApplication
import com.cymezo.idPhotoVerify.view.activity.PaymentActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's pay callback (the SDK opens <package>.wxapi.WXPayEntryActivity): hands the result code
 * to the waiting payment screens as the local broadcast "wechat_payment_action" with "code".
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IDApplication.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see the newest callback.
        setIntent(intent)
        IDApplication.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent(PaymentActivity.ACTION_WECHAT).putExtra("code", resp.errCode))
        }
        // Every response closes the activity, but only pay responses are broadcast.
        finish()
    }
}
