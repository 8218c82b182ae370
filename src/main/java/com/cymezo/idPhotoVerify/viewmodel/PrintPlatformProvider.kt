/*
 * Single shared factory, reachable only through instance, whose every invocation returns a new,
 * empty MutableLiveData holding a Uri.Builder.
 */
package com.cymezo.idPhotoVerify.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData

class PrintPlatformProvider private constructor() : () -> MutableLiveData<Uri.Builder> {
    override fun invoke(): MutableLiveData<Uri.Builder> {
        return MutableLiveData()
    }

    companion object {
        val instance = PrintPlatformProvider()
    }
}
