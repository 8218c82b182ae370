/*
 * Builds a distinct MutableLiveData of CutResponseBean per call, so two calls never return the
 * same instance.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.model.CutResponseBean

internal object CutResponseBeanLiveDataFactory : () -> MutableLiveData<CutResponseBean> {
    override fun invoke(): MutableLiveData<CutResponseBean> {
        return MutableLiveData()
    }
}
