package com.meltavex.zhangfei.data.model

class ShopDetailInfoResponse : BaseResponse<Any>()
