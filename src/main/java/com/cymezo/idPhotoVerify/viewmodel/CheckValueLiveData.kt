/*
 * Holds one shared MutableLiveData carrying a single BodyModelsBean.ResultBean.ValueBean, created
 * without locking when first read.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.BodyModelsBean

class CheckValueLiveData {
    companion object{
        val instance by lazy(mode = LazyThreadSafetyMode.NONE) {MutableLiveData<BodyModelsBean.ResultBean.ValueBean>()}
    }
}
