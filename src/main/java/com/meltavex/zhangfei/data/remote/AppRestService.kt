/*
 * Declares every back-end call as a Retrofit interface; RepositoryProvider builds it with a Gson
 * converter and an RxJava 2 call adapter and hands it to AppRepositoryImpl. Each method returns a
 * cold Observable that sends one request per subscription, on the subscribing thread unless the
 * caller picks a scheduler, and emits one parsed body. A non-2xx HTTP status arrives as an
 * HttpException in onError, while a 2xx answer whose status field reports failure is still emitted
 * as a value. Form field and query names go out exactly as written, capitals included.
 */
package com.meltavex.zhangfei.data.remote

import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.data.model.AdResponse
import com.meltavex.zhangfei.data.model.BankCardListResponse
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ChangeDetailReponse
import com.meltavex.zhangfei.data.model.ChangeResponse
import com.meltavex.zhangfei.data.model.ChargeDetailInfoResponse
import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.data.model.ConfirmPackageResponse
import com.meltavex.zhangfei.data.model.CouponResponse
import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.data.model.CurrOderResponse
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.IdCardResponse
import com.meltavex.zhangfei.data.model.MyScoreResponse
import com.meltavex.zhangfei.data.model.OrderDetailResponse
import com.meltavex.zhangfei.data.model.OrderResponse
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.data.model.QiNiuTokenResopnse
import com.meltavex.zhangfei.data.model.ScanCodeResponse
import com.meltavex.zhangfei.data.model.ShopAndChargeResponse
import com.meltavex.zhangfei.data.model.ShopDetailInfoResponse
import com.meltavex.zhangfei.data.model.TokenResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.data.model.VersionResponse
import com.briletro.jrgc.cfinance.data.remote.model.response.OcrLiveResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The back end's API (paths relative to the base_url setting). The login token goes in the
 * Authorization header; a null token sends no header. Maps go out as form fields (POST) or query
 * parameters (GET) under the callers' keys; Retrofit refuses a null value in a map.
 */
interface AppRestService {

    /**
     * Takes no token, so it can be sent before any login.
     */
    @GET("api/version")
    fun checkVersion(): Observable<VersionResponse>

    @GET("api/ad")
    fun getAdImage(): Observable<AdResponse>

    @FormUrlEncoded
    @POST("api/sms/code")
    fun sendCode(@Field("encryptParam") encryptParam: String?): Observable<BaseResponse<Any>>

    /**
     * Same path and answer type as refreshToken; only the contents of the callers' maps differ.
     */
    @FormUrlEncoded
    @POST("api/token")
    fun getToken(@FieldMap map: Map<String, String?>): Observable<TokenResponse>

    @FormUrlEncoded
    @POST("api/token")
    fun refreshToken(@FieldMap map: Map<String, String?>): Observable<TokenResponse>

    @GET("api/user/info")
    fun queryUserInfo(@Header(Constants.AUTH_TOKEN) token: String?): Observable<UserResponse>

