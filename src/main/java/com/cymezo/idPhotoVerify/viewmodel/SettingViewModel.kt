/*
 * Fetches version information from a SettingRepository and publishes it through LiveData, with a
 * nested factory that hands the repository to each SettingViewModel the framework constructs.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.VersionBean
import com.cymezo.idPhotoVerify.respository.SettingRepository
import kotlinx.coroutines.Job

class SettingViewModel(private val settingRepository: SettingRepository) :
    BaseViewModel() {
class SettingVMFactory(private val settingRepository: SettingRepository) :
    ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always returns a SettingViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        SettingViewModel(settingRepository) as T
}
    val versionBean by lazy { MutableLiveData<VersionBean>() }
    fun getVer(): Job = launch {
        versionBean.value = settingRepository.checkVer()
    }

}
