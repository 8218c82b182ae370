/*
 * Single shared factory, reachable only through instance, whose every invocation returns a new,
 * empty MutableLiveData holding a list of IdCutResponstAwaitBean.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.IdCutResponstAwaitBean

class CutResponseBeanProvider private constructor() : () -> MutableLiveData<List<IdCutResponstAwaitBean>> {
    override fun invoke(): MutableLiveData<List<IdCutResponstAwaitBean>> {
        return MutableLiveData()
    }

    companion object {
        val instance = CutResponseBeanProvider()
    }
}
