/*
 * Ad answer whose data Gson leaves untyped, as maps, lists, strings or doubles.
 */
package com.meltavex.zhangfei.data.model

class AdResponse : BaseResponse<Any>()
