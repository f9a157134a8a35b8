/*
 * Answer of queryUserInfo, changeAddress and realNameAuth; every field, point included, arrives as
 * nullable text.
 */
package com.meltavex.zhangfei.data.model

class UserResponse : BaseResponse<UserResponse.UserInfo>() {

    class UserInfo {
        var identifier: String? = null
        var avatar: String? = null
        var nikeName: String? = null
        var loginName: String? = null
        var point: String? = null
        var status: String? = null
        var category: String? = null
    }
}
