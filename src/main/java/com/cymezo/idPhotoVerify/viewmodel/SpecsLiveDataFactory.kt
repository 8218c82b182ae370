/*
 * Returns a new MutableLiveData of SpecsInfo on each call, holding null until a value is set.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.model.SpecsInfo

internal object SpecsLiveDataFactory : () -> MutableLiveData<SpecsInfo> {
    override fun invoke(): MutableLiveData<SpecsInfo> {
        return MutableLiveData()
    }
}
