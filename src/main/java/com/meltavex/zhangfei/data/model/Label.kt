package com.meltavex.zhangfei.data.model

/** One month choice in a month list. */
class Label(var isSelect: Boolean, var month: String)
