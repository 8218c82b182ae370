/*
 * Holds one shared MutableLiveData of BodyPicBean, built without locking on first access.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodyPicBean

class BodyAvatarLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) { MutableLiveData<BodyPicBean>() }
    }
}
