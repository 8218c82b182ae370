/*
 * Suspending calls for an order's details, its state, WeChat and Alipay payment data, order
 * confirmation and photo cropping, each returning a typed bean. Every public method delegates to a
 * private helper that switches to Dispatchers.IO and returns the result of passing the matching
 * provider call to await. Exceptions thrown inside withContext propagate to the caller. The
 * companion keeps one shared repository, created the first time getInstance is called.
 */
package com.cymezo.idPhotoVerify.respository

import com.cymezo.idPhotoVerify.model.AliPayBean
import com.cymezo.idPhotoVerify.model.ConfirmElectronicOrderBean
import com.cymezo.idPhotoVerify.model.CropBean
import com.cymezo.idPhotoVerify.model.OrderInfoEleBean
import com.cymezo.idPhotoVerify.model.OrderStateEleBean
import com.cymezo.idPhotoVerify.model.WechatPayBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

class PayRepository : BaseRepository() {


    suspend fun orderDetail(orderId: String): OrderInfoEleBean {
        return orderInfoEle(orderId)
    }


    suspend fun wechatPayEle(orderId: String): WechatPayBean {
        return requestWechatPayEle(orderId)
    }


    suspend fun confirmEleOrder(requestBody: RequestBody): ConfirmElectronicOrderBean {
        return requestConfirmEleOrder(requestBody)
    }


    /**
     * Callers on the main dispatcher suspend here rather than block, because the wait on the
     * provider call runs on the IO pool.
     */
    private suspend fun crop(requestBody: RequestBody): CropBean = withContext(Dispatchers.IO) {
        await(provider.crop(requestBody))
    }

    private suspend fun requestConfirmEleOrder(requestBody: RequestBody): ConfirmElectronicOrderBean =
        withContext(Dispatchers.IO) {
            await(provider.confirmEleOrder(requestBody))
        }

    private suspend fun requestAliPayEle(orderId: String): AliPayBean =
        withContext(Dispatchers.IO) {
            await(provider.aliPayEle(orderId))
        }

    private suspend fun orderInfoEle(orderId: String): OrderInfoEleBean =
        withContext(Dispatchers.IO) {
            await(provider.orderInfoEle(orderId))
        }

    private suspend fun requestOrderStateEle(orderId: String): OrderStateEleBean =
        withContext(Dispatchers.IO) {
            await(provider.orderStateEle(orderId))
        }

    private suspend fun requestWechatPayEle(orderId: String): WechatPayBean =
        withContext(Dispatchers.IO) {
            await(provider.wechatPayEle(orderId))
        }

    /**
     * These wrappers have no declared return type, so changing a private helper's return type
     * silently changes the public signature.
     */
    suspend fun orderStateEle(orderId: String) = requestOrderStateEle(orderId)

    suspend fun aliPayEle(orderId: String) = requestAliPayEle(orderId)

    suspend fun goCrop(requestBody: RequestBody) = crop(requestBody)

    companion object {
        // Reading this before assignment throws, so it is only read through getInstance.
        private lateinit var instance: PayRepository

        // Double-checked lazy creation of the shared repository
        fun getInstance(): PayRepository {
            if (!::instance.isInitialized) {
                synchronized(PayRepository::class.java) {
                    // The second check stops a thread that waited on the lock from replacing an
                    // instance another thread has just created.
                    if (!::instance.isInitialized) {
                        instance = PayRepository()
                    }
                }
            }
            return instance
        }
    }
}
