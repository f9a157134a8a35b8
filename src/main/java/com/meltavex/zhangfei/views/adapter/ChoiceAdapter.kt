/*
 * Rows are plain TextViews labelled by the text function each subclass passes in. The selection is
 * kept as a row position inside the adapter, not on the items, so it has to be cleared whenever
 * the list is replaced.
 */
package com.meltavex.zhangfei.views.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

/**
 * 单选列表：每项一个文字，点中的一项显示为选中并回调 click；刷新列表时清除选中
 */
open class ChoiceAdapter<T>(context: Context, click: (T) -> Unit, private val text: (T) -> String)
    : BaseRecyclerAdapter<T, ChoiceAdapter.Holder>(context, click) {
    /**
     * -1 means no row is highlighted.
     */
    private var selected = -1

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_choice_layout, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.textView.text = text(item)
        holder.textView.setBackgroundResource(if (position == selected) R.drawable.btn_white_green_bound else R.drawable.btn_f4f4f4_background)
        holder.textView.setOnClickListener {
            // adapterPosition is read at click time. The full redraw then repaints the old row
            // plain and the new one highlighted, and only after that is the click callback run.
            selected = holder.adapterPosition
            notifyDataSetChanged()
            click?.invoke(item)
        }
    }

    override fun refreshItems(items: MutableList<T>?) {
        selected = -1
        super.refreshItems(items)
    }
}
