/*
 * Holds a shared BodyPicBean MutableLiveData; values set here do not reach other holders.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodyPicBean

class BodyPicBeanLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) {MutableLiveData<BodyPicBean>()}
    }
}
