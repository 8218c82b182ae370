/*
 * Holds one shared Boolean MutableLiveData, built without locking on first access.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

class ImageSuccessLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) {MutableLiveData<Boolean>()}
    }
}
