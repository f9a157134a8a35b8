/*
 * Answer of queryBatteryInfo after a battery is scanned.
 */
package com.meltavex.zhangfei.data.model

class ScanCodeResponse : BaseResponse<ScanCodeResponse.ScanCodeInfo>() {

    class ScanCodeInfo {
        /** The sum to pay when the status asks for a payment ("4015", "4019"). */
        var money: String? = null
    }
}
