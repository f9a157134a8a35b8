package com.meltavex.zhangfei.data.model.event

/** WeChat's pay answer; errorCode 0 is paid. */
class WxPayEvent(val errorCode: Int?)
