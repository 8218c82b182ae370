/*
 * Creates a new MutableLiveData of Boolean per invocation, and observers get no callback before a
 * value is set.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

internal object UpResponseLiveDataFactory : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }
}
