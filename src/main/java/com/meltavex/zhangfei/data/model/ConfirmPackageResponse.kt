/*
 * Answer of confirmPackage, carrying the sum to pay as text.
 */
package com.meltavex.zhangfei.data.model

class ConfirmPackageResponse : BaseResponse<ConfirmPackageResponse.ConfirmInfo>() {

    class ConfirmInfo {
        /** 变更需补交的金额 */
        var payMoney: String? = null
    }
}
