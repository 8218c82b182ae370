/*
 * Loads hot spec keys and upload data from a provider, each call moved onto the IO dispatcher, and
 * starts image uploads through a second provider that returns an Observable. Callers reach the one
 * shared instance through getInstance.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.SearchSpecKeyBean
import com.cymezo.idPhotoVerify.model.UpOriginalBean
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The private constructor means getInstance is the only way to obtain a repository.
 */
class CropRepository private constructor() : BaseRepository() {
    suspend fun getHotSpec() = getSpec()

    private suspend fun getSpec(): SearchSpecKeyBean {
        return withContext(Dispatchers.IO) {
            await(provider.getHotSpecs())
        }
    }

    suspend fun getUpOss() = requestUpOss()
    private suspend fun requestUpOss(): UpOriginalBean {
        return withContext(Dispatchers.IO) {
            await(provider.getUpOriginal())
        }
    }


    suspend fun goUpImage(
        imageUrl: String,
        requestBody: RequestBody
    ) = upImage(imageUrl, requestBody)


    private suspend fun upImage(
        imageUrl: String,
        requestBody: RequestBody
    ): Observable<Response<ResponseBody>> {
        // withContext covers only getting the Observable; any work it defers until subscription
        // runs wherever the caller subscribes.
        return withContext(Dispatchers.IO) {
            providerOSS.uploadImage(imageUrl, requestBody)
        }

    }

    companion object {
        private lateinit var instance: CropRepository

        fun getInstance(): CropRepository {
            // The outer check skips locking once an instance exists, and the inner check stops two
            // threads that both saw it unset from each building one.
            if (!::instance.isInitialized) {
                synchronized(CropRepository::class.java) {
                    if (!::instance.isInitialized) {
                        instance = CropRepository()
                    }
                }
            }
            return instance
        }
    }
}
