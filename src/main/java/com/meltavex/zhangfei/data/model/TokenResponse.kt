/*
 * Answer of getToken and refreshToken; the two tokens sit beside status, not under data.
 */
package com.meltavex.zhangfei.data.model

class TokenResponse : BaseResponse<Any>() {
    var access_token: String? = null
    var refresh_token: String? = null
}
