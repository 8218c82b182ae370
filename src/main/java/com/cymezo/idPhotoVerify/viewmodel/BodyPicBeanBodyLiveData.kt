/*
 * Holds its own shared MutableLiveData of BodyPicBean, distinct from other holders, built lazily.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodyPicBean

class BodyPicBeanBodyLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) {MutableLiveData<BodyPicBean>()}
    }
}
