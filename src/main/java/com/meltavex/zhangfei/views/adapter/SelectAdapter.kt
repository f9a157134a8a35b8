package com.meltavex.zhangfei.views.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

/**
 * A list of choices of which one is picked: the tapped item shows as selected and goes to the click.
 */
abstract class SelectAdapter<T>(context: Context, click: (T) -> Unit) :
        BaseRecyclerAdapter<T, SelectAdapter.Holder>(context, click) {

    private var selected = -1

    abstract fun text(item: T): String

    open fun select(position: Int) {
        selected = position
    }

    open fun isSelected(position: Int): Boolean = position == selected

    override fun refreshItems(items: MutableList<T>?) {
        selected = -1
        super.refreshItems(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.list_select_item_layout, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder?, position: Int) {
        val item = getItem(position)
        holder?.text?.text = text(item)
        holder?.text?.isSelected = isSelected(position)
        holder?.text?.setOnClickListener {
            select(position)
            notifyDataSetChanged()
            click?.invoke(item)
        }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
