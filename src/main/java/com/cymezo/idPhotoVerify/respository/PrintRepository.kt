/*
 * Sends a print request body through the inherited provider on the IO dispatcher and returns the
 * awaited PlatformBean; callers share one instance obtained from getInstance.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.PlatformBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

class PrintRepository : BaseRepository(){

    suspend fun printPlatform(requestBody: RequestBody) = requestPrintPlatform(requestBody)

    private suspend fun requestPrintPlatform(requestBody: RequestBody) : PlatformBean {
        return withContext(Dispatchers.IO) {
            await(provider.printPlatform(requestBody))
        }
    }

    companion object{

        private lateinit var instance: PrintRepository

        fun getInstance() : PrintRepository{
            if (!::instance.isInitialized){
                // The second check under the lock stops two threads that both saw no instance from
                // each creating one.
                synchronized(PrintRepository::class.java){
                    if (!::instance.isInitialized){
                        instance = PrintRepository()
                    }
                }
            }
            return instance
        }
    }
}
