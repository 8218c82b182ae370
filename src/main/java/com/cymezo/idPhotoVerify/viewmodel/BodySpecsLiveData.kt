/*
 * Holds one shared MutableLiveData of BodySpecsBean, created lazily without locking on first read.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodySpecsBean

class BodySpecsLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) {MutableLiveData<BodySpecsBean>()}
    }
}
