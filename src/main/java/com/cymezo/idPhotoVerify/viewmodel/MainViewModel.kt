/*
 * Drives the app's start and home screen: each request method runs repository calls inside launch
 * and posts the answer into a lazily created LiveData that the screen observes, and the second
 * block given to launch is the error path. Uploading a photo is a chain. upAndCut fetches an
 * upload address and keeps its key in mKey, then PUTs the bytes through an Rx call. Only a 200
 * answer reaches cut, which reads mKey to build the cut request. Every failure on that chain shows
 * a toast and dismisses the progress dialog instead of posting to cutResponseBean.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cymezo.idPhotoVerify.IDApplication
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CustomParams
import com.cymezo.idPhotoVerify.model.CutRequestBean
import com.cymezo.idPhotoVerify.network.getCacheExecutor
import com.cymezo.idPhotoVerify.network.subscribeOnNextConsumerAndErrorConsumer
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.cymezo.idPhotoVerify.db.IdPhotoDataBase
import com.cymezo.idPhotoVerify.model.UserIDBean
import com.cymezo.idPhotoVerify.respository.MainRepository
import com.cymezo.idPhotoVerify.respository.ProductRepository

/** The start: the anonymous user, then the spec catalogue into the local database. */
class MainViewModel(private val mainRepository: MainRepository) : BaseViewModel() {
    private val userID by lazy(UserIdLiveDataFactory)
    private val specsLoaded by lazy { MutableLiveData<Boolean>() }

    fun getUserIDData(): LiveData<UserIDBean> = userID

    /** Posts the new user, or null after the error toast. */
    fun requestUserID() = launch({
        userID.value = mainRepository.getUserId()
    }, {
        showUserIdInitError(it)
        // Observers get null here as well, so the screen learns that the request ended without a
        // user.
        userID.value = null
    })

    /** True once the catalogue is stored, false when it could not be had. */
    fun getSpecsLoaded(): LiveData<Boolean> = specsLoaded

    fun requestSpecs() = launch({
        // getSpecs returns the Boolean itself, so this one LiveData carries both success and the
        // false posted by the error block.
        specsLoaded.value = productRepository.getSpecs()
    }, {
        specsLoaded.value = false
    })

    /** The photo's key on the server, once its upload address is had. */
    var mKey = ""
    val cutResponseBean by lazy(CutResponseBeanLiveDataFactory)

    /** Uploads the photo (an upload address, then a PUT to it) and cuts it for the spec or custom size. */
    fun upAndCut(photo: ByteArray, specId: Int, customParams: CustomParams?) = launch({
        val upOss = mainRepository.getUpOss()
        // Any code other than 200 stops here, and mKey keeps whatever value it had before.
        if (upOss.code != 200) {
            Logger.showCustomToast("获取文件上传地址失败！")
            ProgressDialogUtil.dismiss()
            return@launch
        }
        // Stored before the upload because cut reads the key from mKey, not from a parameter.
        mKey = upOss.key
        // The PUT runs as an Rx subscription on the cache executor rather than inside launch; its
        // disposable joins mCompositeDisposable with the other subscriptions.
        mCompositeDisposable.add(mainRepository.goUpImage(upOss.url, photo.toRequestBody()).subscribeOnNextConsumerAndErrorConsumer(getCacheExecutor(), Consumer {
            // Only HTTP 200 from the upload goes on to cut; any other status, or an Rx error, goes
            // to upError.
            if (it.code() == 200) cut(specId, customParams) else upError()
        }, Consumer { upError() }))
    }, { upError() })

    private fun upError() {
        Logger.showCustomToast("图片上传出错，请重试！")
        ProgressDialogUtil.dismiss()
    }

    /** A custom size takes the server's background colours, as the editor shows a custom spec with them. */
    private fun cut(specId: Int, customParams: CustomParams?) = launch {
        // With a null customParams (a catalogue spec), Kotlin skips the whole safe-call
        // assignment, so getBg is not even called.
        customParams?.background_color = mainRepository.getBg().colors
        val bean = CutRequestBean()
        bean.spec_id = specId
        bean.key = mKey
        bean.custom_params = customParams
        // Gson writes the bean's fields under their own names (spec_id, key, custom_params), and
        // the body is sent as UTF-8 JSON.
        cutResponseBean.value = mainRepository.goMakePhoto(Gson().toJson(bean).toRequestBody("application/json; charset=utf-8".toMediaType()))
    }

    val groupNames by lazy(GroupNamesLiveDataFactory)
    val specsInfo by lazy(SpecsInfoLiveDataFactory)
    val selectedSpec by lazy(MainSelectedSpecLiveDataFactory)
    val adverBean by lazy(AdverBeanLiveDataFactory)

    /** True once the server's prices and beauty switch are in AppConfig. */
    val appSwitch by lazy(AppSwitchLiveDataFactory)

    /**
     * A getter, not a stored field: every use looks the repository up again, and the !! throws if
     * appContext.get() returns null.
     */
    private val productRepository
        get() = ProductRepository.getInstance(IdPhotoDataBase.getDatabase(IDApplication.appContext.get()!!).specDao())

    /** The home screen's catalogue from the local database: its groups and the selected spec. */
    fun requestCatalogue() = launch {
        groupNames.value = productRepository.getGroupNames()
        // Groups and selection are posted separately, so an observer can see the groups before the
        // selected spec.
        selectedSpec.value = mainRepository.findSelectedSpec()
    }

    fun requestGroupSpecs(groupName: String) = launch {
        specsInfo.value = productRepository.getSpecInfos(groupName)
    }

    fun selectSpec(specId: Int) = launch {
        // Writes the selection first and then re-reads it, so selectedSpec shows what the database
        // now holds.
        mainRepository.selectedSpec(specId)
        selectedSpec.value = mainRepository.findSelectedSpec()
    }

    /** The banner: the adverts for the "bottom" place. */
    fun requestBanner() = launch {
        adverBean.value = mainRepository.banner()
    }

    fun requestAppSwitch() = launch {
        val bean = mainRepository.getAppSwitch()
        AppConfig.instance.applySwitch(bean)
        // Posts AppConfig's networkReady after applySwitch, not the bean, so the value reports the
        // shared config's state.
        appSwitch.value = AppConfig.instance.networkReady
    }

    /**
     * Ignores modelClass and always builds a MainViewModel with the given repository, hence the
     * unchecked cast.
     */
    class MainVMFactory(private val mainRepository: MainRepository) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(mainRepository) as T
    }
}
