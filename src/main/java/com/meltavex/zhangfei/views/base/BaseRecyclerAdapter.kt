/*
 * Base RecyclerView adapter that keeps its items in one mutable list, with an optional click
 * callback for subclasses. A null list passed to refreshItems or concatItems is ignored. Otherwise
 * the whole list is redrawn through notifyDataSetChanged.
 */
package com.meltavex.zhangfei.views.base

import android.content.Context
import android.support.v7.widget.RecyclerView

/**
 * 基类 RecyclerView Adapter<br/>
 * 注意: 列表项集合改变时调用<code>refreshItems(List)</code>刷新整个列表，<code>concatItems(List)</code>添加新项<br/>
 */

abstract class BaseRecyclerAdapter<T, M: RecyclerView.ViewHolder>(var context: Context,
                                                                  click: (T) -> Unit = {}
):RecyclerView.Adapter<M>(), BaseAdapterInterface<T>{
    var mItems:MutableList<T>? = mutableListOf()

    var click: ((T) -> Unit)? = click


    fun getItem(position: Int): T {
        // Position must lie in 0 until getItemCount.
        return mItems!![position]
    }

    override fun getItemCount(): Int {
        return mItems?.size?:0
    }

    override fun concatItems(items: MutableList<T>?) {
        items?.let {
            // Example: 3 held items plus 2 given yields 5, with the new ones after the old.
            mItems?.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun refreshItems(items: MutableList<T>?) {
        items?.let {
            mItems?.clear()
            mItems?.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        mItems?.clear()
        notifyDataSetChanged()
    }
}
