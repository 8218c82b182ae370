/*
 * Gives callers one shared repository for fetching problem data by type and phone-number data.
 * Each public call delegates to a private one that moves onto the IO dispatcher and passes the
 * provider's call to await.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.PhoneNumberBean
import com.cymezo.idPhotoVerify.model.ProblemResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ServiceRepository : BaseRepository() {


    companion object {
        private lateinit var instance: ServiceRepository
        fun getInstance(): ServiceRepository {
            // The lock is taken only while no instance exists, and the inner check makes a caller
            // that lost the race reuse the instance built inside it.
            if (!::instance.isInitialized) {
                synchronized(ServiceRepository::class.java) {
                    if (!::instance.isInitialized) {
                        instance = ServiceRepository()
                    }
                }
            }
            return instance
        }
    }

    suspend fun getProblems(type: String): ProblemResponseBean = requestProblems(type)

    private suspend fun requestProblems(type: String): ProblemResponseBean =
        withContext(Dispatchers.IO) {
            await(provider.getProblems(type))
        }

    suspend fun getNumbers(): PhoneNumberBean = requestNumbers()

    private suspend fun requestNumbers(): PhoneNumberBean =
        withContext(Dispatchers.IO) {
            await(provider.getNumbers())
        }

}
