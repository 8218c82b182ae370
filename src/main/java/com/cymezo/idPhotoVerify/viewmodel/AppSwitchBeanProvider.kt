/*
 * Single shared factory, reachable only through instance, whose every invocation returns a new,
 * empty MutableLiveData holder for AppSwitchBean.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.AppSwitchBean

class AppSwitchBeanProvider private constructor() : () -> MutableLiveData<AppSwitchBean> {
    override fun invoke(): MutableLiveData<AppSwitchBean> {
        return MutableLiveData()
    }

    companion object {
        val instance = AppSwitchBeanProvider()
    }
}
