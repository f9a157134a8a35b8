package com.meltavex.zhangfei.data.model

/** One key=value parameter of a WeChat pay signature. */
class WXModel(var key: String?, var value: String?)
