package com.meltavex.zhangfei.data.model

class ConfirmPackageResponse : BaseResponse<ConfirmPackageResponse.ConfirmInfo>() {

    class ConfirmInfo
}
