/*
 * Provides one shared data source that combines remote calls, through the inherited provider and
 * providerOSS, with a local SpecDao that records which spec is selected. Each remote or DAO call
 * runs inside withContext(Dispatchers.IO), so callers can use these suspend functions from the
 * main thread. Retrofit calls are suspended with await and their results are returned unchanged.
 * Most public functions only forward to a private counterpart, while getBg and banner do the work
 * themselves. Choosing a spec clears the stored selections before marking the new one.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.db.SpecDao
import com.cymezo.idPhotoVerify.db.SpecsInfoBean
import com.cymezo.idPhotoVerify.model.SpecsInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.await

class MainRepository private constructor(private val specDao: SpecDao) : BaseRepository() {

    companion object {
        private var instance: MainRepository? = null

        /**
         * The specDao argument is used only on the first call; later calls return the existing
         * instance whatever DAO they pass.
         */
        fun getInstance(specDao: SpecDao): MainRepository {
            if (instance == null) {
                synchronized(MainRepository::class.java) {
                    if (instance == null) {
                        instance = MainRepository(specDao)
                    }
                }
            }
            return instance!!
        }

    }

    private val listSpecsInfoBean = ArrayList<SpecsInfoBean>()
    private val listBackgroundColorBean =
        ArrayList<SpecsInfo.ResultBean.SpecsInfoBean.BackgroundColorBean>()

    /**
     * These wrappers only delegate, so all dispatching to the IO thread happens in the private
     * functions below.
     */
    suspend fun getHotSpecs() = requestHotSpecs()
    suspend fun getLinkUrl() = linkResources()
    suspend fun findSelectedSpec() = getSelectedSpec()
    suspend fun getSpecs() = requestSpecs()
    suspend fun getUpOss() = requestUpOss()
    suspend fun getUserId() = requestUserId()
    suspend fun getAppSwitch() = requestAppSwitch()

    private suspend fun linkResources() = withContext(Dispatchers.IO) {
        provider.getPhotography().await()
    }

    private suspend fun requestHotSpecs() = withContext(Dispatchers.IO) {
        provider.getHotSpecs().await()
    }

    suspend fun getBg() = withContext(Dispatchers.IO) {
        provider.getBackgroundColors().await()
    }

    private suspend fun requestUserId() = withContext(Dispatchers.IO) {
        provider.getUserId().await()
    }

    private suspend fun requestSpecs() = withContext(Dispatchers.IO) {
        provider.getSpecs().await()
    }

    private suspend fun requestAppSwitch() = withContext(Dispatchers.IO) {
        provider.getAppSwitch().await()
    }

    private suspend fun requestUpOss() = withContext(Dispatchers.IO) {
        provider.getUpOriginal().await()
    }

    private suspend fun upImage(imageUrl: String, requestBody: RequestBody) = withContext(Dispatchers.IO){
        providerOSS.uploadImage(imageUrl, requestBody)
    }

    private suspend fun getSelectedSpec() = withContext(Dispatchers.IO) { specDao.findSelected() }

    /**
     * With stored selections for specs 3 and 5, spec 3 is deselected, then the loop deselects 3
     * and 5, and then specId is selected. With nothing stored, only select runs. Re-selecting a
     * spec that is already selected leaves it selected, because select comes after every deselect.
     */
    private suspend fun requestSelectedSpec(specId: Int) = withContext(Dispatchers.IO) {
        val allSelected = specDao.findSelected()

        if (allSelected.isNotEmpty()) {
            specDao.deselect(allSelected[0].specId)
        }

        if (allSelected.size > 1) {
            // deselect every spec that is still marked as selected
            for (specsInfoBean in allSelected) {
                specDao.deselect(specsInfoBean.specId)
            }
        }

        specDao.select(specId)
    }

    suspend fun goMakePhoto(requestBody: RequestBody) = makePhoto(requestBody)

    private suspend fun makePhoto(requestBody: RequestBody) = withContext(Dispatchers.IO) {
        provider.makePhoto(requestBody).await()
    }

    suspend fun selectedSpec(specId: Int) = requestSelectedSpec(specId)

    suspend fun goUpImage(imageUrl: String, requestBody: RequestBody) = upImage(imageUrl, requestBody)

    suspend fun banner() = withContext(Dispatchers.IO) {
        provider.getAdver("bottom").await()
    }
}
