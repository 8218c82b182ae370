/*
 * Creates a fresh MutableLiveData of a SpecsInfoBean list, and getValue returns null, not an empty
 * list, until a value is set.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData

import com.cymezo.idPhotoVerify.db.SpecsInfoBean

internal object MainSelectedSpecLiveDataFactory : () -> MutableLiveData<List<SpecsInfoBean>> {
    override fun invoke(): MutableLiveData<List<SpecsInfoBean>> {
        return MutableLiveData()
    }
}
