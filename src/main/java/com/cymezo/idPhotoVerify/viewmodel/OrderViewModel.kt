/*
 * Holds the order screens' state in LiveData fields and fills them from OrderRepository. Each
 * public method runs its work through BaseViewModel's launch with a main block; delete and
 * download also pass a second block that sets their result flag false and shows a toast. Results
 * go from the repository into the matching field for the UI to observe: delete and download
 * results arrive as flags, and the print request arrives as a built link. Photo download hands off
 * to an RxJava chain that downloads and saves on the io scheduler and reports on the main thread.
 * OrderVMFactory supplies the repository when the ViewModel is created.
 */
package com.cymezo.idPhotoVerify.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.model.OrderListInfoEleBean
import com.cymezo.idPhotoVerify.model.PlatformRequestBean
import com.cymezo.idPhotoVerify.respository.OrderRepository
import com.cymezo.idPhotoVerify.util.ImageSaver
import com.cymezo.idPhotoVerify.util.Logger
import com.cymezo.idPhotoVerify.view.dialog.ProgressDialogUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class OrderViewModel(private val orderRepository: OrderRepository) : BaseViewModel() {

    //全部订单
    val orderList: MutableLiveData<OrderListInfoEleBean> by lazy {
        // Created on first access. getOrderList and getOrderListState(0) both write into this same
        // field.
        MutableLiveData<OrderListInfoEleBean>()
    }

    //未支付
    val unpaidOrderList: MutableLiveData<OrderListInfoEleBean> by lazy {
        MutableLiveData<OrderListInfoEleBean>()
    }

    //已支付
    val paidOrderList: MutableLiveData<OrderListInfoEleBean> by lazy {
        MutableLiveData<OrderListInfoEleBean>()
    }

    //邮件发送
    val sendSuccess: MutableLiveData<BaseCode> by lazy {
        MutableLiveData<BaseCode>()
    }

    //删除订单
    val delSuccess: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    //下载照片
    val downSuccess: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    //打印跳转平台
    val printPlatform: MutableLiveData<Uri.Builder> by lazy {
        MutableLiveData<Uri.Builder>()
    }

    fun delOrder(orderId: String) = launch(
        {
            val result: BaseCode = orderRepository.delOrder(orderId)
            // Only code 200 counts as deleted. Any other code shows the server's error text and
            // posts false.
            if (result.code != 200) {
                Logger.showCustomToast("" + result.error)
            }
            delSuccess.value = (result.code == 200)
        },
        {
            delSuccess.value = false
            Logger.showCustomToast("删除异常")
        }
    )

    fun clearSpec() = launch(
        {
            orderRepository.clearSelectedSpec()
        }
    )

    fun getOrderList() = launch(
        {
            orderList.value = orderRepository.getOrder()
        }
    )

    /**
     * Tab index to order state: 0 is all (into orderList), 1 is unpaid, 2 is paid. Any other value
     * posts nothing.
     */
    fun getOrderListState(i: Int) = launch(
        {
            if (i == 0) {
                orderList.value = orderRepository.requestOrderState("all")
            } else if (i == 1) {
                unpaidOrderList.value = orderRepository.requestOrderState("unpaid")
            } else if (i == 2) {
                paidOrderList.value = orderRepository.requestOrderState("paid")
            }
        }
    )

    /**
     * 发送邮件
     */
    fun sendEmail(
        orderId: String,
        mail: String,
        mailName: String,
        fileName: String,
        content: String
    ) = launch(
        {
            // Builds
            // {"is_print":false,"user_email":mail,"filename":fileName,"custom_data":{"title":mailName,"content":content}}.
            val bodyObject = JsonObject()
            bodyObject.addProperty("is_print", false)
            bodyObject.addProperty("user_email", mail)
            bodyObject.addProperty("filename", fileName)
            val customObject = JsonObject()
            customObject.addProperty("title", mailName)
            customObject.addProperty("content", content)
            bodyObject.add("custom_data", customObject)
            val body = bodyObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val report = orderRepository.email(orderId, body)
            // The report is posted whatever its code, so observers must check it themselves.
            sendSuccess.value = report
        }
    )

    fun printPlatform(serialNumber: String, isOn: Boolean, backNumber: Int) = launch(
        {
            val jsonBean = PlatformRequestBean()
            jsonBean.serial_number = serialNumber
            jsonBean.back_number = backNumber
            jsonBean.is_fair = isOn
            // Gson serialises the bean's fields as set above, so the JSON keys follow
            // PlatformRequestBean's property names.
            val bodyObject = Gson().toJson(jsonBean)
            val body = bodyObject.toRequestBody("application/json; charset=utf-8".toMediaType())
            val report = orderRepository.printPlatform(body)
            if (report.code == 200) {
                // On success the platform URL gains query parameters. For example,
                // unit_per_printing 4 gives sheets_number=4, and the token is "Bearer " followed
                // by userId, a colon and userKey.
                val builder = Uri.parse(AppConfig.instance.printPlatformUrl).buildUpon()
                builder.appendQueryParameter("image_url", report.image_url)
                builder.appendQueryParameter("spec_name", report.spec_name)
                builder.appendQueryParameter("sheets_number", "" + report.unit_per_printing)
                builder.appendQueryParameter("token", "Bearer " + AppConfig.instance.userId + ":" + AppConfig.instance.userKey)
                builder.appendQueryParameter("payment", "wechat,alipay")
                printPlatform.value = builder
            } else {
                // Only this failure branch dismisses the progress dialog. On success, dismissing
                // it is left to whoever observes printPlatform.
                ProgressDialogUtil.dismiss()
                Logger.showCustomToast("上传图片失败 请稍后重试~~~")
            }
        }
    )

    /**
     * 下载照片
     */
    fun downPhoto(urlArray: ArrayList<String>, orderId: String, context: Context) = launch(
        {
            // Each URL is emitted in order. The map step runs on the io scheduler, downloads with
            // a blocking execute(), and saves the body under the current milliseconds plus orderId
            // plus ".jpg". It emits the saved path.
            Observable.fromIterable(urlArray)
                .map(object : Function<String, String> {
                    override fun apply(t: String): String {
                        return ImageSaver.saveImage(orderRepository.downPhoto(t).execute().body(), System.currentTimeMillis().toString() + orderId + ".jpg", context)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Observer<String> {
                        // Stays null when urlArray is empty, so onComplete then reports failure.
                        var allSaved: Boolean? = null
                        override fun onComplete() {
                            // Example: three URLs where the second save returns "" leaves allSaved
                            // false, so false is posted.
                            downSuccess.value = allSaved ?: false
                            Logger.logDebug("onComplete")
                        }

                        override fun onNext(t: String) {
                            // True only while every save so far has a path; an empty path
                            // counts as failure.
                            allSaved = (allSaved ?: true) && t != ""
                            Logger.logDebug("path: $t")
                        }

                        override fun onError(e: Throwable) {
                            // Any exception thrown in the download or save step ends the stream
                            // here, so later URLs are not processed.
                            downSuccess.value = false
                            Logger.showCustomToast("下载失败,请重试！")
                        }

                        override fun onSubscribe(d: Disposable) {
                        }
                    }
                )
        },
        {
            downSuccess.value = false
            Logger.showCustomToast("下载失败,请重试！")
        }
    )

    class OrderVMFactory(private val orderRepository: OrderRepository) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Returns an OrderViewModel for any modelClass through an unchecked cast.
            return OrderViewModel(orderRepository) as T
        }
    }

}
