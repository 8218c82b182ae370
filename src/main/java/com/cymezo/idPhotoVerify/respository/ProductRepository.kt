/*
 * Wraps the app's remote API calls and the local spec table behind suspend functions, running
 * every call inside withContext(Dispatchers.IO). Most public methods delegate to private helpers
 * that pass a provider call to await, both inherited from BaseRepository. requestSpecs downloads
 * spec groups, flattens each spec into a SpecsInfoBean using two reused list fields, and saves the
 * rows through specDao.insertAll. Spec selection first clears earlier selections and then marks
 * the chosen id. The single shared instance comes from getInstance, which locks only on first
 * creation.
 */
package com.cymezo.idPhotoVerify.respository

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.db.SpecDao
import com.cymezo.idPhotoVerify.db.SpecsInfoBean
import com.cymezo.idPhotoVerify.model.AppSwitchBean
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.model.ColorBean
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.PlatformBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SpecsInfo
import com.cymezo.idPhotoVerify.model.UpOriginalBean
import com.cymezo.idPhotoVerify.model.UserIDBean
import com.cymezo.idPhotoVerify.util.Logger
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The constructor is private, so getInstance is the only way to create an instance.
 */
class ProductRepository private constructor(private val specDao: SpecDao) : BaseRepository() {

    /**
     * The request body goes to the printPlatform endpoint unchanged.
     */
    suspend fun printPlatform(requestBody: RequestBody): PlatformBean {
        return requestPrintPlatform(requestBody)
    }

    private suspend fun requestPrintPlatform(body: RequestBody): PlatformBean {
        return withContext(Dispatchers.IO) {
            await(provider.printPlatform(body))
        }
    }

    /**
     * Reads the rows currently marked selected. findSelectedSpec exposes this method.
     */
    private suspend fun getSelectedSpec(): List<SpecsInfoBean> {
        return withContext(Dispatchers.IO) { specDao.findSelected() }
    }

    /**
     * Returns true only when the response has code 200 and a non-null result, and every row has
     * been written without an exception.
     */
    suspend fun getSpecs(): Boolean {
        return requestSpecs()
    }

    suspend fun getUpOss(): UpOriginalBean {
        return requestUpOss()
    }

    suspend fun getUserId(): UserIDBean {
        return requestUserId()
    }

    private suspend fun requestSpecs(): Boolean {
        return withContext(Dispatchers.IO) {
            // The await call is outside the try block, so an exception thrown while fetching
            // propagates to the caller instead of returning false.
            val specsGroup = await(provider.getSpecs())
            Logger.logError("sfy::requestSpecs::specsGroup")
            try {
                // An empty result list still counts as success, and insertAll then runs with an
                // empty list.
                if (specsGroup.code == 200 && specsGroup.result != null) {
                    // specsInfoList is a field that outlives each call, so clearing it here keeps
                    // rows from an earlier run from being inserted again.
                    specsInfoList.clear()
                    specsGroup.result?.let {
                        for (group in it) {
                            group.specs_info?.let {
                                for (spec in it) {
                                    // The buffer is cleared for each spec, so each spec's JSON
                                    // holds only its own colours. For example, spec A with 2
                                    // colours and then spec B with 1 gives B a JSON array with one
                                    // entry.
                                    backgroundColors.clear()
                                    val specsInfo = SpecsInfoBean().apply {
                                        groupName = group.group_name
                                        fileSize = spec.file_size
                                        isPrint = spec.is_print
                                        isSelected = false
                                        photoFormat = spec.photo_format
                                        ppi = spec.ppi
                                        pxSize = spec.px_size
                                        mmSize = spec.mm_size
                                        // A null spec_name throws here. The catch block then
                                        // returns false, and nothing is stored, because insertAll
                                        // runs only after the loops finish.
                                        specName = spec.spec_name!!
                                        specId = spec.spec_id
                                        groupPicUrl = group.group_pic_url
                                    }
                                    // A spec whose background_color is null is never added to
                                    // specsInfoList, so it is not stored. An empty colour list
                                    // still adds the spec, with color set to an empty JSON array.
                                    spec.background_color?.let {
                                        for (bg in spec.background_color!!) {
                                            val bcColor =
                                                SpecsInfo.ResultBean.SpecsInfoBean.BackgroundColorBean()
                                            bcColor.color_name = bg.color_name
                                            bcColor.enc_color = bg.enc_color
                                            bcColor.start_color = bg.start_color
                                            backgroundColors.add(bcColor)
                                        }
                                        // Each colour keeps only color_name, enc_color and
                                        // start_color. These are serialised with Gson into one
                                        // string column.
                                        specsInfo.color = Gson().toJson(backgroundColors)
                                        specsInfoList.add(specsInfo)
                                    }
                                }
                            }
                        }
                    }
                    // 存到数据库
                    specDao.insertAll(specsInfoList)
                    return@withContext true
                } else {
                    return@withContext false
                }
            } catch (ex: Exception) {
                // This block also catches failures from insertAll, so a database error returns
                // false.
                Logger.logError("sfy::requestSpecs::Exception::$ex")
                return@withContext false
            }
        }
    }

