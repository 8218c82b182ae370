/*
 * Drives a photo background-change flow: it gets an upload address from the repository, uploads
 * image bytes there, remembers the returned key, and then sends JSON requests that refer to those
 * keys. Results reach the UI through LiveData. mKey is written by upChangeBg and read by changBg,
 * and maskKey is written by upMaskBg and read by makeChangBgPhoto, so the matching upload has to
 * run first. Upload failures show a toast and dismiss the shared progress dialog.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.model.ChangeBgResponseBean
import com.cymezo.idPhotoVerify.model.ChangeRequestBean
import com.cymezo.idPhotoVerify.model.SearchSpecKeyBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SmudgeBgRequestBean
import com.cymezo.idPhotoVerify.network.getCacheExecutor
import com.cymezo.idPhotoVerify.network.subscribeOnNextConsumerAndErrorConsumer
import com.cymezo.idPhotoVerify.respository.ChangeBgRepository
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

class ChangeBgViewModel(private val changeBgRepository: ChangeBgRepository) : BaseViewModel() {
    /**
     * Sends whatever key upChangeBg stored last; if no upload has set it yet, the initial value of
     * mKey is sent.
     */
    fun changBg() = launch {
        val bean = ChangeRequestBean()
        bean.key = mKey

        val objectString = Gson().toJson(bean)
        val requestBody = objectString.toRequestBody("application/json; charset=utf-8".toMediaType())
        val result = changeBgRepository.changeBG(requestBody)
        changeBG.value = result
    }

    fun upChangeBg(croppedFileByte: ByteArray) = launch({
        val upOss = changeBgRepository.getUpOss()
        // Any code other than 200 from the address call stops here, before mKey changes, so a
        // later changBg still sends the previous key.
        if (upOss.code != 200) {
            Logger.showCustomToast("获取文件上传地址失败！")
            ProgressDialogUtil.dismiss()
            return@launch
        }
        // The key is stored before the upload finishes, so mKey can name a file whose upload later
        // fails; observers should wait for upResponse to be true.
        mKey = upOss.key
        // The upload runs as an Rx subscription on getCacheExecutor() and is tracked in
        // mCompositeDisposable. Success needs both HTTP 200 and isSuccessful, so a 201 response
        // reports false.
        mCompositeDisposable.add(subscribeOnNextConsumerAndErrorConsumer(changeBgRepository.goUpImage(upOss.url, croppedFileByte.toRequestBody()), getCacheExecutor(), Consumer<Response<ResponseBody>> {
            upResponse.value = it.code() == 200 && it.isSuccessful
        }, Consumer<Throwable> {
            upResponse.value = false
            Logger.showCustomToast("图片上传出错，请重试！")
            ProgressDialogUtil.dismiss()
        }))
    }, {
        // This second block passed to launch shows the same upload-error toast and dismisses the
        // dialog.
        Logger.showCustomToast("图片上传出错，请重试！")
        ProgressDialogUtil.dismiss()
    })

    fun upMaskBg(croppedFileByte: ByteArray) = launch({
        val upOss = changeBgRepository.getMaskUpOss()
        if (upOss.code != 200) {
            Logger.showCustomToast("获取文件上传地址失败！")
            ProgressDialogUtil.dismiss()
            return@launch
        }
        // makeChangBgPhoto reads this when useGivenKey is false, so this upload must come first.
        maskKey = upOss.key
        // Same upload flow as upChangeBg, but it uses the mask address and reports through
        // upMaskResponse.
        mCompositeDisposable.add(subscribeOnNextConsumerAndErrorConsumer(changeBgRepository.goUpImage(upOss.url, croppedFileByte.toRequestBody()), getCacheExecutor(), Consumer<Response<ResponseBody>> {
            upMaskResponse.value = it.code() == 200 && it.isSuccessful
        }, Consumer<Throwable> {
            upMaskResponse.value = false
            Logger.showCustomToast("图片上传出错，请重试！")
            ProgressDialogUtil.dismiss()
        }))
    }, {
        Logger.showCustomToast("图片上传出错，请重试！")
        ProgressDialogUtil.dismiss()
    })

    fun makeChangBgPhoto(useGivenKey: Boolean, key: String, originalKey: String, isFair: Boolean) = launch {

        val bean = SmudgeBgRequestBean()
        // Use the given key, otherwise the key of the last uploaded mask
        if (useGivenKey) {
            bean.setMask_key(key)
        } else {
            bean.setMask_key(maskKey)
        }
        bean.setOriginal_key(originalKey)
        bean.set_fair(isFair)
        val objectString = Gson().toJson(bean)
        val requestBody = objectString.toRequestBody("application/json; charset=utf-8".toMediaType())
        val result = changeBgRepository.makeChangBgPhoto(requestBody)
        makeChangBgPhoto.value = result
    }

    val specs by lazy { MutableLiveData<SearchSpecKeyBean>() }
    val upResponse by lazy { MutableLiveData<Boolean>() }
    val upMaskResponse by lazy { MutableLiveData<Boolean>() }
    val changeBG by lazy { MutableLiveData<ChangeBgResponseBean>() }
    val makeChangBgPhoto by lazy { MutableLiveData<SmudgResponseBean>() }

    /**
     * Shared between upChangeBg, which writes it, and changBg, which reads it.
     */
    var mKey = ""

    var maskKey = ""

    class ChangeBgVMFactory(private val changeBgRepository: ChangeBgRepository) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored and a ChangeBgViewModel is always returned as T, so this factory
         * only suits requests for this class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ChangeBgViewModel(changeBgRepository) as T
        }
    }
}
