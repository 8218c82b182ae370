/*
 * Two OkHttp clients share the same timeouts, and only client adds the Authorization header. Each
 * createService or createOSSService call builds a new Retrofit on the current apiBaseUrl, with
 * Gson bodies and adapters for Call, Observable and Deferred returns.
 */
package com.cymezo.idPhotoVerify.network

import com.cymezo.idPhotoVerify.config.AppConfig
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services: the API on [AppConfig.apiBaseUrl], and the storage service, whose
 * calls all pass a full signed URL.
 */
class HttpProvider private constructor() {

    /**
     * Allows 30 s to connect and 60 s per read; client inherits both through newBuilder.
     */
    private val ossClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** Sends the anonymous user as "Authorization: Bearer <user_id>:<user_key>" once it has one. */
    private val client = ossClient.newBuilder()
        .addInterceptor { chain ->
            val config = AppConfig.instance
            // AppConfig is read per request, so credentials set later apply to the next call.
            val request = chain.request().newBuilder()
            if (config.userId.isNotEmpty()) {
                // For example, userId u1 and userKey k1 give Bearer u1:k1.
                request.header("Authorization", "Bearer %s:%s".format(config.userId, config.userKey))
            }
            chain.proceed(request.build())
        }
        .build()

    fun <T> createService(service: Class<T>): T = retrofit(client).create(service)

    fun <T> createOSSService(service: Class<T>): T = retrofit(ossClient).create(service)

    /**
     * Retrofit requires the base URL to end in a slash; the relative paths in HttpService and
     * AppConfig rely on it.
     */
    private fun retrofit(client: OkHttpClient) = Retrofit.Builder()
        .baseUrl(AppConfig.instance.apiBaseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    companion object {
        // Built once, on the first getInstance call.
        private val provider by lazy { HttpProvider() }

        fun getInstance() = provider
    }
}
