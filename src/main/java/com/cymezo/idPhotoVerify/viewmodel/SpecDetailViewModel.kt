/*
 * Looks up a spec by numeric id through a SpecDetailRepository and posts the result to LiveData
 * observers, with a nested factory that hands in the repository at construction.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.SearchSpecIdBean
import com.cymezo.idPhotoVerify.respository.SpecDetailRepository
import kotlinx.coroutines.Job

class SpecDetailViewModel(private val specDetailRepository: SpecDetailRepository) :
    BaseViewModel() {
class SpecDetailVMFactory(private val specDetailRepository: SpecDetailRepository) :
    ViewModelProvider.NewInstanceFactory() {
    /**
     * Returns a SpecDetailViewModel whatever modelClass is requested, cast unchecked to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        SpecDetailViewModel(specDetailRepository) as T
}
    val searchSpecIdBean by lazy { MutableLiveData<SearchSpecIdBean>() }
    /**
     * Each lookup that completes replaces the previously stored result.
     */
    fun searchSpecId(specId: Int): Job = launch {
        searchSpecIdBean.value = specDetailRepository.searchSpecById(specId)
    }

}
