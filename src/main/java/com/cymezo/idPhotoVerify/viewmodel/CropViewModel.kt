/*
 * Uploads a cropped image in two stages and loads the hot spec list, publishing results through
 * LiveData. `upCrop` first fetches an upload target from the repository, then sends the bytes to
 * that URL through an Rx stream held in `mCompositeDisposable`. On success `upResponse` receives
 * the stored key; a rejected or failed upload posts an empty string.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.SearchSpecKeyBean
import com.cymezo.idPhotoVerify.network.getCacheExecutor
import com.cymezo.idPhotoVerify.network.subscribeOnNextConsumerAndErrorConsumer
import com.cymezo.idPhotoVerify.respository.CropRepository
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import kotlinx.coroutines.Job
import okhttp3.RequestBody

class CropViewModel(
    private val cropRepository: CropRepository
) : BaseViewModel() {

    val specs: MutableLiveData<SearchSpecKeyBean> by lazy { MutableLiveData<SearchSpecKeyBean>() }
    val upResponse: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * Set from the address lookup before the upload starts, so the success callback can publish
     * it; it keeps the last key across calls.
     */
    var mKey = ""

    fun getHotSpecs() = launch {
        specs.value = cropRepository.getHotSpec()
    }

    fun upCrop(
        croppedFileByte: ByteArray
    ): Job {
        return launch({
            val ossBean = cropRepository.getUpOss()
            // Leaving here posts nothing to `upResponse`, so observers only see the toast and
            // dismissed dialog.
            if (ossBean.code != 200) {
                Logger.showCustomToast("获取文件上传地址失败！")
                ProgressDialogUtil.dismiss()
            } else {
                mKey = ossBean.key
                val body = RequestBody.create(null, croppedFileByte)
                mCompositeDisposable.add(
                    cropRepository.goUpImage(ossBean.url, body).subscribeOnNextConsumerAndErrorConsumer(
                        getCacheExecutor(),
                        { t ->
                            if (t.code() == 200) {
                                if (t.isSuccessful) {
                                    upResponse.value = mKey
                                }
                            } else {
                                // An empty string tells observers the upload failed, as opposed to
                                // a key.
                                upResponse.value = ""
                                Logger.showCustomToast("图片上传出错，请重试！")
                                ProgressDialogUtil.dismiss()
                            }
                        },
                        {
                            upResponse.value = ""
                            Logger.showCustomToast("图片上传出错，请重试！")
                            ProgressDialogUtil.dismiss()
                        }
                    )
                )
            }
        }, {
            // Failure while fetching the upload address or starting the upload
            Logger.showCustomToast("图片上传出错，请重试！")
            ProgressDialogUtil.dismiss()
        })
    }

    class CropVMFactory(
        private val cropRepository: CropRepository
    ): ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // `modelClass` is ignored, so every request yields a `CropViewModel`.
            return CropViewModel(cropRepository) as T
        }
    }
}
