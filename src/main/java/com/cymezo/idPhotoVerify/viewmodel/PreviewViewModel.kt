/*
 * Backs the preview screen: each public method runs inside launch, calls PreviewRepository, and
 * posts the answer into a LiveData from its provider. The watermark, print-sheet and serial-number
 * requests all pass through smudge, which serialises a SmudgeRequestBean with Gson and sends it as
 * JSON to makeOrder. They differ only in which fields they fill and which LiveData receives the
 * answer. fetchAppSwitch also writes the prices into the shared AppConfig before posting.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.ExtraKeyBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SmudgeRequestBean
import com.cymezo.idPhotoVerify.respository.PreviewRepository
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The preview before paying: the spec's details, the prices, the watermarked photos (with the
 * user's text), the serial number to pay for, the extra sizes and the print platform's page.
 */
class PreviewViewModel(internal val repository: PreviewRepository) : BaseViewModel() {
    val searchSpecIdLiveData by lazy(SearchSpecIdBeanProvider.instance)
    val appSwitch by lazy(AppSwitchBeanProvider.instance)
    val textSmudgeResult by lazy(TextBeanProvider.instance)
    val printListLiveData by lazy(SmudgResponseBeanListProvider.instance)
    val serialNumberResult by lazy(SmudgResponseBeanProvider.instance)
    val composingUrl by lazy(PrintPlatformProvider.instance)

    /** The cuts of the extra sizes (collectBeautyResponses). */
    val cutResponseBean by lazy(CutResponseBeanProvider.instance)

    fun fetchSpecInfo(specId: Int) = launch {
        searchSpecIdLiveData.value = repository.searchSpecById(specId)
    }

    /** The prices; once they came, the save dialog no longer waits for them. */
    fun fetchAppSwitch() = launch {
        val bean = repository.getAppSwitch()
        // AppConfig is updated before the post, so observers reacting to appSwitch already read
        // the new prices.
        AppConfig.instance.applySwitch(bean)
        appSwitch.value = bean
    }

    /** The watermarked photos of cut [imgKey] (of the photo [key]) with [text] on them. */
    fun applyText(specId: Int, key: String, imgKey: String, text: String) = launch {
        textSmudgeResult.value = smudge(SmudgeRequestBean().apply {
            spec_id = specId
            img_key = imgKey
            original_key = key
            // this.text is needed because the function parameter text would otherwise shadow the
            // bean's property.
            this.text = text
        })
    }

    /** One watermarked print sheet per cut in [imgKeys], in their order. */
    fun createPrintOrder(specId: Int, key: String, imgKeys: List<String>, text: String) = launch {
        // map runs the smudge calls one after another, each suspending until it is answered, so
        // the list is posted once, in imgKeys' order; an empty imgKeys posts an empty list, and an
        // exception in any call posts nothing.
        printListLiveData.value = imgKeys.map { imgKey ->
            smudge(SmudgeRequestBean().apply {
                spec_id = specId
                img_key = imgKey
                original_key = key
                this.text = text
            })
        }
    }

    /** The serial number to pay for: the cut, its text, the extra sizes and a custom size. */
    fun makeSerialNumber(
        specId: Int, key: String, imgKey: String, text: String,
        extraKeys: List<ExtraKeyBean>?, customParams: CustomParams?
    ) = launch {
        serialNumberResult.value = smudge(SmudgeRequestBean().apply {
            spec_id = specId
            img_key = imgKey
            original_key = key
            this.text = text
            // Null lists or params are passed as they come; Gson by default leaves null fields out
            // of the JSON.
            extra_keys = extraKeys
            custom_params = customParams
        })
    }

    /** Cuts the photo [key] again in each extra spec of [specIds]. */
    fun createExtraOrder(specIds: List<Int>, key: String, level: BeautyLevelBean, clothesIds: List<String>) =
        launch {
            // level and clothesIds go through unchanged; the results land in cutResponseBean.
            collectBeautyResponses(specIds, level, key, clothesIds)
        }

    /**
     * The print platform's page for the sheets of [serialNumbers] (the first as "origin", the
     * second as "formal"); [payType] 1 offers Alipay, 2 WeChat, 3 both.
     */
    fun submitPrint(serialNumbers: List<String>, backNumber: Int, payType: Int) = launch {
        // Posts only when PrintPlatformPage.of yields a page; a null leaves composingUrl
        // unchanged.
        PrintPlatformPage.of(serialNumbers, backNumber, payType, repository::printPlatform)?.let { composingUrl.value = it }
    }

    /**
     * The request's fields become the JSON keys, so the bean's names are the wire names.
     */
    private suspend fun smudge(request: SmudgeRequestBean): SmudgResponseBean =
        repository.makeOrder(Gson().toJson(request).toRequestBody(JSON))

    /**
     * Ignores modelClass and always builds a PreviewViewModel, hence the unchecked cast.
     */
    class PreviewVMFactory(private val repository: PreviewRepository) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PreviewViewModel(repository) as T
    }

    private companion object {
        /**
         * Built once and shared by every smudge call.
         */
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
