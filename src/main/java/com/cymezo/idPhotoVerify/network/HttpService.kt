/*
 * Declares every server call as a Retrofit method. Call methods run only when executed or
 * enqueued. uploadImage returns an RxJava Observable, and getPhotography and getAdver return
 * coroutine Deferreds, served by HttpProvider's adapters. Photo work chains through keys:
 * getUpOriginal or getMaskUpOss gives a signed URL and a key, uploadImage puts the bytes there,
 * and later bodies name that key. Orders chain through order_id: confirmEleOrder returns it, and
 * the order, state and payment calls take it in their path.
 */
package com.cymezo.idPhotoVerify.network

import com.cymezo.idPhotoVerify.model.AdverBean
import com.cymezo.idPhotoVerify.model.AliPayBean
import com.cymezo.idPhotoVerify.model.AppSwitchBean
import com.cymezo.idPhotoVerify.model.BaseCode
import com.cymezo.idPhotoVerify.model.BodyBackgroundBean
import com.cymezo.idPhotoVerify.model.BodyModelsBean
import com.cymezo.idPhotoVerify.model.BodyPicBean
import com.cymezo.idPhotoVerify.model.BodySNBean
import com.cymezo.idPhotoVerify.model.BodySpecsBean
import com.cymezo.idPhotoVerify.model.ChangeBgResponseBean
import com.cymezo.idPhotoVerify.model.ClothesBean
import com.cymezo.idPhotoVerify.model.ColorBean
import com.cymezo.idPhotoVerify.model.ConfirmElectronicOrderBean
import com.cymezo.idPhotoVerify.model.CropBean
import com.cymezo.idPhotoVerify.model.CutResponseBean
import com.cymezo.idPhotoVerify.model.HotSpecsBean
import com.cymezo.idPhotoVerify.model.OrderInfoEleBean
import com.cymezo.idPhotoVerify.model.OrderListInfoEleBean
import com.cymezo.idPhotoVerify.model.OrderStateEleBean
import com.cymezo.idPhotoVerify.model.PhoneNumberBean
import com.cymezo.idPhotoVerify.model.PhotographyBean
import com.cymezo.idPhotoVerify.model.PlatformBean
import com.cymezo.idPhotoVerify.model.ProblemResponseBean
import com.cymezo.idPhotoVerify.model.SearchSpecIdBean
import com.cymezo.idPhotoVerify.model.SmudgResponseBean
import com.cymezo.idPhotoVerify.model.SpecsInfo
import com.cymezo.idPhotoVerify.model.UpOriginalBean
import com.cymezo.idPhotoVerify.model.UserIDBean
import com.cymezo.idPhotoVerify.model.VersionBean
import com.cymezo.idPhotoVerify.model.WechatPayBean
import io.reactivex.Observable
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The server's API, relative to [com.cymezo.idPhotoVerify.config.AppConfig.apiBaseUrl]. Every
 * body is the JSON of the bean named in its KDoc. Calls after [getUserId] carry the header
 * "Authorization: Bearer <user_id>:<user_key>" (HttpProvider).
 */
interface HttpService {
    /** A new anonymous user: user_id and user_key. */
    @POST("user_id")
    fun getUserId(): Call<UserIDBean>

    /** The whole spec catalogue, in groups. */
    @GET("specs")
    fun getSpecs(): Call<SpecsInfo>

    /** The specs whose name holds the keyword. */
    @GET("specs/search")
    fun specs(@Query("key_word") keyWord: String): Call<SpecsInfo>

    /**
     * The id goes into the path, so spec_id 12 requests specs/12; the answer is the full SpecInfo.
     */
    @GET("specs/{spec_id}")
    fun searchSpecById(@Path("spec_id") specId: Int): Call<SearchSpecIdBean>

    /**
     * The answer is also read as SearchSpecKeyBean, which is the same class.
     */
    @GET("hot_specs")
    fun getHotSpecs(): Call<HotSpecsBean>

    /**
     * The list arrives in ColorBean.colors.
     */
    @GET("background_colors")
    fun getBackgroundColors(): Call<ColorBean>

    /**
     * The groups arrive in ClothesBean.data, not in result.
     */
    @GET("clothes")
    fun getClothes(): Call<ClothesBean>

    /**
     * AppConfig.applySwitch takes this answer and keeps its defaults unless code is 200.
     */
    @GET("app_switch")
    fun getAppSwitch(): Call<AppSwitchBean>

    /**
     * Returns a Deferred from the coroutine adapter; await() gives the parsed body.
     */
    @GET("photography")
    fun getPhotography(): Deferred<PhotographyBean>

    /** The adverts shown at [position] ("bottom": the home banner). */
    @GET("adver")
    fun getAdver(@Query("position") position: String): Deferred<AdverBean>

    /** A signed URL to PUT the original photo to, and the key it will be known by. */
    @GET("upload_url")
    fun getUpOriginal(): Call<UpOriginalBean>

    /** The same for a mask image. */
    @GET("upload_url/mask")
    fun getMaskUpOss(): Call<UpOriginalBean>

