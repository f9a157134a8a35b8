package com.meltavex.zhangfei.data.model

/** data is the Qiniu upload token. */
class QiNiuTokenResopnse : BaseResponse<String>()
