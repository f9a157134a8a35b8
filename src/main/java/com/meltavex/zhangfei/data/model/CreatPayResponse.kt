/*
 * Answer of creatPayOrder. Gson maps each field by its exact lower-case name, so renaming a
 * property in Kotlin leaves it null after parsing.
 */
package com.meltavex.zhangfei.data.model

/** The parameters that WeChat's PayReq or Alipay's PayTask need for one pay order. */
class CreatPayResponse : BaseResponse<CreatPayResponse.CreatPayInfo>() {

    class CreatPayInfo {
        var payorderno: String? = null
        var appid: String? = null
        var partnerid: String? = null
        var prepayid: String? = null
        var noncestr: String? = null
        var timestamp: String? = null
        var sign: String? = null
        var alikey: String? = null
    }
}