    private suspend fun requestUpOss(): UpOriginalBean {
        return withContext(Dispatchers.IO) {
            await(provider.getUpOriginal())
        }
    }

    private suspend fun requestUserId(): UserIDBean {
        return withContext(Dispatchers.IO) {
            await(provider.getUserId())
        }
    }

    private suspend fun requestAppSwitch(): AppSwitchBean {
        return withContext(Dispatchers.IO) {
            await(provider.getAppSwitch())
        }
    }

    suspend fun getAppSwitch(): AppSwitchBean {
        return requestAppSwitch()
    }

    suspend fun findSelectedSpec(): List<SpecsInfoBean> {
        return getSelectedSpec()
    }

    suspend fun getBg(): ColorBean {
        return withContext(Dispatchers.IO) {
            await(provider.getBackgroundColors())
        }
    }

    suspend fun getClothes(): ClothesBean {
        return withContext(Dispatchers.IO) {
            await(provider.getClothes())
        }
    }

    suspend fun getGroupNames(): List<String> {
        return withContext(Dispatchers.IO) { specDao.findGroupNames() }
    }

    suspend fun goMakePhoto(requestBody: RequestBody): CutResponseBean {
        return makePhoto(requestBody)
    }

    /**
     * The result is captured in a local variable because it is set inside withContext and returned
     * after the block ends.
     */
    private suspend fun requestSelectedSpec(id: Int): Int {
        var selectNum = 0
        withContext(Dispatchers.IO) {
            val selectedSpec = specDao.findSelected()
            // When several rows are selected, the first is deselected here and again in the loop
            // below. For example, three selected rows lead to four deselect calls before select
            // runs.
            if (selectedSpec.isNotEmpty()) {
                specDao.deselect(selectedSpec[0].specId)
            }
            if (selectedSpec.size > 1) {
                for (item in selectedSpec) {
                    specDao.deselect(item.specId)
                }
            }
            // The method returns whatever specDao.select reports for the given id.
            selectNum = specDao.select(id)
        }
        return selectNum
    }

    suspend fun selectedSpec(specId: Int): Int {
        return requestSelectedSpec(specId)
    }

    private suspend fun makeSmudgePhoto(spec: RequestBody): SmudgResponseBean {
        return withContext(Dispatchers.IO) {
            await(provider.makeSmudgePhoto(spec))
        }
    }

    suspend fun makeOrder(requestBody: RequestBody): SmudgResponseBean {
        return makeSmudgePhoto(requestBody)
    }

    /**
     * Removes every stored spec and only logs the count that deleteAll returns.
     */
    suspend fun del() {
        withContext(Dispatchers.IO) {
            val delNum = specDao.deleteAll()
            Logger.logError("sfy::del::$delNum")
        }
    }

    /**
     * The Observable from providerOSS is handed back as is. The key comes from goUpImage's
     * imageUrl argument.
     */
    private suspend fun upImage(key: String, data: RequestBody): Observable<Response<ResponseBody>> {
        return withContext(Dispatchers.IO) {
            providerOSS.uploadImage(key, data)
        }
    }

    suspend fun goUpImage(imageUrl: String, requestBody: RequestBody): Observable<Response<ResponseBody>> {
        return upImage(imageUrl, requestBody)
    }

    /**
     * Looks up one stored row by specId on the IO dispatcher.
     */
    suspend fun findSpecById(specId: Int): SpecsInfoBean {
        return withContext(Dispatchers.IO) { specDao.findBySpecId(specId) }
    }

    private suspend fun makePhoto(spec: RequestBody): CutResponseBean {
        return withContext(Dispatchers.IO) {
            await(provider.makePhoto(spec))
        }
    }

    /**
     * Returns the stored rows for one group, as they were grouped when requestSpecs saved them.
     */
    suspend fun getSpecInfos(groupName: String): List<SpecsInfoBean> {
        return withContext(Dispatchers.IO) { specDao.findByGroupName(groupName) }
    }

    /**
     * These buffers are shared by all calls to requestSpecs on this instance and are rebuilt on
     * every call.
     */
    private val specsInfoList = ArrayList<SpecsInfoBean>()
    private val backgroundColors =
        ArrayList<SpecsInfo.ResultBean.SpecsInfoBean.BackgroundColorBean>()

    companion object {
        private lateinit var instance: ProductRepository

        // The specDao argument is used only on the first call. Later calls return the existing
        // instance and ignore any other DAO they pass.
        fun getInstance(specDao: SpecDao): ProductRepository {
            if (!::instance.isInitialized) {
                synchronized(ProductRepository::class.java) {
                    if (!::instance.isInitialized) {
                        instance = ProductRepository(specDao)
                    }
                }
            }
            return instance
        }
    }
}
