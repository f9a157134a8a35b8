/*
 * Gathers the app's fixed values in one singleton: request parameter and extra keys, server
 * response codes, user-facing error messages, page URLs, web action names, loading and user-status
 * codes, and request codes. Nearly every value is a compile-time const, which Kotlin inlines into
 * each caller, so after a value is edited the modules that use it must be rebuilt. The only
 * mutable state is one flag, which every reader in the process shares. One function builds a
 * storage path each time it is called.
 */
package com.meltavex.zhangfei

import android.os.Environment

object Constants {
    /**
     * This flag lives in memory only. It is false each time the object is first loaded in a
     * process, and after that it holds whatever value was last written.
     */
    var mian_need_refresh: Boolean = false
    const val PARCELABLE_EXTRA_KEY = "extra_key"

    /**
     * The path is rebuilt on every call from the current external storage root. For example, a
     * root of /storage/emulated/0 gives /storage/emulated/0/powerbank/faceapp. Nothing here
     * creates the directory or checks that it exists.
     */
    fun getDirName(): String = Environment.getExternalStorageDirectory().absolutePath + "/powerbank/faceapp"

    object Params {
        const val KEYWORD = "keyword"
        const val GRANT_TYPE = "grant_type"
        const val PAGE = "page"
        const val PAGESIZE = "pagesize"
    }

    object ResponseCode {
        /**
         * These codes are Strings, not numbers, so a server code must be compared as text. The
         * 4xxx values run from 4001 to 4015 with no gaps, while success is 2000 and server error
         * is 5000.
         */
        const val BALANCE_NOT_ENOUGH = "4001" // 余额不足
        const val DEPOSIT_FAIL = "4002" // 押金不足
        const val GET_TOKEN_FAIL = "4003" // 获取令牌失败
        const val HAS_NOT_DEPOSIT_OR_AUTH = "4004" //未缴纳押金或者未认证
        const val HAS_ORDER_NOT_PAY = "4005" // 还有未支付的订单
        const val MAKE_ORDER_FAIL = "4006" // 订单创建失败
        const val NEED_PAY_BY_ONCE = "4007" // 充电包需要一次性支付
        const val OTHER_LOGIN_NOT_BING = "4008" // 第三方登录未绑定
        const val PACKAGE_NOT_SUIT = "4009" // 当前套餐不合适
        const val PACKAGE_OVERDUE = "4010" // 套餐已到期
        const val PARAM_FAIL = "4011" // 参数不正确
        const val PARAM_INVAILD = "4012" // 请求参数有误
        const val SCORE_NOT_ENOUGH = "4013" // 芝麻分不足
        const val TOKEN_INVAILD = "4014" // toke失效
        const val UNFIND_RESOURCES = "4015" // 未找到资源
        const val SUCCESS = "2000" // 请求成功
        const val SERVICE_ERROR = "5000" // 服务器端错误
    }

    object URL {
        const val SHOP_URL = "https://wx.powerbank.example/shop/index"
        const val ABOUT_US_URL = "https://powerbank.example/explain/about"
        const val BORROW_BATTERY_AGREEMENT_URL = "https://powerbank.example/explain/LoanAgreement"
        const val DEPOSIT_DECLARE_URL = "https://powerbank.example/explain/depositexplain"
        const val RECHARGE_DECLARE_URL = "https://powerbank.example/explain/RechargeExplain"
        const val COUPON_DECLARE_URL = "https://powerbank.example/explain/coupon"
        const val USER_AGREEMENT_URL = "https://powerbank.example/explain/Agreement"
        const val share_link = ""
    }

    object DeliveryDataKey {
        /**
         * All extra keys here are distinct, so several can go into one key-value container without
         * overwriting each other. A few, such as nickName and orderId, use camel case, while the
         * rest use underscores.
         */
        const val START_POINT = "start_point"
        const val END_POINT = "end_point"
        const val SPEED = "speed"
        const val THRID_TOKEN = "third_token"
        const val NICK_NAME = "nickName"
        const val ICON_URL = "icon_url"
        const val TYPE = "type"
        const val IS_GOTO_MAIN = "is_goto_main"
        const val ORDER_ID = "orderId"
        const val CARD_ID = "card_id"
        const val CARD_NUM = "card_num"
        const val CODE = "code"
        const val MONEY = "money"
        const val DEPOSIT_MONEY = "deposit_money"
        const val RENT_MONEY = "rent_money"
        const val BATTERY_ID = "battery_id"
        const val PACKAGE_ID = "package_id"
        const val PACKAGE_TYPE = "package_type"
        const val MONTH = "month"
        const val CITY = "city"
        const val PACKAGE = "package"
        const val CURR_PACKAGE = "curr_package"
        const val WEB_TITLE = "web_title"
        const val WEB_URL = "web_url"
    }

