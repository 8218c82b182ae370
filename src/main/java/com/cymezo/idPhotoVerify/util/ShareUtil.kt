/*
 * Builds share content for the app's promotional page and images, then hands it either straight to
 * the WeChat SDK or to the Umeng ShareAction. Every entry point first asks PayAppChecker whether
 * the target app is installed; if it is not, it shows a warning toast and returns before building
 * anything. shareFriend sends a link with a small thumbnail to a chat session through
 * IDApplication.wxApi, so that API must be set up before it is called. share2WXorWB and
 * shareMoments build Umeng media and start the share from the given Activity.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cymezo.PrettyIdPhoto.R
import com.cymezo.idPhotoVerify.IDApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareUtil {
    fun shareFriend(context: Context) {
        if (!PayAppChecker.isPayAppInstalled(context, 1)) {
            Logger.showWarningToast("请先安装微信！")
            return
        }
        val webpage = WXWebpageObject().apply { webpageUrl = "http://www.share-site.example/activity/index.html" }
        val msg = WXMediaMessage(webpage)
        msg.title = "最美证件照专业版"
        msg.description = "自带美颜的智能证件照拍摄软件，涵盖海量证件照需求场景"
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.logo)
        // The logo is scaled to 100x100 for the thumbnail, and only the scaled copy is used after
        // the decoded original is recycled.
        val bitmap = Bitmap.createScaledBitmap(thumb, 100, 100, true)
        thumb.recycle()
        msg.thumbData = ImageSaver.compressToBytes(bitmap, 1, 100)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        // WXSceneSession sends the link to a chat conversation, not to the moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession
        IDApplication.wxApi.sendReq(req)
    }

    /**
     * status selects the target: 1 pairs the first image with SHARE_MEDIA.WEIXIN_CIRCLE, and 2
     * pairs the second with SHARE_MEDIA.SINA. Any other value, or a missing app, returns false
     * without starting a share.
     */
    fun share2WXorWB(activity: Activity, status: Int): Boolean {
        var success = false
        val umImage = when(status) {
            1 -> {
                if (!PayAppChecker.isPayAppInstalled(activity, 1)) {
                    Logger.showWarningToast("请先安装微信！")
                    return success
                }
                UMImage(activity, "https://files.example/images/%E5%88%86%E4%BA%AB%E5%9B%BE-%E5%BE%AE%E4%BF%A1.jpg")
            }
            2 -> {
                if (!PayAppChecker.isPayAppInstalled(activity, 2)) {
                    Logger.showWarningToast("请先安装微博！")
                    return success
                }
                UMImage(activity, "https://files.example/images/%E5%88%86%E4%BA%AB%E5%9B%BE-%E5%BE%AE%E5%8D%9A.jpg")
            }
            else -> {
                Logger.logDebug("分享异常")
                return success
            }
        }

        val media = when(status) {
            1 -> SHARE_MEDIA.WEIXIN_CIRCLE
            2 -> SHARE_MEDIA.SINA
            else -> {
                Logger.logDebug("分享异常")
                return success
            }
        }
        ShareAction(activity).setPlatform(media)
                .withText("最美证件照专业版")
                .withMedia(umImage)
                .setCallback(object : UMShareListener{
                    override fun onStart(share_media: SHARE_MEDIA) {
                    }

                    // The listener captures success, and only this callback sets it to true;
                    // cancel and error leave it false, and cancel also shows a toast.
                    override fun onResult(share_media: SHARE_MEDIA) {
                        Logger.logDebug("success")
                        success = true
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        Logger.showWarningToast("取消了分享")
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    }
                }).share()
        return success
    }

    fun shareMoments(activity: Activity) {
        if (!PayAppChecker.isPayAppInstalled(activity, 1)){
            Logger.showWarningToast("请先安装微信！")
            return
        }
        // The link card is built through Umeng's UMWeb here, with the logo resource as its
        // thumbnail, instead of WXMediaMessage. It goes to the WeChat moments platform, and every
        // callback is empty, so the caller never learns the outcome.
        val thumb =  UMImage(activity, R.mipmap.logo)
        val web = UMWeb("http://www.share-site.example/activity/index.html")
        web.setThumb(thumb)
        web.setTitle("最美证件照专业版App——满足各类证件照需求场景的美颜证件照制作平台")
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText("最美证件照专业版")
                .withMedia(web)
                .setCallback(object : UMShareListener{
                    override fun onStart(share_media: SHARE_MEDIA) {
                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                    }
                })
                .share()
    }
}
