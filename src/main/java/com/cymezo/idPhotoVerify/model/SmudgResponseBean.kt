/*
 * Answer of both makeSmudgePhoto and makeChangBgPhoto. url and url_print start empty.
 */
package com.cymezo.idPhotoVerify.model

/** The watermarked photos (one per background) and the serial number that buys them. */
class SmudgResponseBean : BaseCode() {
    var result: ResultBean? = null

    class ResultBean {
        var serial_number: String? = null
        var url: List<String> = emptyList()
        var url_print: List<String> = emptyList()
    }
}
