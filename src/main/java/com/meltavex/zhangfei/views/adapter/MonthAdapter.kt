package com.meltavex.zhangfei.views.adapter

import android.content.Context
import com.meltavex.zhangfei.data.model.Label

/**
 * 租用月数列表
 */
class MonthAdapter(context: Context, click: (Label) -> Unit)
    : ChoiceAdapter<Label>(context, click, { "${it.month}个月" })
