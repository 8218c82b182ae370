/*
 * Provides a new MutableLiveData of PhotographyBean on every invocation, with no initial value
 * set.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.model.PhotographyBean

internal object LinkUrlLiveDataFactory : () -> MutableLiveData<PhotographyBean> {
    override fun invoke(): MutableLiveData<PhotographyBean> {
        return MutableLiveData()
    }
}
