/*
 * Submits feedback text, contact details, a type code and image strings through FeedBackRepository
 * inside a job started by the base class's launch, then publishes the returned BaseCode to
 * observers of baseCode; the nested factory supplies the repository.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.respository.FeedBackRepository
import kotlinx.coroutines.Job

class FeedBackViewModel(private val feedBackRepository: FeedBackRepository) : BaseViewModel() {
    /**
     * Created lazily on first access, so observers and feedBack share one instance.
     */
    val baseCode: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }


    fun feedBack(
        content: String, contactInformation: String, feedType: Int,
        images: List<String>
    ): Job = launch {
        baseCode.value =
            feedBackRepository.feedBack(content, contactInformation, feedType, images)
    }

    class FeedBackVMFactory(private val feedBackRepository: FeedBackRepository) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FeedBackViewModel(feedBackRepository) as T
        }
    }

}
