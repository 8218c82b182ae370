/*
 * Starts WebPageActivity with the given address, passed as an Intent extra under the key "url".
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.Intent
import com.cymezo.idPhotoVerify.view.activity.WebPageActivity

object WebPageNavigator {

    /**
     * 打开一个网页Activity界面
     *
     * @param url 需要打开的Url
     * @param context 上下文
     */
    fun openWebPage(url: String, context: Context){
        val intent: Intent = Intent(context, WebPageActivity::class.java)
        // WebPageActivity must read the address with this exact key, or it will not find the
        // value.
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

}
