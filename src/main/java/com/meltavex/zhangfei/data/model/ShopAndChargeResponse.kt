package com.meltavex.zhangfei.data.model

class ShopAndChargeResponse : BaseResponse<Any>()
