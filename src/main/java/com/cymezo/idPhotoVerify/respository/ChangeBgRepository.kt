/*
 * Wraps the remote calls of a photo background-change flow: getting upload details for the
 * original and mask images, uploading an image body to a given URL, making a mask and compositing
 * a background. Each public suspend method delegates to a private helper that switches to
 * Dispatchers.IO and calls the inherited provider or providerOSS. All helpers except the upload
 * pass the result through the inherited await. One shared instance comes from getInstance.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.ChangeBgResponseBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.UpOriginalBean
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

class ChangeBgRepository : BaseRepository() {

    /*
    * 获取上传图片接口
    * */
    suspend fun getUpOss(): UpOriginalBean {
        return requestUpOss()
    }

    /*
    * 获取上传图片接口
    * */
    private suspend fun requestUpOss(): UpOriginalBean {

        // The provider call is made on the IO dispatcher, so suspending callers on the main thread
        // do not block on the network.
        return withContext(Dispatchers.IO) {
            await(provider.getUpOriginal())
        }
    }

    /*
    * 获取上传蒙层图片接口
    * */
    suspend fun getMaskUpOss(): UpOriginalBean {
        return requestMaskUpOss()
    }

    /*
    * 获取上传蒙层图片接口
    * */
    private suspend fun requestMaskUpOss(): UpOriginalBean {

        return withContext(Dispatchers.IO) {
            await(provider.getMaskUpOss())
        }
    }

    /*
    * 制作蒙层
    * */
    suspend fun makeChangBgPhoto(requestBody: RequestBody): SmudgResponseBean{
        return goMakeChangBgPhoto(requestBody)
    }


    /*
    * 上传图片并且返回文件地址
    * */
    suspend fun goUpImage(imageUrl: String, requestBody: RequestBody): Observable<Response<ResponseBody>>{
        return upImage(imageUrl,requestBody)
    }


    /*
    * 上传图片并且返回文件地址
    * */
    private suspend fun upImage(imageUrl: String, requestBody: RequestBody): Observable<Response<ResponseBody>>{
        // The Observable is returned as is rather than awaited, so the caller must subscribe to it
        // to get the upload response.
        return withContext(Dispatchers.IO){
            providerOSS.uploadImage(imageUrl,requestBody)
        }
    }

    /*
    * 合成背景
    * */
    suspend fun changeBG(requestBody: RequestBody): ChangeBgResponseBean {
        return goChangeBG(requestBody)
    }

    /*
    *合成背景
    * */
    private suspend fun goChangeBG(requestBody: RequestBody):ChangeBgResponseBean{
        return withContext(Dispatchers.IO) {
            await(provider.changeBG(requestBody))
        }
    }

    /*
   * 制作蒙层
   * */
    private suspend fun goMakeChangBgPhoto(requestBody: RequestBody):SmudgResponseBean {

        return withContext(Dispatchers.IO) {
            await(provider.makeChangBgPhoto(requestBody))
        }
    }

    companion object {
        /**
         * Created lazily by getInstance; reading it before then would throw, which is why
         * getInstance tests isInitialized.
         */
        private lateinit var instance: ChangeBgRepository

        fun getInstance(): ChangeBgRepository {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both passed the outer check from each creating an instance.
            if (!Companion::instance.isInitialized) {
                synchronized(ChangeBgRepository::class.java) {
                    if (!Companion::instance.isInitialized) {
                        instance = ChangeBgRepository()
                    }
                }
            }
            return instance
        }
    }
}
