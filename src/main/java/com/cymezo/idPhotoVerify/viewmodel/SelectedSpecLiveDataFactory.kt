/*
 * Hands out a new MutableLiveData of SpecsInfoBean lists per call, which is null, not empty, until
 * assigned.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.db.SpecsInfoBean

internal object SelectedSpecLiveDataFactory : () -> MutableLiveData<List<SpecsInfoBean>> {
    override fun invoke(): MutableLiveData<List<SpecsInfoBean>> {
        return MutableLiveData()
    }
}
