/*
 * Bank-card list answer: data.list holds each card's id, realName and bankCardNo, and stays null
 * when the key is absent.
 */
package com.meltavex.zhangfei.data.model

class BankCardListResponse : BaseResponse<BankCardListResponse.BankCardListInfo>() {

    class BankCardListInfo {
        var list: MutableList<Bank>? = null
    }

    class Bank {
        var id: Int? = null
        var realName: String? = null
        var bankCardNo: String? = null
    }
}
