/*
 * Builds JSON request bodies from screen input, passes them to ProductRepository suspend calls
 * inside launch, and posts each result to a LiveData field that screens observe. Every request
 * body is a Gson-serialized bean sent as UTF-8 JSON. The cut calls share one request shape and
 * differ only in the beauty fields they set and in the LiveData that receives the answer. For
 * printing, PrintPlatformPage uploads each sheet in turn, then turns the successful answers into a
 * Uri.Builder for the print page, and the view model publishes that builder.
 */
package com.cymezo.idPhotoVerify.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.model.BeautyLevelBean
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.model.ColorBean
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.CutRequestBean
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.PlatformBean
import com.cymezo.idPhotoVerify.model.PlatformRequestBean
import com.cymezo.idPhotoVerify.model.PrintUrlBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SmudgeRequestBean
import com.cymezo.idPhotoVerify.respository.ProductRepository
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The repository comes in through the constructor, and ProductVMFactory below is what supplies it.
 */
class ProductViewModel(private val productRepository: ProductRepository) : BaseViewModel() {
    /**
     * Each LiveData is created on first access. getBeautyResponse fills the four cut holders
     * according to its flag argument.
     */
    val cutResponseBean by lazy { MutableLiveData<CutResponseBean>() }
    val cutResponseBeanNo by lazy { MutableLiveData<CutResponseBean>() }
    val cutResponseBeanSpec by lazy { MutableLiveData<CutResponseBean>() }
    val cutResponseBeanClose by lazy { MutableLiveData<CutResponseBean>() }
    /**
     * Only getLocalResponse writes this holder, so local results never mix with the flag-routed
     * cut results.
     */
    val localResponseBeanSpec by lazy { MutableLiveData<CutResponseBean>() }
    val colorBean by lazy { MutableLiveData<ColorBean>() }
    val listSmudgResponseBean by lazy { MutableLiveData<List<SmudgResponseBean>>() }
    val clothesBean by lazy { MutableLiveData<ClothesBean>() }
    /**
     * Set right away from a click, without a repository call.
     */
    val clothesChoose by lazy { MutableLiveData<ClothesBean.DataBean.ValueBean>() }
    /**
     * Holds an unbuilt builder. A failed print lookup leaves the previous value in place.
     */
    val printPlatform by lazy { MutableLiveData<Uri.Builder>() }
    val specs by lazy { MutableLiveData<Boolean>() }

    /**
     * The repository's answer replaces the whole value, with no merging into earlier data.
     */
    fun getBgColor() = launch {
        colorBean.value = productRepository.getBg()
    }

    fun getClothes() = launch {
        clothesBean.value = productRepository.getClothes()
    }

    /**
     * Unlike the other setters, this one runs outside launch, so observers see the choice at once.
     */
    fun clothesClick(value: ClothesBean.DataBean.ValueBean) {
        clothesChoose.value = value
    }

    fun getBeautyResponse(
        specId: Int,
        key: String,
        beautyLevel: BeautyLevelBean,
        clothesId: List<String>,
        customParams: CustomParams?,
        flag: Int
    ) = launch {
        val cutRequestBean = CutRequestBean().apply {
            // fair_level is sent only when serverBeauty is on, and need_resize follows the same flag.
            if (AppConfig.instance.serverBeauty) {
                this.fair_level = beautyLevel
            }
            this.need_resize = AppConfig.instance.serverBeauty
            this.key = key
            this.custom_params = customParams
            this.spec_id = specId
            this.list_clothes_id = clothesId
        }
        val json = Gson().toJson(cutRequestBean)
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())

        // The flag selects which LiveData receives the cut result
        val targetLiveData = when (flag) {
            1 -> cutResponseBeanNo
            3 -> cutResponseBeanClose
            0 -> cutResponseBean
            else -> cutResponseBeanSpec
        }

