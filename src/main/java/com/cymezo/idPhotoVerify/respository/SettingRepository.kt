/*
 * Holds one shared repository that fetches version data for a check, running the provider's
 * version call on the IO dispatcher through await.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.VersionBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingRepository : BaseRepository() {


    companion object {
        private lateinit var instance: SettingRepository
        fun getInstance(): SettingRepository {
            // Same double check as in ServiceRepository: the outer test skips the lock once the
            // instance is set.
            if (!::instance.isInitialized) {
                synchronized(SettingRepository::class.java) {
                    if (!::instance.isInitialized) {
                        instance = SettingRepository()
                    }
                }
            }
            return instance
        }
    }

    suspend fun checkVer(): VersionBean = getVer()

    private suspend fun getVer(): VersionBean =
        withContext(Dispatchers.IO) {
            await(provider.getVersion())
        }

}
