/*
 * Returns a fresh MutableLiveData of a list of strings, starting with a null value.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

internal object GroupNamesLiveDataFactory : () -> MutableLiveData<List<String>> {
    override fun invoke(): MutableLiveData<List<String>> {
        return MutableLiveData()
    }
}
