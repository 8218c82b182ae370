/*
 * Gives the order screens one shared access point for order data. It clears selected specs through
 * SpecDao, and sends order list, state, deletion, print-platform and email requests through the
 * inherited provider, each wrapped in withContext(Dispatchers.IO) and passed to await. The
 * constructor is private, so get an instance through getInstance. Photo downloads instead return
 * an unexecuted Retrofit Call from providerOSS.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.db.SpecDao
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.model.OrderListInfoEleBean
import com.cymezo.idPhotoVerify.model.PlatformBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

class OrderRepository private constructor(private val specDao: SpecDao) : BaseRepository() {

    companion object {

        private lateinit var instance: OrderRepository

        /**
         * Only the first call's specDao is used; later calls return the existing instance and
         * ignore their argument.
         */
        fun getInstance(specDao: SpecDao): OrderRepository {
            if (!::instance.isInitialized) {
                synchronized(OrderRepository::class.java) {
                    // Checked again inside the lock so that a thread which waited while another
                    // built the instance does not create a second one.
                    if (!::instance.isInitialized) {
                        instance = OrderRepository(specDao)
                    }
                }
            }
            return instance
        }
    }

    // Deselects every spec that is currently marked as selected.
    suspend fun clearSelectedSpec() {
        withContext(Dispatchers.IO) {
            val selectSpecs = specDao.findSelected()
            // With one selected spec this deselects it; with several, the loop below deselects
            // each of them, including the first again.
            if (selectSpecs.isNotEmpty()) {
                specDao.deselect(selectSpecs[0].specId)
            }
            if (selectSpecs.size > 1) {
                selectSpecs.forEach {
                    specDao.deselect(it.specId)
                }
            }
        }
    }

    suspend fun getOrder() = requestOrder()

    private suspend fun requestOrder(): OrderListInfoEleBean = withContext(Dispatchers.IO) {
        await(provider.orderList())
    }

    suspend fun requestOrderState(state: String): OrderListInfoEleBean = withContext(Dispatchers.IO) {
        await(provider.orderState(state))
    }

    suspend fun delOrder(orderId: String) = requestDelOrder(orderId)

    private suspend fun requestDelOrder(orderId: String): BaseCode = withContext(Dispatchers.IO) {
        await(provider.deleteOrder(orderId))
    }

    suspend fun printPlatform(requestBody: RequestBody) =
        requestPrintPlatform(requestBody)

    private suspend fun requestPrintPlatform(requestBody: RequestBody): PlatformBean = withContext(Dispatchers.IO) {
        await(provider.printPlatform(requestBody))
    }

    suspend fun email(orderId: String, requestBody: RequestBody) =
        sendEmail(orderId, requestBody)

    private suspend fun sendEmail(orderId: String, requestBody: RequestBody): BaseCode = withContext(Dispatchers.IO) {
        await(provider.sendEmail(orderId, requestBody))
    }

    /**
     * This does not suspend: the returned Call has not run yet, so the caller must execute or
     * enqueue it.
     */
    fun downPhoto(url: String) =
        requestDownPhoto(url)

    private fun requestDownPhoto(url: String): Call<ResponseBody> =
        providerOSS.downloadPhoto(url)
}
