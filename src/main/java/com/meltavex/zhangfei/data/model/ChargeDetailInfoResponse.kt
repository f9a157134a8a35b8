package com.meltavex.zhangfei.data.model

class ChargeDetailInfoResponse : BaseResponse<Any>()
