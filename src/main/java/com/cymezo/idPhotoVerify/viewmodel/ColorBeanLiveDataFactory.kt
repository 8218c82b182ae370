/*
 * Calling this object yields a new, empty MutableLiveData of ColorBean, and observers get nothing
 * until a value is set.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.model.ColorBean

internal object ColorBeanLiveDataFactory : () -> MutableLiveData<ColorBean> {
    override fun invoke(): MutableLiveData<ColorBean> {
        return MutableLiveData()
    }
}
