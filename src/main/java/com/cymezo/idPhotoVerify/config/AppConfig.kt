/*
 * Holds one shared, mutable AppConfig, reached through instance, that screens and HttpProvider
 * read for URLs, credentials and prices. The prices start at built-in defaults and are replaced by
 * applySwitch after a successful app_switch answer. userId and userKey stay empty until set, and
 * HttpProvider adds no auth header while userId is empty.
 */
package com.cymezo.idPhotoVerify.config

import com.cymezo.idPhotoVerify.BuildConfig
import com.cymezo.idPhotoVerify.model.AppSwitchBean

/**
 * The app's settings for this run: the server, the user, the prices (in fen) and the first-start
 * flags the start screen reads from the preferences.
 */
class AppConfig private constructor() {

    /** The API's base URL: the system property "api.base.url", else BuildConfig.API_BASE_URL. */
    val apiBaseUrl: String
        get() = System.getProperty("api.base.url", BuildConfig.API_BASE_URL)!!

    /** The server page with the shooting guide. */
    val shootingStepsUrl: String
        get() = apiBaseUrl + "pages/shooting_steps"

    /** The print platform's page, which takes the image, spec and token as query parameters. */
    val printPlatformUrl: String
        get() = apiBaseUrl + "ipd/"

    var showGuide = false
    var agreedPrivacy = false
    var showShooting = false

    /** The user key. */
    var userKey = ""

    /** The user id. */
    var userId = ""

    /** True when the server does the beauty, false when the app does it on the device. */
    var serverBeauty = false

    /** True once the prices came from the server (app switch). */
    var networkReady = false

    /**
     * These defaults are in fen and apply until applySwitch runs; for example, 990 is 9.90 yuan.
     */
    var basePrice = 990
    var clothesPrice = 1490
    var multiplePrice = 1490
    var clothesMultiplePrice = 1990
    var extraFee = 500
    var extraOriginalPrice = 990
    var previewClothesPrice = 1990
    var price = 990

    /** A 200 answer's switch and prices; from then on the app no longer waits for them. */
    fun applySwitch(bean: AppSwitchBean) {
        // A missing result, or any code but 200, returns early, so the defaults stay and
        // networkReady stays false.
        val it = bean.result?.takeIf { bean.code == 200 } ?: return
        serverBeauty = it.show_popup
        basePrice = it.base_price
        clothesPrice = it.clothes_price
        multiplePrice = it.multiple_price
        clothesMultiplePrice = it.clothes_multiple_price
        extraFee = it.extra_fee
        extraOriginalPrice = it.photo_min_width
        previewClothesPrice = it.preview_height
        price = it.price
        networkReady = true
    }

    /** The step of the photo flow the user is at; the editor sets 0. */
    var state = 0

    companion object {
        /**
         * Created once, on first access.
         */
        val instance: AppConfig by lazy { AppConfig() }

        fun setState(state: Int) {
            // Same as setting instance.state directly.
            instance.state = state
        }
    }
}
