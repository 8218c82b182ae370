/*
 * Yields a new MutableLiveData holding a single SpecsInfoBean, which stays empty until a value is
 * set or posted.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.db.SpecsInfoBean

internal object SearchedSpecLiveDataFactory : () -> MutableLiveData<SpecsInfoBean> {
    override fun invoke(): MutableLiveData<SpecsInfoBean> {
        return MutableLiveData()
    }
}
