/*
 * Single shared factory, reachable only through instance, whose every invocation returns a new,
 * empty MutableLiveData holding a list of SmudgResponseBean.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.SmudgResponseBean

class SmudgResponseBeanListProvider private constructor() : () -> MutableLiveData<List<SmudgResponseBean>> {
    override fun invoke(): MutableLiveData<List<SmudgResponseBean>> {
        return MutableLiveData()
    }

    companion object {
        val instance = SmudgResponseBeanListProvider()
    }
}