    object Err {
        /**
         * The other entries are messages ready to show to the user, but this one holds a numeric
         * code as text.
         */
        const val RUQEST_FAIL = "1001" // 参数有误，请检查参数
        const val PHONE_INVAILD = "请输入正确的手机号"
        const val PHONE_NULL = "请输入正确的手机号"
        const val VERIFY_CODE_NULL = "请输入验证码"
        const val BANK_TRANSCODE_ERR = "当前网络不可用，请检查网络设置"
        const val SEND_VERIFY_CODE_FAIL = "获取验证码失败"
        const val LOGIN_FAIL = "登录失败"
        const val REAL_NAME_INVALIDE = "请输入正确的姓名"
        const val BANK_CARD_INVALIDE = "请输入正确的卡号"
        const val QUERY_BANK_INFO_FAIL = "查询银行卡信息失败"
        const val ID_CARD_EMPTY = "请输入正确的身份证号"
        const val ID_CARD_INVALIDE = "身份证号输入有误，请重新输入"
        const val BIRTHDAY_INVALIDE = "请输入正确的出生年月"
        const val NATION_INVALIDE = "请输入正确的民族"
        const val ADDRESS_INVALIDE = "请输入正确的地址"
        const val SIGN_ISSUE_INVALIDE = "请输入签发机关"
        const val SIGN_DATE_EMPTY = "请输入有效期"
        const val SIGN_DATE_OVERDUE = "身份证有效期已过期"
        const val SIGN_DATE_INVALIDE = "身份证有效期格式不正确，请重新扫描背面信息"
        const val LOCAION_FAIL = "未获取到定位信息"
        const val UPLOAD_HEAD_FAIL = "上传头像失败，请重新设置"
        const val UPLOAD_HEAD_PATH_NULL = "上传七牛头像地址为空"
        const val QUERY_THIRD_LOGIN_FAIL = "获取第三方登录信息失败"
        const val SELECT_START_TIME_NULL = "请选择开始日期"
        const val SELECT_END_TIME_NULL = "请选择结束日期"
        const val LOGIN_TOEKN_INVAILD = "token已失效，请重新登录"
        const val FEEDBACK_NULL = "请填写意见反馈"
        const val TOP_UP_MONEY_NULL = "请输入金额"
    }

    /**
     * The four type strings are distinct, so one countdown can be told apart from another by its
     * value.
     */
    object CountDownType {
        const val LOGIN_TYPE = "login_type"
        const val CHANGE_PHONE_TYPE = "change_phone_type"
        const val CHECK_PHONE_TYPE = "check_phone_type"
        const val BIDN_PHONE_TYPE = "bind_phone_type"
    }

    object LoadType {
        /**
         * The three values 0, 1 and 2 are distinct ints, so a loading mode can be chosen by its
         * value.
         */
        const val LOAD_MORE_LOADING = 0
        const val NORMAL_LOADING = 1
        const val REFRESH_LOADING = 2
    }

    object WebAction {
        /**
         * Every action name in this object is distinct, so an incoming action matches at most one
         * constant. Some names use camel case, such as toNative and get_tdToken, so a
         * case-sensitive match must keep that case.
         */
        const val GO_TO_PRODUCT_DETAIL_ACTION = "product_detail"//跳转商品详情界面，关闭当前web界面
        const val COPY_TEXT_TO_CLIPBOARD_ACTION = "clipboard"//复制信息到剪切板
        const val GO_TO_WEB_ACTION = "goto"//跳转到指定的web界面
        const val WEB_SET_TITLE_ACTION = "set_title"//设置web标题
        const val WEB_SHARE = "share"
        const val WEB_LOGIN = "login"
        const val WEB_MARKET = "market"
        const val WEB_REFRESH_TOKEN = "refresh_loan_token" // web token失效，通知app刷新token
        const val WEB_GET_TDINFO = "get_tdToken" // web请求获取Device Token
        const val TO_NATIVE= "toNative"
        const val WEB_CLOSE = "close" // 关闭页面


        const val RESTORE_REFRESH = "restore_refresh" // 打开下拉刷新
        const val CANCEL_REFRESH = "cancel_refresh" //关闭下拉刷新
        const val WEB_HIDE_HEADER_ACTION = "hide_header"//隐藏web标题
        const val WEB_SHOW_HEADER_ACTION = "show_header"//显示web标题

        const val WEB_GOTO_BILL = "bill" // 账单
        const val WEB_GOTO_HOME = "home" // 首页
        const val WEB_GOTO_INVITE = "invite" // 邀请
        const val WEB_GOTO_PERSON = "user" // 我的


        const val WEB_GOTO_FACE = "to_face" // 去刷脸
        const val WEB_AUTO_REFRESH = "web_auto_refresh" //页面需要自动刷新

        const val WEB_GOTO_FXFQ = "fxfq_detail"
    }

    object UserStatus {
        /**
         * Codes 1 to 5 cover the combinations of authentication and deposit. Codes 4 and 5
         * describe the same state and differ only in person versus team.
         */
        const val AUTH_AND_DEPOSIT = 1
        const val AUTH_BUT_NOT_DEPOSIT = 2
        const val NOT_AUTH_AND_NOT_DEPOSIT = 3
        const val NOT_AUTH_BUT_DEPOSIT_PERSON = 4
        const val NOT_AUTH_BUT_DEPOSIT_TEAM = 5
    }


    /**
     * This is the standard HTTP header name used to send credentials.
     */
    const val AUTH_TOKEN = "Authorization"
    const val RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCjFxUl9tGsp2i2bVZUH+FVvrTm4WuaZA9ZPDSr10LLplaybJxfkB9vTtXYoBC4FaFU0KMfOQwBQWStiWNpfK9TUjarXKZxBhNecYimh1JLqJgyNLv9qI9v/GVCQaKLnY5TejfZyETEJ0XpoMetY6Oz1bOaGcMWyvNARu0mL8dJwIDAQAB"
    /**
     * The request codes from 10001 to 10006 are all distinct, so a returned code identifies
     * exactly one request by equality.
     */
    const val INTO_IDCARDSCAN_PAGE = 10001
    const val REQUEST_SCAN_CODE_FALG = 10006
    const val REQUEST_PAY_FLAGE = 10005 //请求支付

    const val REQUEST_OPEN_GPS = 10004
    const val REQUEST_LIVENESS_FALG = 10003

    /** 请求刷新优惠券 */
    const val REQUEST_COUPON_FLAG = 10002

    /** 刷脸用的缓存图片名 */
    const val cacheImage = "zhangfei_image"
    /**
     * This name differs from cacheImage, so the two cached images can be stored side by side.
     */
    const val cacheCampareImage = "zhangfei_liveness_campareimage"
}
