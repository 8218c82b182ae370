/*
 * Wraps five provider requests as suspend functions. Each public method forwards to a private
 * helper, which runs the provider call and its await on Dispatchers.IO, so the caller's thread is
 * not blocked. Callers get the one shared instance from getInstance.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.AppSwitchBean
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.PlatformBean
import com.cymezo.idPhotoVerify.model.SearchSpecIdBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

class PreviewRepository : BaseRepository() {

    suspend fun searchSpecById(specId: Int): SearchSpecIdBean {
        return requestSearchSpecById(specId)
    }

    /**
     * Forwards to makeSmudgePhoto, so an order request goes to provider.makeSmudgePhoto and
     * returns a SmudgResponseBean.
     */
    suspend fun makeOrder(requestBody: RequestBody): SmudgResponseBean {
        return makeSmudgePhoto(requestBody)
    }

    suspend fun printPlatform(requestBody: RequestBody): PlatformBean {
        return requestPrintPlatform(requestBody)
    }

    suspend fun goMakePhoto(
        requestBody: RequestBody
    ): CutResponseBean {
        return makePhoto(requestBody)
    }

    /**
     * withContext suspends the caller until the IO block finishes, and the block's awaited result
     * becomes the return value; the other private helpers follow the same pattern.
     */
    private suspend fun requestPrintPlatform(requestBody: RequestBody): PlatformBean {
        return withContext(Dispatchers.IO) { await(provider.printPlatform(requestBody)) }
    }


    private suspend fun requestAppSwitch(): AppSwitchBean {
        return withContext(Dispatchers.IO) { await(provider.getAppSwitch()) }
    }

    suspend fun getAppSwitch(): AppSwitchBean {
        return requestAppSwitch()
    }

    private suspend fun makePhoto(
        requestBody: RequestBody
    ): CutResponseBean {
        return withContext(
            Dispatchers.IO
        ) { await(provider.makePhoto(requestBody)) }
    }

    private suspend fun requestSearchSpecById(specId: Int): SearchSpecIdBean {
        return withContext(Dispatchers.IO) { await(provider.searchSpecById(specId)) }
    }


    private suspend fun makeSmudgePhoto(requestBody: RequestBody): SmudgResponseBean {
        return withContext(Dispatchers.IO) { await(provider.makeSmudgePhoto(requestBody)) }
    }

    companion object {
        /**
         * Reading this before it is first assigned throws, so access goes only through
         * getInstance.
         */
        private lateinit var instance: PreviewRepository

        // Lazily creates the shared instance with double-checked locking.
        fun getInstance(): PreviewRepository {
            if (!::instance.isInitialized) {
                synchronized(PreviewRepository::class.java) {
                    // Checked again inside the lock because two threads can both pass the first
                    // check; only the first one to enter creates the instance.
                    if (!::instance.isInitialized) {
                        instance = PreviewRepository()
                    }
                }
            }
            return instance
        }
    }


}
