/*
 * Holds another shared Boolean MutableLiveData, created without locking on first read.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

class UpResponseLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) { MutableLiveData<Boolean>() }
    }
}
