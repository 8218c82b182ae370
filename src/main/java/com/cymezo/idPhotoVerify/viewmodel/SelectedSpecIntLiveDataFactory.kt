/*
 * Returns a new MutableLiveData of Int per call, and its value is null rather than zero at first.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

internal object SelectedSpecIntLiveDataFactory : () -> MutableLiveData<Int> {
    override fun invoke(): MutableLiveData<Int> {
        return MutableLiveData()
    }
}
