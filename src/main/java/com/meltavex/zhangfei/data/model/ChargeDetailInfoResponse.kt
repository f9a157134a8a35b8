/*
 * Answer of getChargeDetailInfo; both counts default to 0 when the JSON lacks them.
 */
package com.meltavex.zhangfei.data.model

/** A shop's batteries: how many can be borrowed, and how many free places there are to return one. */
class ChargeDetailInfoResponse : BaseResponse<ChargeDetailInfoResponse.Detail>() {

    class Detail {
        var borrowNum: Int = 0
        var returnNum: Int = 0
    }
}
