/*
 * Answer of getAppSwitch. AppConfig.applySwitch copies result into its prices only when code is
 * 200 and result is present.
 */
package com.cymezo.idPhotoVerify.model

/** The server's switches and prices (fen). */
class AppSwitchBean : BaseCode() {
    var result: ResultBean? = null

    class ResultBean {
        var show_popup: Boolean = false
        var base_price: Int = 0
        var clothes_price: Int = 0
        var multiple_price: Int = 0
        var clothes_multiple_price: Int = 0
        var extra_fee: Int = 0
        var photo_min_width: Int = 0
        var preview_height: Int = 0
        var price: Int = 0
    }
}
