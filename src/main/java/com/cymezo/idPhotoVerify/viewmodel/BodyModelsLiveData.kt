/*
 * Holds one shared MutableLiveData of BodyModelsBean, built without locking on first access.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodyModelsBean

class BodyModelsLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) { MutableLiveData<BodyModelsBean>() }
    }
}
