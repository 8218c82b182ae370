/*
 * Single shared factory, reachable only through instance, whose every invocation returns a new,
 * empty MutableLiveData holder for SearchSpecIdBean.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.SearchSpecIdBean

class SearchSpecIdBeanProvider private constructor() : () -> MutableLiveData<SearchSpecIdBean> {
    override fun invoke(): MutableLiveData<SearchSpecIdBean> {
        return MutableLiveData()
    }

    companion object {
        val instance = SearchSpecIdBeanProvider()
    }
}
