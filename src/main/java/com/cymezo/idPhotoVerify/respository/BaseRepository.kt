package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.network.HttpProvider
import com.cymezo.idPhotoVerify.network.HttpService
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call

/**
 *  检索数据的基类
 */
open class BaseRepository {
    val provider: HttpService = HttpProvider.getInstance().createService(HttpService::class.java)
    val providerOSS: HttpService = HttpProvider.getInstance().createOSSService(HttpService::class.java)

    /**
     * Suspends until ResponseCallback resumes it: with the body for HTTP 200 with a non-null body,
     * else with the failure, which the await throws.
     */
    protected suspend fun <T : Any> await(call: Call<T>): T {
        return suspendCoroutine { continuation ->
            call.enqueue(ResponseCallback<T>(continuation))
        }
    }
}
