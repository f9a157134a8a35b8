/*
 * Exposes the app's remote operations through the AppRepository interface by forwarding every call
 * to one AppRestService. Each method passes its arguments through unchanged and returns the
 * service's Observable as is. The repository does not subscribe, map, cache or handle errors, so
 * threading, retries and error handling are left to whoever subscribes. The only state is the
 * service reference, and it never changes after construction.
 */
package com.meltavex.zhangfei.data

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
import com.meltavex.zhangfei.data.remote.AppRestService
import com.briletro.jrgc.cfinance.data.remote.model.response.OcrLiveResponse
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * The service comes in through the constructor and is the only dependency, so whichever
 * AppRestService is passed in decides how every request is actually made.
 */
class AppRepositoryImpl constructor(
    private val appRestService: AppRestService)
    : AppRepository {
    /**
     * This uses a block body but behaves like the one-line overrides below: the nullable token
     * goes to the service untouched.
     */
    override fun judgeThirdBinding(token: String?): Observable<BaseResponse<Any>> {
        return appRestService.judgeThirdBinding(token)
    }

    /**
     * Map-based calls forward the caller's map as is, including null values, so how a null entry
     * is encoded or dropped is up to the service.
     */
    override fun getToken(map: Map<String, String?>): Observable<TokenResponse> = appRestService.getToken(map)
    override fun refreshToken(map: Map<String, String?>): Observable<TokenResponse> = appRestService.refreshToken(map)
    override fun queryUserInfo(token: String?): Observable<UserResponse> = appRestService.queryUserInfo(token)
    override fun getShopInfos(areaCode: String?, latitude: String?, longitude: String?): Observable<ShopAndChargeResponse> = appRestService.getShopInfos(areaCode, latitude, longitude)
    override fun getShopDetailInfo(identifier: String?): Observable<ShopDetailInfoResponse> = appRestService.getShopDetailInfo(identifier)
    override fun getChargeDetailInfo(identifier: String?): Observable<ChargeDetailInfoResponse> = appRestService.getChargeDetailInfo(identifier)
    /**
     * The page and size are strings rather than numbers, so callers must convert them first; for
     * example page 2 with 20 rows is passed as "2" and "20".
     */
    override fun getMyScores(token: String?, page: String, pagesize: String): Observable<MyScoreResponse> = appRestService.getMyScores(token, page, pagesize)
    /**
     * The two upload-token calls differ only in which service method they reach; both return the
     * same QiNiuTokenResopnse type.
     */
    override fun getQiNiuIDToken(token: String?): Observable<QiNiuTokenResopnse> = appRestService.getQiNiuIDToken(token)
    override fun getQiNiuHeadToken(token: String?): Observable<QiNiuTokenResopnse> = appRestService.getQiNiuHeadToken(token)
    override fun updateHeadImage(token: String?, avatar: String): Observable<BaseResponse<Any>> = appRestService.updateHeadImage(token, avatar)
    /**
     * Unlike most calls here, this one takes no token, and any encryption of the parameter must
     * already be done by the caller because nothing here transforms it.
     */
    override fun sendCode(encryptParam: String?): Observable<BaseResponse<Any>> = appRestService.sendCode(encryptParam)
    override fun getOrderList(token: String?, map: Map<String, String?>): Observable<OrderResponse> = appRestService.getOrderList(token, map)
    override fun getOrderDetail(token: String?, map: Map<String, String?>): Observable<OrderDetailResponse> = appRestService.getOrderDetail(token, map)
    override fun getAllCoupons(token: String?, map: Map<String, String?>): Observable<CouponResponse> = appRestService.getAllCoupons(token, map)
    /**
     * This is the only call typed BaseResponse<String>; the other plain acknowledgements use
     * BaseResponse<Any>.
     */
    override fun cancelRent(token: String?): Observable<BaseResponse<String>> = appRestService.cancelRent(token)
    override fun queryPackages(token: String?, areacode: String?): Observable<ProductListResponse> = appRestService.queryPackages(token,areacode)
    override fun queryCurrPackage(token: String?): Observable<CurrPackageResponse> = appRestService.queryCurrPackage(token)
    /**
     * Both verification calls take a ready-made okhttp3 RequestBody, so the caller chooses the
     * content type and encoding; checkVerify's response model comes from a separate package.
     */
    override fun checkIdCard(body: RequestBody): Observable<IdCardResponse> = appRestService.checkIdCard(body)
    override fun checkVerify(body: RequestBody): Observable<OcrLiveResponse> = appRestService.checkVerify(body)
    /**
     * The package id and month are nullable strings forwarded without checks, so an empty or null
     * value reaches the service as given.
     */
    override fun confirmPackage(token: String?, PackageId: String?, month: String?): Observable<ConfirmPackageResponse>  = appRestService.confirmPackage(token, PackageId, month)
    override fun queryWalletInfo(token: String?): Observable<ChangeResponse> = appRestService.queryWalletInfo(token)
    override fun queryWalletDetail(token: String?, map: Map<String, String?>): Observable<ChangeDetailReponse> = appRestService.queryWalletDetail(token, map)
    /**
     * Order creation and result lookup are separate calls; nothing here links the order number in
     * a response to a later queryPayResult call.
     */
    override fun creatPayOrder(token: String?, map: Map<String, String?>): Observable<CreatPayResponse> = appRestService.creatPayOrder(token, map)
    override fun queryPayResult(token: String?, payOrderNo: String?): Observable<BaseResponse<Any>> = appRestService.queryPayResult(token, payOrderNo)
    override fun commitFeedBack(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>> = appRestService.commitFeedBack(token, map)
    override fun addBankCard(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>> = appRestService.addBankCard(token, map)
    override fun getOrganization(token: String?): Observable<CityAndOrganizationResponse> = appRestService.getOrganization(token)
    override fun getRemianInfo(token: String?): Observable<CurrOderResponse> = appRestService.getRemianInfo(token)
    /**
     * Several calls that change the user, such as this one and changeAddress, return a full
     * UserResponse rather than a bare acknowledgement.
     */
    override fun realNameAuth(token: String?, map: Map<String, String?>): Observable<UserResponse> = appRestService.realNameAuth(token, map)
    override fun applyWithdraw(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>> = appRestService.applyWithdraw(token, map)
    /**
     * Days and BatteryID are non-null strings while the token stays nullable, so the compiler
     * forces a value only for these arguments.
     */
    override fun doPackageStorage(token: String?, Days: String): Observable<BaseResponse<Any>> = appRestService.doPackageStorage(token,Days)
    override fun queryBatteryInfo(token: String?, BatteryID: String): Observable<ScanCodeResponse> = appRestService.queryBatteryInfo(token,BatteryID)
    override fun payByChange(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>> = appRestService.payByChange(token, map)
    override fun getBankCardList(token: String?): Observable<BankCardListResponse> = appRestService.getBankCardList(token)
    /**
     * The card id is nullable and forwarded unchecked, so deleting with a null id is left to the
     * service to reject.
     */
    override fun deleteBankCard(token: String?, Id: String?): Observable<BaseResponse<Any>> = appRestService.deleteBankCard(token,Id)
    override fun checkOldPhone(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>> = appRestService.checkOldPhone(token, map)
    override fun changePhone(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>> = appRestService.changePhone(token, map)
    override fun changeAddress(token: String?, Address: String?): Observable<UserResponse> = appRestService.changeAddress(token,Address)
    /**
     * checkVersion and getAdImage are the only calls here with no arguments, so they carry no user
     * token.
     */
    override fun checkVersion(): Observable<VersionResponse> = appRestService.checkVersion()
    override fun getAdImage(): Observable<AdResponse> = appRestService.getAdImage()
    /**
     * This returns the same CouponResponse type as getAllCoupons; only the service method and the
     * caller's filter map differ.
     */
    override fun getCanUseCoupon(token: String?, map: Map<String, String?>): Observable<CouponResponse> = appRestService.getCanUseCoupon(token,map)
    override fun addCoupon(token: String?, cardCode: String?): Observable<BaseResponse<Any>> = appRestService.addCoupon(token,cardCode)
}
