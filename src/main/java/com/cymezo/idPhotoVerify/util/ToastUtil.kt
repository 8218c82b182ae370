package com.cymezo.idPhotoVerify.util

/** Logger's toasts and logs under the name some callers use. */
typealias ToastUtil = Logger
