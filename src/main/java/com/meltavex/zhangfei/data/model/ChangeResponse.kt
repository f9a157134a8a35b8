/*
 * Wallet summary from queryWalletInfo; every figure arrives as text, so callers parse it before
 * doing sums.
 */
package com.meltavex.zhangfei.data.model

class ChangeResponse : BaseResponse<ChangeResponse.Change>() {

    class Change {
        var balance: String? = null
        var deposit: String? = null
        var remainingDays: String? = null
        var packageType: String? = null
    }
}
