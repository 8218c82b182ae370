/*
 * Holds one process-wide MutableLiveData of CutResponseBean, created without locking the first
 * time it is read.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.CutResponseBean

class CutResponseBeanLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) { MutableLiveData<CutResponseBean>() }
    }
}
