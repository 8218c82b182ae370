/*
 * Fetches hot specs, specs matching a keyword, and specs with no keyword from the inherited
 * provider, each wrapped in withContext(Dispatchers.IO) and passed to await, with one shared
 * instance from getInstance.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.HotSpecsBean
import com.cymezo.idPhotoVerify.model.SpecsInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class  SearchRepository : BaseRepository() {

    suspend fun getHotSpecs() = requestHotSpecs()

    private   suspend fun requestHotSpecs(): HotSpecsBean {
        return  withContext(Dispatchers.IO){
                await(provider.getHotSpecs())
        }
    }

    suspend fun getSpecs(keyWord: String) = requestSpecs(keyWord)

    private   suspend fun requestSpecs(keyWord: String) : SpecsInfo{
        return withContext(Dispatchers.IO){
            await(provider.specs(keyWord))
        }
    }

    /**
     * Unlike the private keyword overload, this one is public and calls provider.getSpecs with no
     * keyword, returning the same SpecsInfo type.
     */
    suspend fun requestSpecs() : SpecsInfo{
        return withContext(Dispatchers.IO){
            await(provider.getSpecs())
        }
    }


    companion object{
        private lateinit var instance : SearchRepository

        fun getInstance(): SearchRepository {
                if (!::instance.isInitialized){
                    // The lock is taken only while uninitialized, and the inner recheck stops a
                    // second instance from being built.
                    synchronized(SearchRepository::class.java){
                        if (!::instance.isInitialized){
                            instance = SearchRepository()
                        }
                    }
                }
            return instance
        }
    }
}
