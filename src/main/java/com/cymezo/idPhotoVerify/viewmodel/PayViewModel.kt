/*
 * Sends payment, order and crop requests through PayRepository and puts each reply into its own
 * LiveData for the screen to observe. Every public method runs its work inside launch, inherited
 * from BaseViewModel, and writes the repository's result to one field. confirmEleOrder and crop
 * first build a JSON request body here. PayVMFactory passes the repository into the constructor.
 */
package com.cymezo.idPhotoVerify.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cymezo.idPhotoVerify.model.AliPayBean
import com.cymezo.idPhotoVerify.model.ConfirmElectronicOrderBean
import com.cymezo.idPhotoVerify.model.CropBean
import com.cymezo.idPhotoVerify.model.CropGenerateOrders
import com.cymezo.idPhotoVerify.model.OrderInfoEleBean
import com.cymezo.idPhotoVerify.model.OrderStateEleBean
import com.cymezo.idPhotoVerify.model.WechatPayBean
import com.cymezo.idPhotoVerify.respository.PayRepository
import com.cymezo.idPhotoVerify.util.Logger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class PayViewModel(
    private val payRepository: PayRepository
) : BaseViewModel() {

    /**
     * Each holder is created lazily on first access. Results are stored with .value, which
     * LiveData only allows on the main thread, so the launch blocks must run there.
     */
    val confirmElectronicOrderBean: MutableLiveData<ConfirmElectronicOrderBean> by lazy { MutableLiveData<ConfirmElectronicOrderBean>() }
    val orderStateEleBean: MutableLiveData<OrderStateEleBean> by lazy { MutableLiveData<OrderStateEleBean>() }
    val orderStateEleBeanAgain: MutableLiveData<OrderStateEleBean> by lazy { MutableLiveData<OrderStateEleBean>() }
    val wechatPayBean: MutableLiveData<WechatPayBean> by lazy { MutableLiveData<WechatPayBean>() }
    val aliPayBean: MutableLiveData<AliPayBean> by lazy { MutableLiveData<AliPayBean>() }
    val orderInfoEleBean: MutableLiveData<OrderInfoEleBean> by lazy { MutableLiveData<OrderInfoEleBean>() }
    val cropBean: MutableLiveData<CropBean> by lazy { MutableLiveData<CropBean>() }

    /**
     * 电子申请支付宝
     */
    fun aliPayEle(orderId: String) = launch {
        aliPayBean.value = payRepository.aliPayEle(orderId)
    }

    /**
     * 电子申请订单详情
     */
    fun orderDetail(orderId: String) = launch {
        orderInfoEleBean.value = payRepository.orderDetail(orderId)
    }

    /**
     * 电子申请微信支付
     */
    fun wechatPayEle(orderId: String) = launch {
        wechatPayBean.value = payRepository.wechatPayEle(orderId)
    }

    /**
     * 确认电子订单
     */
    fun confirmEleOrder(serialNumber: String, isOn: Boolean, backNumber: Int, promotionCode: String,changeClothes:Boolean) = launch {
        // The wire keys are snake_case, and isOn is sent under the name is_fair.
        val jsonObject = JsonObject()
        jsonObject.addProperty("serial_number", serialNumber)
        jsonObject.addProperty("is_fair", isOn)
        jsonObject.addProperty("back_number", backNumber)
        jsonObject.addProperty("promotion_code", promotionCode)
        jsonObject.addProperty("change_clothes", changeClothes)
        // Both JSON requests use this UTF-8 media type. If parsing fails, toMediaTypeOrNull
        // returns null.
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, jsonObject.toString())
        confirmElectronicOrderBean.value = payRepository.confirmEleOrder(requestBody)
    }

    /**
     * 电子订单状态
     */
    fun orderStateEle(orderId: String, flag: Int) = launch {
        // Only flag 0 fills orderStateEleBean. Any other value, such as 1, fills
        // orderStateEleBeanAgain, so a repeated status check reaches a separate observer.
        if (flag == 0) {
            orderStateEleBean.value = payRepository.orderStateEle(orderId)
        } else {
            orderStateEleBeanAgain.value = payRepository.orderStateEle(orderId)
        }
    }

    /**
     * 裁剪证件照
     */
    fun crop(
            targetWidth: Int,
            targetHeight: Int,
            targetMinSize: Int,
            targetMaxSize: Int,
            dpi: Int,
            key: String
    ) = launch {
        val cropGenerateOrders = CropGenerateOrders()
        cropGenerateOrders.key = key
        cropGenerateOrders.change_bg_and_cut = false
        // Both lists keep their order: crop_size is [width, height], for example [295, 413], and
        // file_size is [min, max].
        cropGenerateOrders.crop_size = arrayListOf(targetWidth, targetHeight)
        cropGenerateOrders.file_size = arrayListOf(targetMinSize, targetMaxSize)
        // A dpi of 0 leaves ppi at the default value of CropGenerateOrders.
        if (dpi != 0) {
            cropGenerateOrders.ppi = dpi
        }
        val cropJsonStr = Gson().toJson(cropGenerateOrders)
        // This logs the full request, including key.
        Logger.logDebug("jsonObject::${cropJsonStr}")
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = cropJsonStr.toRequestBody(mediaType)
        cropBean.value = payRepository.goCrop(requestBody)
    }

    class PayVMFactory(
        private val payRepository: PayRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored, so the factory returns a PayViewModel no matter which class is
         * requested, and the cast is unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PayViewModel(payRepository) as T
        }

    }
}
