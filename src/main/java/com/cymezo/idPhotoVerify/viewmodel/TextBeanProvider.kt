/*
 * Single shared factory, reachable only through instance, whose every invocation returns a new,
 * empty MutableLiveData typed for SmudgResponseBean.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.SmudgResponseBean

class TextBeanProvider private constructor() : () -> MutableLiveData<SmudgResponseBean> {
    override fun invoke(): MutableLiveData<SmudgResponseBean> {
        return MutableLiveData()
    }

    companion object {
        val instance = TextBeanProvider()
    }
}
