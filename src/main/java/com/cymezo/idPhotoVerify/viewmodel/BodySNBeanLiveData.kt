/*
 * Holds one shared MutableLiveData of BodySNBean, built without locking on first access.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodySNBean

class BodySNBeanLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) {MutableLiveData<BodySNBean>()}
    }
}
