/*
 * Shows an order's records as rows of content and creation time. BaseRecyclerAdapter supplies the
 * items through getItem and the context used to inflate list_order_detail_item_layout.
 */
package com.meltavex.zhangfei.views.activity.person.order.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.OrderDetailResponse
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

class OrderDetailAdapter(context: Context) :
        BaseRecyclerAdapter<OrderDetailResponse.OrderDetail, OrderDetailAdapter.RecordHolder>(context) {

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        val record = getItem(position)
        holder.content.text = record.content
        holder.time.text = record.createTime
    }

    /**
     * attach is false: the RecyclerView attaches the row itself, and parent only supplies layout
     * params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
        return RecordHolder(LayoutInflater.from(context).inflate(R.layout.list_order_detail_item_layout, parent, false))
    }

    /**
     * Holds the two text views, found once when the row is created.
     */
    class RecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.tv_record_content)
        val time: TextView = itemView.findViewById(R.id.tv_record_time)
    }
}
