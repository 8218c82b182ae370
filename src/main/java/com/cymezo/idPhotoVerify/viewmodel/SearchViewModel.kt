/*
 * Feeds spec search data to the UI through LiveData fields, each written by one kind of request.
 * requestSpecs, getHotSpec and requestAllSpecs call SearchRepository inside launch and post the
 * response. The search-history list lives in PreferenceStore, and getCacheSpec copies it into
 * cacheSpec. requestAllSpecs chains two repository calls and, when both return data, puts a group
 * built from hot specs in front of the full spec list.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.HotSpecsBean
import com.cymezo.idPhotoVerify.model.SpecsInfo
import com.cymezo.idPhotoVerify.respository.SearchRepository
import com.cymezo.idPhotoVerify.util.PreferenceStore

class SearchViewModel(private val searchRepository: SearchRepository) : BaseViewModel() {

    val specs: MutableLiveData<SpecsInfo> by lazy { MutableLiveData<SpecsInfo>() }

    val specsSearch: MutableLiveData<SpecsInfo> by lazy { MutableLiveData<SpecsInfo>() }

    val hotSpec: MutableLiveData<HotSpecsBean> by lazy { MutableLiveData<HotSpecsBean>() }

    val cacheSpec: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }


    fun requestSpecs(keyWords: String) = launch {
        specsSearch.value = searchRepository.getSpecs(keyWords)
    }

    /**
     * Replaces the stored history with list; cacheSpec keeps its old value until getCacheSpec is
     * called again.
     */
    fun setCacheSpec(list: List<String>) {
        PreferenceStore().cacheSearchWord = list
    }

    fun clearCacheSpec() {
        PreferenceStore().cacheSearchWord = emptyList()
    }

    fun getCacheSpec() {
        cacheSpec.value = PreferenceStore().cacheSearchWord
    }


    fun getHotSpec() = launch {
        hotSpec.value = searchRepository.getHotSpecs()
    }


    fun requestAllSpecs() = launch {
        val allSpecs = searchRepository.requestSpecs()
        // Any non-200 code publishes the response unchanged, so observers of specs must check code
        // themselves.
        if (allSpecs.code != 200) {//allSpecs请求错误
            specs.value = allSpecs
            return@launch
        }

        var result = allSpecs.result
        if (result == null || result.isEmpty()) {
            specs.value = allSpecs
            return@launch
        }

        // Builds a synthetic "近期热门" group from the hot-spec request. It is only added when
        // allSpecs returned code 200 and at least one group, and the hot specs came with a list.
        var resultBean = SpecsInfo.ResultBean()
        //请求热门数据
        val hotSpecs = searchRepository.getHotSpecs()
        // With no hot list, the full list is published without the extra group.
        if (hotSpecs.result == null) {
            specs.value = allSpecs
            return@launch
        }
        //加入allSpecs数据的首位置
        val specsInfos = mutableListOf<SpecsInfo.ResultBean.SpecsInfoBean>()
        resultBean.group_name = "近期热门"

        for (i in hotSpecs.result!!) {
            val element = SpecsInfo.ResultBean.SpecsInfoBean()
            // mm_size values are converted with toInt, while px_size entries are cast to String
            // and parsed, so px_size ["295","413"] becomes [295, 413].
            element.mm_size = arrayOf<Int>(
                i.photo_params!!.mm_size!![0].toInt(),
                i.photo_params!!.mm_size!![1].toInt()
            ).toList()
            element.icon_url = i.photo_params!!.icon_url
            element.px_size = arrayOf<Int>(
                (i.photo_params!!.px_size[0] as String).toInt(),
                (i.photo_params!!.px_size[1] as String).toInt()
            ).toList()
            element.spec_name = i.photo_params!!.spec_name
            element.spec_id = i.photo_params!!.spec_id
            specsInfos.add(element)
        }
        resultBean.specs_info = specsInfos

        // The hot group is added first, so it sits at index 0, ahead of every group from allSpecs.
        val mutableList = mutableListOf<SpecsInfo.ResultBean>()
        mutableList.add(resultBean)
        mutableList.addAll(allSpecs.result!!)
        allSpecs.result = mutableList
        specs.value = allSpecs
    }


    class SearchViewModelFactory(private val searchRepository: SearchRepository) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is not checked; a SearchViewModel built with the stored repository is
         * returned and cast to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SearchViewModel(searchRepository) as T
        }
    }
}