    @GET("api/user/third-binding")
    fun judgeThirdBinding(@Header(Constants.AUTH_TOKEN) token: String?): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("api/user/phone/check")
    fun checkOldPhone(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("api/user/phone/change")
    fun changePhone(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * avatar is non-null, so Kotlin callers must pass text here even though most other calls
     * accept null.
     */
    @FormUrlEncoded
    @POST("api/user/avatar")
    fun updateHeadImage(@Header(Constants.AUTH_TOKEN) token: String?, @Field("avatar") avatar: String): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("api/user/address")
    fun changeAddress(@Header(Constants.AUTH_TOKEN) token: String?, @Field("Address") Address: String?): Observable<UserResponse>

    @FormUrlEncoded
    @POST("api/user/real-name")
    fun realNameAuth(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<UserResponse>

    /**
     * Answers both the city areas and the organizations in one CityAndOrganizationResponse.
     */
    @GET("api/organizations")
    fun getOrganization(@Header(Constants.AUTH_TOKEN) token: String?): Observable<CityAndOrganizationResponse>

    /**
     * Both Qiniu calls answer the upload token as data; only the path differs, head-token here and
     * id-token below.
     */
    @GET("api/qiniu/head-token")
    fun getQiNiuHeadToken(@Header(Constants.AUTH_TOKEN) token: String?): Observable<QiNiuTokenResopnse>

    @GET("api/qiniu/id-token")
    fun getQiNiuIDToken(@Header(Constants.AUTH_TOKEN) token: String?): Observable<QiNiuTokenResopnse>

    /**
     * Sends the caller's RequestBody as built, with its own content type and no token; the answer
     * is a bare IdCardResponse without a status field.
     */
    @POST("api/ocr/idcard")
    fun checkIdCard(@Body body: RequestBody): Observable<IdCardResponse>

    /**
     * Works like checkIdCard; the answer carries only confidence and threshold, with no status
     * field.
     */
    @POST("api/ocr/verify")
    fun checkVerify(@Body body: RequestBody): Observable<OcrLiveResponse>

    /**
     * No token; a null argument leaves its query parameter out, and the coordinates travel as
     * text.
     */
    @GET("api/shops")
    fun getShopInfos(@Query("areaCode") areaCode: String?, @Query("latitude") latitude: String?, @Query("longitude") longitude: String?): Observable<ShopAndChargeResponse>

    /**
     * Keyed by a shop identifier, the field that Shop carries in getShopInfos' answer.
     */
    @GET("api/shops/detail")
    fun getShopDetailInfo(@Query("identifier") identifier: String?): Observable<ShopDetailInfoResponse>

    /**
     * Uses the same identifier key as getShopDetailInfo.
     */
    @GET("api/shops/charge")
    fun getChargeDetailInfo(@Query("identifier") identifier: String?): Observable<ChargeDetailInfoResponse>

    /**
     * BatteryID cannot be null, so a scan always sends the field.
     */
    @FormUrlEncoded
    @POST("api/battery/scan")
    fun queryBatteryInfo(@Header(Constants.AUTH_TOKEN) token: String?, @Field("BatteryID") BatteryID: String): Observable<ScanCodeResponse>

    /**
     * The query key is the lowercase areacode, unlike getShopInfos' areaCode; each one matches its
     * own endpoint as written.
     */
    @GET("api/packages")
    fun queryPackages(@Header(Constants.AUTH_TOKEN) token: String?, @Query("areacode") areacode: String?): Observable<ProductListResponse>

    @GET("api/package/current")
    fun queryCurrPackage(@Header(Constants.AUTH_TOKEN) token: String?): Observable<CurrPackageResponse>

    /**
     * A null PackageId or month is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("api/package/confirm")
    fun confirmPackage(@Header(Constants.AUTH_TOKEN) token: String?, @Field("PackageId") PackageId: String?, @Field("month") month: String?): Observable<ConfirmPackageResponse>

    @FormUrlEncoded
    @POST("api/package/store")
    fun doPackageStorage(@Header(Constants.AUTH_TOKEN) token: String?, @Field("Days") Days: String): Observable<BaseResponse<Any>>

    @GET("api/rent/current")
    fun getRemianInfo(@Header(Constants.AUTH_TOKEN) token: String?): Observable<CurrOderResponse>

    /**
     * There is no body parameter, so Retrofit sends the POST with an empty body; data arrives as a
     * String.
     */
    @POST("api/rent/cancel")
    fun cancelRent(@Header(Constants.AUTH_TOKEN) token: String?): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("api/pay/order")
    fun creatPayOrder(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<CreatPayResponse>

    /**
     * A null payOrderNo omits the query parameter rather than sending it empty.
     */
    @GET("api/pay/result")
    fun queryPayResult(@Header(Constants.AUTH_TOKEN) token: String?, @Query("payOrderNo") payOrderNo: String?): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("api/pay/change")
    fun payByChange(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    @GET("api/wallet")
    fun queryWalletInfo(@Header(Constants.AUTH_TOKEN) token: String?): Observable<ChangeResponse>

    /**
     * The map carries the paging and any filters under the caller's keys; the answer's isEnd says
     * when no later page exists.
     */
    @GET("api/wallet/details")
    fun queryWalletDetail(@Header(Constants.AUTH_TOKEN) token: String?, @QueryMap map: Map<String, String?>): Observable<ChangeDetailReponse>

    @FormUrlEncoded
    @POST("api/wallet/withdraw")
    fun applyWithdraw(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    @GET("api/bank-cards")
    fun getBankCardList(@Header(Constants.AUTH_TOKEN) token: String?): Observable<BankCardListResponse>

    @FormUrlEncoded
    @POST("api/bank-cards/add")
    fun addBankCard(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * Id travels as text, while BankCardListResponse.Bank.id is an Int, so callers convert it.
     */
    @FormUrlEncoded
    @POST("api/bank-cards/delete")
    fun deleteBankCard(@Header(Constants.AUTH_TOKEN) token: String?, @Field("Id") Id: String?): Observable<BaseResponse<Any>>

    /**
     * Paging goes in two required text parameters here, not through a map as in the other list
     * calls.
     */
    @GET("api/points")
    fun getMyScores(@Header(Constants.AUTH_TOKEN) token: String?, @Query("page") page: String, @Query("pagesize") pagesize: String): Observable<MyScoreResponse>

    @GET("api/orders")
    fun getOrderList(@Header(Constants.AUTH_TOKEN) token: String?, @QueryMap map: Map<String, String?>): Observable<OrderResponse>

    @GET("api/orders/records")
    fun getOrderDetail(@Header(Constants.AUTH_TOKEN) token: String?, @QueryMap map: Map<String, String?>): Observable<OrderDetailResponse>

    /**
     * Shares CouponResponse with getCanUseCoupon; only the path picks all coupons or the usable
     * ones.
     */
    @GET("api/coupons")
    fun getAllCoupons(@Header(Constants.AUTH_TOKEN) token: String?, @QueryMap map: Map<String, String?>): Observable<CouponResponse>

    @GET("api/coupons/usable")
    fun getCanUseCoupon(@Header(Constants.AUTH_TOKEN) token: String?, @QueryMap map: Map<String, String?>): Observable<CouponResponse>

    @FormUrlEncoded
    @POST("api/coupons/add")
    fun addCoupon(@Header(Constants.AUTH_TOKEN) token: String?, @Field("cardCode") cardCode: String?): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("api/feedback")
    fun commitFeedBack(@Header(Constants.AUTH_TOKEN) token: String?, @FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>
}
