/*
 * Each invocation creates a separate MutableLiveData of Boolean with no value set yet.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

internal object AppSwitchLiveDataFactory : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }
}
