/*
 * Creates the WeChat API and registers the app id with it when the process starts, and keeps the
 * application context only weakly.
 */
package com.cymezo.idPhotoVerify

import android.app.Application
import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference

/**
 * The application: keeps the context for the toasts and the WeChat API for sharing, and sets up
 * the SDKs at start.
 */
class IDApplication : Application() {

    companion object {
        /**
         * Both lateinit fields throw if they are read before onCreate has run.
         */
        lateinit var appContext: WeakReference<Context>
        lateinit var wxApi: IWXAPI
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }

    override fun onCreate() {
        super.onCreate()
        appContext = WeakReference(applicationContext)
        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true)
        wxApi.registerApp(WECHAT_APP_ID)
    }
}