        // For example, flag 2 or -1 falls to the else branch, so the result lands in
        // cutResponseBeanSpec.
        targetLiveData.value = productRepository.goMakePhoto(requestBody)
    }

    fun getLocalResponse(
        specId: Int,
        key: String,
        beautyLevel: BeautyLevelBean,
        clothesId: List<String>,
        customParams: CustomParams?
    ) = launch {
        // Unlike getBeautyResponse, fair_level is always sent here, and need_resize is never
        // assigned, so it keeps CutRequestBean's own default.
        val cutRequestBean = CutRequestBean().apply {
            this.fair_level = beautyLevel
            this.key = key
            this.spec_id = specId
            this.list_clothes_id = clothesId
            this.custom_params = customParams
        }
        val json = Gson().toJson(cutRequestBean)
        val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
        localResponseBeanSpec.value = productRepository.goMakePhoto(requestBody)
    }

    fun makeOrderPrint(specId: Int, key: String, imageKeys: List<String>) = launch {
        // One smudge request per image key, run one after another. The list is published once, in
        // imageKeys order, and an empty key list publishes an empty list.
        val smudgResponseBeans = ArrayList<SmudgResponseBean>()
        imageKeys.forEach { imgKey ->
            val smudgeRequestBean = SmudgeRequestBean().apply {
                this.spec_id = specId
                this.img_key = imgKey
                this.original_key = key
            }
            val json = Gson().toJson(smudgeRequestBean)
            val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            // Each makeOrder call is awaited before the next key is sent, so keys [a, b] give
            // [result of a, result of b].
            smudgResponseBeans.add(productRepository.makeOrder(requestBody))
        }
        listSmudgResponseBean.value = smudgResponseBeans
    }

    fun printPlatform(serialNumber: List<String>, backNumber: Int, payType: Int) = launch {
        // A null page, meaning every upload failed, is not posted, so observers are not notified.
        PrintPlatformPage.of(serialNumber, backNumber, payType, productRepository::printPlatform)?.let { printPlatform.value = it }
    }

    class ProductVMFactory(private val productRepository: ProductRepository) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored. The cast only holds when the requested class is ProductViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ProductViewModel(productRepository) as T
        }
    }
}

/** The print platform's page, as ProductViewModel and PreviewViewModel ask for it. */
internal object PrintPlatformPage {
    /**
     * The page for the sheets of [serialNumber] (the first as "origin", the second as "formal"),
     * asked of [printPlatform]; null when every request failed.
     */
    suspend fun of(
        serialNumber: List<String>, backNumber: Int, payType: Int, printPlatform: suspend (RequestBody) -> BaseCode
    ): Uri.Builder? {
        // Collects only the answers with code 200, in the order the serials were sent.
        val platformBeanList = mutableListOf<BaseCode>()
        serialNumber.forEach { serial ->
            val requestBean = PlatformRequestBean().apply {
                this.serial_number = serial
                this.back_number = backNumber
                this.is_fair = true
            }
            val json = Gson().toJson(requestBean)
            val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            val baseCode: BaseCode = printPlatform(requestBody)
            // A non-200 answer is skipped, and the loop goes on with the next serial instead of
            // stopping.
            if (baseCode.code == 200) {
                platformBeanList.add(baseCode)
            } else {
                // This runs once per failed serial, so two failures dismiss the dialog and show
                // the toast twice.
                ProgressDialogUtil.dismiss()
                Logger.showToast("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25 \u8bf7\u7a0d\u540e\u91cd\u8bd5~~~")
            }
        }

        // Nothing below runs without at least one success, so every index-0 read after this point
        // has an element.
        if (platformBeanList.isEmpty()) return null

        val builder = Uri.parse(AppConfig.instance.printPlatformUrl)
            .buildUpon()

        // The cast to PlatformBean throws ClassCastException if the lambda returned some other
        // BaseCode type.
        builder.appendQueryParameter(
            "image_url", (platformBeanList[0] as PlatformBean).image_url
        )

        // The data parameter needs at least two successes, and entries past the second are left
        // out. With three successful serials, only the first two are encoded.
        if (platformBeanList.size > 1) {
            val printUrlBean = PrintUrlBean()
            val imageBeanOrigin = PrintUrlBean.ImageBean()
            val imageBeanFormal = PrintUrlBean.ImageBean()

            imageBeanOrigin.imageUrl = (platformBeanList[0] as PlatformBean).image_url
            imageBeanOrigin.serialNumber = serialNumber[0]
            printUrlBean.origin = imageBeanOrigin

            imageBeanFormal.imageUrl = (platformBeanList[1] as PlatformBean).image_url
            imageBeanFormal.serialNumber = serialNumber[1]
            printUrlBean.formal = imageBeanFormal

            // The bean is serialized to JSON text, and appendQueryParameter percent-encodes it
            // inside the URL.
            val jsonObject = Gson().toJson(printUrlBean)
            builder.appendQueryParameter("data", jsonObject)
        }

        // Both spec_name and sheets_number are taken from the first successful answer only.
        builder.appendQueryParameter(
            "spec_name", (platformBeanList[0] as PlatformBean).spec_name
        )
        builder.appendQueryParameter(
            "sheets_number",
            (platformBeanList[0] as PlatformBean).unit_per_printing.toString()
        )

        // For example, userId 7 and userKey abc give the query value "Bearer 7:abc", which the
        // builder encodes.
        val token = "%s:%s".format(AppConfig.instance.userId, AppConfig.instance.userKey)
        builder.appendQueryParameter("token", "Bearer $token")

        // payType selects the payment methods: 1 is alipay, 2 is wechat, 3 is both; any other value adds
        // no payment parameter.
        when (payType) {
            1 -> builder.appendQueryParameter("payment", "alipay")
            2 -> builder.appendQueryParameter("payment", "wechat")
            3 -> builder.appendQueryParameter("payment", "wechat,alipay")
        }
        // The builder is handed on without build(), so observers can still add parameters before
        // building.
        return builder
    }
}
