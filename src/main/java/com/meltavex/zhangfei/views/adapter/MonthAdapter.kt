package com.meltavex.zhangfei.views.adapter

import android.content.Context
import com.meltavex.zhangfei.data.model.Label

/** 租用月数：选中的记在 [Label.isSelect] */
class MonthAdapter(context: Context, click: (Label) -> Unit) : SelectAdapter<Label>(context, click) {

    override fun text(item: Label): String = "${item.month}个月"

    override fun select(position: Int) {
        mItems?.forEachIndexed { i, label -> label.isSelect = i == position }
    }

    override fun isSelected(position: Int): Boolean = getItem(position).isSelect
}
