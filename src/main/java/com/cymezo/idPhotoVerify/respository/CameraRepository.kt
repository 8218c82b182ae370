/*
 * Wraps the photo flow's network calls as suspend functions. Each one switches to Dispatchers.IO
 * and then calls a provider inherited from BaseRepository. Most calls hand the provider's result
 * to await and return the typed bean it yields. The OSS upload instead returns the provider's
 * Observable unchanged. Callers get one shared instance through getInstance.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.BodyBackgroundBean
import com.cymezo.idPhotoVerify.model.BodyModelsBean
import com.cymezo.idPhotoVerify.model.BodyPicBean
import com.cymezo.idPhotoVerify.model.BodySNBean
import com.cymezo.idPhotoVerify.model.BodySpecsBean
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.UpOriginalBean
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

class CameraRepository : BaseRepository() {
    companion object {

        private lateinit var instance: CameraRepository

        fun getInstance(): CameraRepository {
            // Double-checked creation: the outer check skips the lock once the instance exists.
            // The inner check stops two threads that both saw it unset from each building one.
            if (!::instance.isInitialized) {
                synchronized(CameraRepository::class.java) {
                    if (!::instance.isInitialized) {
                        instance = CameraRepository()
                    }
                }
            }
            return instance
        }
    }

    /**
     * 上传到oss
     */
    private suspend fun upImage(
        imageUrl: String,
        requestBody: RequestBody
    ): Observable<Response<ResponseBody>> {
        // Nothing here subscribes to the returned Observable. Only building it runs inside the IO
        // context.
        return withContext(Dispatchers.IO) { providerOSS.uploadImage(imageUrl, requestBody) }
    }

    /**
     * 获取oss参数
     */
    suspend fun getUpOss(): UpOriginalBean {
        // Public pass-through to the private requestUpOss, the same pattern goUpImage and
        // goMakePhoto use.
        return requestUpOss()
    }

    private suspend fun requestUpOss(): UpOriginalBean {
        // await suspends the coroutine until the provider call yields the UpOriginalBean.
        return withContext(Dispatchers.IO) { await(provider.getUpOriginal()) }
    }

    suspend fun goUpImage(imageUrl: String, requestBody: RequestBody): Observable<Response<ResponseBody>> {
        return upImage(imageUrl, requestBody)
    }


    /**
     * 请求规格类型
     */
    suspend fun getBodyModels(): BodyModelsBean {
        return withContext(Dispatchers.IO) { await(provider.bodyModels()) }
    }

    suspend fun getBodySpecs(): BodySpecsBean {
        return withContext(Dispatchers.IO) { await(provider.bodySpecs()) }
    }

    /**
     * 请求照片处理，抠图
     */
    suspend fun goMakePhoto(requestBody: RequestBody): CutResponseBean {
        return makePhoto(requestBody)
    }

    private suspend fun makePhoto(requestBody: RequestBody): CutResponseBean {
        return withContext(Dispatchers.IO) { await(provider.makePhoto(requestBody)) }
    }

    /**
     * 获取背景颜色
     */
    suspend fun getBodyBg(): BodyBackgroundBean {
        return withContext(Dispatchers.IO) { await(provider.bodyBg()) }
    }

    /**
     * Takes a caller-built request body. bodyRefer returns the same BodyPicBean type from a
     * different provider call.
     */
    suspend fun getBodyPic(requestBody: RequestBody): BodyPicBean {
        return withContext(Dispatchers.IO) { await(provider.bodyPic(requestBody)) }
    }

    suspend fun getSN(requestBody: RequestBody): BodySNBean {
        return withContext(Dispatchers.IO) { await(provider.bodySn(requestBody)) }
    }

    suspend fun bodyRefer(requestBody: RequestBody): BodyPicBean {
        return withContext(Dispatchers.IO) { await(provider.bodyRefer(requestBody)) }
    }

}
