package com.cymezo.idPhotoVerify.viewmodel

import com.cymezo.idPhotoVerify.util.Logger

// Error handler for the user id request; the error itself is not inspected.
@Suppress("UNUSED_PARAMETER")
internal suspend fun showUserIdInitError(it: Throwable) {
    // Every failure cause shows the same fixed toast.
    Logger.showCustomToast("用户初始化异常，请确保网络后重试")
}
