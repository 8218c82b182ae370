/*
 * Supplies a fresh MutableLiveData of UserIDBean on each call, with its value null until set or
 * posted.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.model.UserIDBean

internal object UserIdLiveDataFactory : () -> MutableLiveData<UserIDBean> {
    override fun invoke(): MutableLiveData<UserIDBean> {
        return MutableLiveData()
    }
}
