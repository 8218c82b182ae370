/*
 * Sends a request body to PrintRepository inside a launched job and exposes the resulting
 * PlatformBean through printPlatform; the nested factory supplies the repository, which
 * NewInstanceFactory alone cannot pass.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.PlatformBean
import com.cymezo.idPhotoVerify.respository.PrintRepository
import kotlinx.coroutines.Job
import okhttp3.RequestBody

class PrintViewModel(private val printRepository: PrintRepository) : BaseViewModel() {
    val printPlatform: MutableLiveData<PlatformBean> by lazy { MutableLiveData<PlatformBean>() }


    /**
     * The returned Job lets callers cancel or join the request; printPlatform is assigned only
     * after the repository call returns.
     */
    fun platform(requestBody: RequestBody): Job = launch {
        printPlatform.value = printRepository.printPlatform(requestBody)
    }

    class PrintVMFactory(private val printRepository: PrintRepository) :
        ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return PrintViewModel(printRepository) as T
        }
    }
}
