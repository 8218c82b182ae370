/*
 * Each invocation makes a separate MutableLiveData for a SpecsInfoBean list, starting without any
 * value.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.db.SpecsInfoBean

internal object SpecsInfoLiveDataFactory : () -> MutableLiveData<List<SpecsInfoBean>> {
    override fun invoke(): MutableLiveData<List<SpecsInfoBean>> {
        return MutableLiveData()
    }
}
