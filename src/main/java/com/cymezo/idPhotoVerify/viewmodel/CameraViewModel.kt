/*
 * Each request launches on BaseViewModel's main-thread scope, awaits a CameraRepository call and
 * sets a LiveData. Screens observe the results through the Result getters or the public fields.
 * upAndMakeBodyPic chains steps: it gets an upload address, keeps its key in mKey, PUTs the bytes
 * through an RxJava subscription and then calls makeBodyPic with spec "0". The body requests share
 * a JSON body of spec_id and key, and makeBodyPic adds model_key from CheckValueLiveData, the
 * shared chosen model.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean
import com.cymezo.idPhotoVerify.model.BodyModelsBean
import com.cymezo.idPhotoVerify.model.BodyPicBean
import com.cymezo.idPhotoVerify.model.BodySNBean
import com.cymezo.idPhotoVerify.model.BodySpecsBean
import com.cymezo.idPhotoVerify.respository.CameraRepository
import com.cymezo.idPhotoVerify.network.getCacheExecutor
import com.cymezo.idPhotoVerify.network.subscribeOnNextConsumerAndErrorConsumer
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The full-body photo: its specs and backgrounds, the photo put on the chosen body model, the
 * avatar made from it and its serial number. The chosen model is shared (CheckValueLiveData);
 * the results belong to each screen.
 */
class CameraViewModel(private val cameraRepository: CameraRepository) : BaseViewModel() {
    /**
     * Private and mutable, exposed read-only through the getters below; bodySN and bodyModels are
     * exposed directly.
     */
    private val bodySpecs by lazy { MutableLiveData<BodySpecsBean>() }
    private val bodyBackgrounds by lazy { MutableLiveData<BodyBackgroundBean>() }
    private val bodyPic by lazy { MutableLiveData<BodyPicBean>() }
    private val avatar by lazy { MutableLiveData<BodyPicBean>() }
    val bodySN by lazy { MutableLiveData<BodySNBean>() }
    val bodyModels by lazy { MutableLiveData<BodyModelsBean>() }

    /** The shot's key on the server, once it is uploaded (the camera's body mode). */
    var mKey = ""

    fun bodySpecsResult(): LiveData<BodySpecsBean> = bodySpecs

    fun bodyBackgroundResult(): LiveData<BodyBackgroundBean> = bodyBackgrounds

    fun bodyPicResult(): LiveData<BodyPicBean> = bodyPic

    fun avatarResult(): LiveData<BodyPicBean> = avatar

    fun requestBodySpecs() = launch {
        bodySpecs.value = cameraRepository.getBodySpecs()
    }

    fun requestBodyBackgrounds() = launch {
        bodyBackgrounds.value = cameraRepository.getBodyBg()
    }

    /** The body models, in groups (the camera's model tabs). */
    fun requestBodyModels() = launch {
        bodyModels.value = cameraRepository.getBodyModels()
    }

    /** Uploads the shot (an upload address, then a PUT to it) and puts it on the chosen body model. */
    fun upAndMakeBodyPic(photo: ByteArray) = launch {
        // One failure value serves an address failure, a non-200 PUT and a PUT error alike.
        val failed = BodyPicBean().apply { code = 500; error = "图片上传出错，请重试！" }
        val upOss = cameraRepository.getUpOss()
        if (upOss.code != 200) {
            bodyPic.value = failed
            return@launch
        }
        // Stored before the PUT, so mKey holds the key even when the upload then fails.
        mKey = upOss.key
        // The coroutine ends once subscribed; the result arrives later in the two consumers.
        cameraRepository.goUpImage(upOss.url, photo.toRequestBody()).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), Consumer {
            // This first picture uses spec "0", and makeBodyPic launches a coroutine of its own.
            if (it.code() == 200) makeBodyPic("0", mKey) else bodyPic.value = failed
        }, Consumer { bodyPic.value = failed })
    }

    /** The photo [key] on the chosen body model, in spec [specId]. */
    fun makeBodyPic(specId: String, key: String) = launch {
        val body = bodyJson(specId, key)
        // With no model chosen the value is null, and Gson writes it as JSON null.
        body.addProperty("model_key", CheckValueLiveData.instance.value?.model_key)
        bodyPic.value = cameraRepository.getBodyPic(body.toString().toRequestBody(JSON))
    }

    /** The avatar (head) photo made from the body photo [key]. */
    fun makeAvatar(specId: String, key: String) = launch {
        avatar.value = cameraRepository.bodyRefer(bodyJson(specId, key).toString().toRequestBody(JSON))
    }

    /** The serial number to pay for, on background [position] or on all of them ([isOn]). */
    fun generateBodySN(specId: String, key: String, position: Int, isOn: Boolean) = launch {
        val body = bodyJson(specId, key)
        // -1 asks for all backgrounds: isOn false with position 2 sends 2, and isOn true sends -1.
        body.addProperty("back_number", if (isOn) -1 else position)
        bodySN.value = cameraRepository.getSN(body.toString().toRequestBody(JSON))
    }

    /** Makes [item] the chosen body model in place of the one before. */
    fun selectBodyModel(item: BodyModelsBean.ResultBean.ValueBean) {
        // The previous model's flag is cleared first, so only one item stays marked.
        CheckValueLiveData.instance.value?.selected = false
        item.selected = true
        CheckValueLiveData.instance.value = item
    }

    private fun bodyJson(specId: String, key: String) = JsonObject().apply {
        // specId must be a decimal integer: "abc" makes toInt throw NumberFormatException, which
        // launch catches and logs, so no LiveData is set.
        addProperty("spec_id", specId.toInt())
        addProperty("key", key)
    }

    class CameraVMFactory(private val cameraRepository: CameraRepository) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Always builds a CameraViewModel, whatever class is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CameraViewModel(cameraRepository) as T
    }

    private companion object {
        /**
         * Media type for every JSON request body built here.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
