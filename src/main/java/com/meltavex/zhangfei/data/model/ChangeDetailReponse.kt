/*
 * One page of wallet-change records from queryWalletDetail; isEnd true marks the last page, and
 * Gson leaves it false when the key is absent.
 */
package com.meltavex.zhangfei.data.model

class ChangeDetailReponse : BaseResponse<ChangeDetailReponse.ChangeDetailInfo>() {

    class ChangeDetailInfo {
        var list: MutableList<ChangeDetail>? = null
        var isEnd: Boolean = false
    }

    class ChangeDetail {
        var title: String? = null
        var money: String? = null
        var createTime: String? = null
    }
}
