/*
 * Shows its message through Logger's custom toast whenever the runnable runs.
 */
package com.cymezo.idPhotoVerify.view.activity

import com.cymezo.idPhotoVerify.util.Logger

internal class PayErrorRunnable(private val msg: String) : Runnable {
    override fun run() {
        Logger.showCustomToast(msg)
    }
}
