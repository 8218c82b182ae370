/*
 * Holds one app-wide MutableLiveData of BodyBackgroundBean, built without locking on its first
 * access.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean

class BodyBgLiveData {

    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) { MutableLiveData<BodyBackgroundBean>()}
    }
}
