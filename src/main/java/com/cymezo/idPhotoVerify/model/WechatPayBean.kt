/*
 * Answer of wechatPayEle. Every field of result, timestamp included, arrives as a string.
 */
package com.cymezo.idPhotoVerify.model

/** The WeChat Pay request the server prepared. */
class WechatPayBean : BaseCode() {
    var result: Result? = null

    class Result {
        var noncestr: String? = null
        var partnerid: String? = null
        var prepayid: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }
}