    /** PUTs the raw bytes to a signed URL from [getUpOriginal]. */
    @PUT
    fun uploadImage(@Url imageUrl: String, @Body requestBody: RequestBody): Observable<Response<ResponseBody>>

    /** Body: CutRequestBean. Cuts the uploaded photo out and puts it on the spec's size. */
    @POST("cut")
    fun makePhoto(@Body requestBody: RequestBody): Call<CutResponseBean>

    /**
     * Body: SmudgeRequestBean. The watermarked photos (with the text) and the serial number that
     * buys them with the extra sizes.
     */
    @POST("smudge")
    fun makeSmudgePhoto(@Body requestBody: RequestBody): Call<SmudgResponseBean>

    /** Body: ChangeRequestBean. */
    @POST("change_bg")
    fun changeBG(@Body requestBody: RequestBody): Call<ChangeBgResponseBean>

    /** Body: SmudgeBgRequestBean. */
    @POST("change_bg/smudge")
    fun makeChangBgPhoto(@Body requestBody: RequestBody): Call<SmudgResponseBean>

    /** Body: PlatformRequestBean. The printable image of a serial number. */
    @POST("print_platform")
    fun printPlatform(@Body requestBody: RequestBody): Call<PlatformBean>

    /** Body: CropGenerateOrders. */
    @POST("crop")
    fun crop(@Body requestBody: RequestBody): Call<CropBean>

    /** Body: {serial_number, is_fair, back_number, promotion_code, change_clothes}. */
    @POST("orders")
    fun confirmEleOrder(@Body requestBody: RequestBody): Call<ConfirmElectronicOrderBean>

    /**
     * orderId is URL-encoded into the path, so an id a/b goes as orders/a%2Fb.
     */
    @GET("orders/{order_id}")
    fun orderInfoEle(@Path("order_id") orderId: String): Call<OrderInfoEleBean>

    /**
     * The answer's pay_state tells whether the order is paid; the rest of the order comes from
     * orderInfoEle.
     */
    @GET("orders/{order_id}/state")
    fun orderStateEle(@Path("order_id") orderId: String): Call<OrderStateEleBean>

    /** The Alipay order string. */
    @POST("orders/{order_id}/alipay")
    fun aliPayEle(@Path("order_id") orderId: String): Call<AliPayBean>

    /** The WeChat Pay request parameters. */
    @POST("orders/{order_id}/wechat_pay")
    fun wechatPayEle(@Path("order_id") orderId: String): Call<WechatPayBean>

    /**
     * Same path as orderState, but with no state query.
     */
    @GET("orders")
    fun orderList(): Call<OrderListInfoEleBean>

    /** [state]: "all", "unpaid" or "paid". */
    @GET("orders")
    fun orderState(@Query("state") state: String): Call<OrderListInfoEleBean>

    /**
     * The answer has only code and error.
     */
    @DELETE("orders/{order_id}")
    fun deleteOrder(@Path("order_id") orderId: String): Call<BaseCode>

    /** Body: {is_print, user_email, filename, custom_data: {title, content}}. */
    @POST("orders/{order_id}/email")
    fun sendEmail(@Path("order_id") orderId: String, @Body requestBody: RequestBody): Call<BaseCode>

    @Streaming
    @GET
    fun downloadPhoto(@Url url: String): Call<ResponseBody>

    /**
     * Groups of models; a value's model_key goes into bodyPic's body.
     */
    @GET("body/models")
    fun bodyModels(): Call<BodyModelsBean>

    /**
     * Specs for body photos, with pixel and millimetre sizes.
     */
    @GET("body/specs")
    fun bodySpecs(): Call<BodySpecsBean>

    /**
     * Backgrounds for body photos, each Parcelable.
     */
    @GET("body/backgrounds")
    fun bodyBg(): Call<BodyBackgroundBean>

    /** Body: {spec_id, key, model_key}. The photo on the chosen body model. */
    @POST("body/pic")
    fun bodyPic(@Body requestBody: RequestBody): Call<BodyPicBean>

    /** Body: {spec_id, key}. The avatar (head) cut of the photo. */
    @POST("body/refer")
    fun bodyRefer(@Body requestBody: RequestBody): Call<BodyPicBean>

    /** Body: {spec_id, key, back_number} (back_number -1: every background). The serial number. */
    @POST("body/serial_number")
    fun bodySn(@Body requestBody: RequestBody): Call<BodySNBean>

    /** Body: FeedbackRequestBean. */
    @POST("feedback")
    fun feedBack(@Body requestBody: RequestBody): Call<BaseCode>

    /**
     * The latest version_code and version_name.
     */
    @GET("version")
    fun getVersion(): Call<VersionBean>

    /**
     * A list of ProblemBean, each a title and content, for the given type.
     */
    @GET("problems")
    fun getProblems(@Query("type") type: String): Call<ProblemResponseBean>

    /**
     * The answer carries one phone_number string.
     */
    @GET("phone_number")
    fun getNumbers(): Call<PhoneNumberBean>
}
