/*
 * Invoked as a function, this returns a new MutableLiveData of AdverBean whose value starts out
 * null.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.model.AdverBean

internal object AdverBeanLiveDataFactory : () -> MutableLiveData<AdverBean> {
    override fun invoke(): MutableLiveData<AdverBean> {
        return MutableLiveData()
    }
}
