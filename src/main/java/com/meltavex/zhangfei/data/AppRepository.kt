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
import com.briletro.jrgc.cfinance.data.remote.model.response.OcrLiveResponse
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * 所有网络请求
 */
interface AppRepository {
    /**
     * 获取七牛头像上传Token
     * @return
     */
    fun getQiNiuHeadToken(token: String?): Observable<QiNiuTokenResopnse>

    /**
     * 获取Token
     */
    fun getToken(map: Map<String, String?>): Observable<TokenResponse>

    /**
     * 刷新Token
     * @param map
     *
     * @return
     */
    fun refreshToken(map: Map<String, String?>): Observable<TokenResponse>

    /**
     * 发送验证码
     * @param encryptParam 加密参数
     * @return
     */
    fun sendCode(encryptParam: String?): Observable<BaseResponse<Any>>

    /**
     * 查询用户信息
     * @return
     */
    fun queryUserInfo(token: String?): Observable<UserResponse>

    /**
     * 判断是否绑定三方
     * @param token
     * @return
     */
    fun judgeThirdBinding(token: String?): Observable<BaseResponse<Any>>

    /**
     * 判断是否是原手机号
     * @param map
     * @return
     */
    fun checkOldPhone(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * 更换手机号
     * @param map
     * @return
     */
    fun changePhone(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * 更改头像
     * @param token
     * @param avatar 头像url
     * @return
     */
    fun updateHeadImage(token: String?, avatar: String): Observable<BaseResponse<Any>>

    /**
     * 更改地址
     * @param token
     * @param Address 地址
     *
     * @return
     */
    fun changeAddress(token: String?, Address: String?): Observable<UserResponse>

    /**
     * 实名认证
     * @param token
     * @param map
     * @return
     */
    fun realNameAuth(token: String?, map: Map<String, String?>): Observable<UserResponse>

    /**
     * 添加银行卡
     * @param token
     * @param map
     * @return
     */
    fun addBankCard(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * 删除银行卡
     * @param Id
     * @return
     */
    fun deleteBankCard(token: String?, Id: String?): Observable<BaseResponse<Any>>

    /**
     * 添加优惠券
     * @param token
     * @param cardCode
     * @return
     */
    fun addCoupon(token: String?, cardCode: String?): Observable<BaseResponse<Any>>

    /**
     * 获取广告图片数据
     * @return
     */
    fun getAdImage(): Observable<AdResponse>

    /**
     * 钱包明细列表数据
     * @param token
     * @param map
     */
    fun queryWalletDetail(token: String?, map: Map<String, String?>): Observable<ChangeDetailReponse>

    /**
     * 钱包信息
     * @param token
     * @return
     */
    fun queryWalletInfo(token: String?): Observable<ChangeResponse>

    /**
     * 查询套餐列表
     * @param token
     * @param areacode
     * @return
     */
    fun queryPackages(token: String?,areacode:String?): Observable<ProductListResponse>

    /**
     * 确认使用套餐
     * @param token
     * @param PackageId
     * @param month
     * @return
     */
    fun confirmPackage(token: String?,PackageId:String?,month:String?): Observable<ConfirmPackageResponse>

    /**
     * 获取七牛IDToken
     * @return
     */
    fun getQiNiuIDToken(token: String?): Observable<QiNiuTokenResopnse>

    /**
     * 实名认证信息比对
     * @param body
     * @return
     */
    fun checkIdCard(body: RequestBody): Observable<IdCardResponse>

    /**
     * 实名认证人脸对比
     * @param body
     * @return
     */
    fun checkVerify(body: RequestBody): Observable<OcrLiveResponse>

    /**
     * 提现申请
     * @param token
     * @param map
     *
     * @return
     */
    fun applyWithdraw(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * 零钱支付
     * @param token
     * @param map
     * @return
     */
    fun payByChange(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * 根据电池ID查询电池信息
     * @param token
     * @param BatteryID 电池ID
     *
     * @return
     */
    fun queryBatteryInfo(token: String?, BatteryID: String): Observable<ScanCodeResponse>

    /**
     * 创建订单
     * @param token
     * @param map
     * @return
     */
    fun creatPayOrder(token: String?, map: Map<String, String?>): Observable<CreatPayResponse>

    /**
     * 查询支付结果
     * @param token
     * @param payOrderNo 支付订单号
     *
     * @return
     */
    fun queryPayResult(token: String?, payOrderNo: String?): Observable<BaseResponse<Any>>

    /**
     * 获取银行卡列表
     * @param token
     * @return
     */
    fun getBankCardList(token: String?): Observable<BankCardListResponse>

    /**
     * 获取积分记录
     * @param token
     * @param page 第几页
     * @param pagesize 每页大小
     * @return
     */
    fun getMyScores(token: String?, page: String, pagesize: String): Observable<MyScoreResponse>

    /**
     * 获取门店及充电信息
     * @param areaCode
     * @param latitude
     * @param longitude
     * @return
     */
    fun getShopInfos(areaCode: String?, latitude: String?, longitude: String?): Observable<ShopAndChargeResponse>

    /**
     * 获取门店详情
     * @param identifier
     */
    fun getShopDetailInfo(identifier: String?): Observable<ShopDetailInfoResponse>

    /**
     * 取消租借
     * @param token
     */
    fun cancelRent(token: String?): Observable<BaseResponse<String>>

    /**
     * 套餐寄存
     * @param token
     * @param Days 天数
     */
    fun doPackageStorage(token: String?, Days: String): Observable<BaseResponse<Any>>

    /**
     * 获取当前未归还的租借信息
     * @param token
     */
    fun getRemianInfo(token: String?): Observable<CurrOderResponse>

    /**
     * 提交意见反馈
     * @param token
     * @param map
     */
    fun commitFeedBack(token: String?, map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * 获取历史订单列表
     * @param token
     * @param map
     */
    fun getOrderList(token: String?, map: Map<String, String?>): Observable<OrderResponse>

    /**
     * 获取历史订单详情
     * @param token
     * @param map
     */
    fun getOrderDetail(token: String?, map: Map<String, String?>): Observable<OrderDetailResponse>

    /**
     * 获取城市及机构列表
     */
    fun getOrganization(token: String?): Observable<CityAndOrganizationResponse>

    /**
     * 获取所有优惠券
     * @param token
     */
    fun getAllCoupons(token: String?, map: Map<String, String?>): Observable<CouponResponse>

    /**
     * 获取可用优惠券
     * @param token
     */
    fun getCanUseCoupon(token: String?, map: Map<String, String?>): Observable<CouponResponse>

    /**
     * 获取当前套餐信息
     * @param token

     */
    fun queryCurrPackage(token: String?): Observable<CurrPackageResponse>

    /**
     * 获取充电详情
     * @param identifier

     */
    fun getChargeDetailInfo(identifier: String?): Observable<ChargeDetailInfoResponse>

    /**
     * 检查版本更新
     */
    fun checkVersion(): Observable<VersionResponse>

}
