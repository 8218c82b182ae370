/*
 * Singleton repository that loads one spec by id. The public search delegates to a private request
 * that awaits the HTTP service call, so a network failure, a non-200 code or an empty body reaches
 * the caller as a thrown exception.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.SearchSpecIdBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SpecDetailRepository : BaseRepository() {

    companion object {
        private lateinit var instance: SpecDetailRepository

        // Lazily created singleton with double-checked locking
        fun getInstance(): SpecDetailRepository {
            if (!::instance.isInitialized) {
                synchronized(SpecDetailRepository::class.java) {
                    // The second check stops a thread that was waiting on the lock from replacing
                    // an instance another thread has just created.
                    if (!::instance.isInitialized) {
                        instance = SpecDetailRepository()
                    }
                }
            }
            return instance
        }
    }

    suspend fun searchSpecById(specId: Int): SearchSpecIdBean {
        return requestSearchSpecById(specId)
    }

    private suspend fun requestSearchSpecById(specId: Int): SearchSpecIdBean {
        // await only enqueues the call and suspends, so the Main thread is not blocked while the
        // request runs.
        return withContext(Dispatchers.Main) { await(provider.searchSpecById(specId)) }
    }

}
