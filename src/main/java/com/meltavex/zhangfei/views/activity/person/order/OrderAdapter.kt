/*
 * Shows order records as list rows, each with order number, start date, optional expiry date,
 * package name, a total, a coloured status label and an action button. onCreateViewHolder inflates
 * list_order_item_layout into an OrderHolder, which looks up the row's views once.
 * onBindViewHolder then fills those views from getItem(position) each time a row is bound.
 * Pressing the button passes that row's order to the click callback given to the constructor.
 */
package com.meltavex.zhangfei.views.activity.person.order

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.OrderResponse
import com.meltavex.zhangfei.util.formate2YMD
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

class OrderAdapter(context: Context, click: (OrderResponse.Order) -> Unit) :
        BaseRecyclerAdapter<OrderResponse.Order, OrderAdapter.OrderHolder>(context, click) {

    /*
    useState (string, optional): 状态 1 使用中 2 寄存 3 已完成 4 已取消 5 未支付 ,
    */
    override
    /**
     * holder is nullable, so every write goes through ?. and a null holder turns the whole bind
     * into a no-op.
     */
    fun onBindViewHolder(holder: OrderHolder?, position: Int) {

        val order = getItem(position)

        holder?.orderId?.text = order.orderNo
        holder?.orderTime?.text = order.startTime?.formate2YMD()

        // Cleared when endTime is null, so a recycled row never keeps an earlier order's date.
        holder?.orderDueTime?.text = order.endTime?.let { "有效期至 ${it.formate2YMD()}" } ?: ""

        holder?.packageName?.text = order.packageName

        initTotalNum(order, holder?.orderTotal)


        val statusView = holder?.orderStatus

        // Codes 1 to 5 each set a label and a colour. Any other value, including null, clears the
        // label and uses the grey colour, so a recycled row never keeps an earlier status.
        when (order.useState) {
            "1" -> {
                statusView?.text = "使用中"
                statusView?.setTextColor(context.resources.getColor(R.color.color_35c643))
            }
            "2" -> {
                statusView?.text = "寄存"
                statusView?.setTextColor(context.resources.getColor(R.color.color_35c643))
            }
            "3" -> {
                statusView?.text = "已完成"
                statusView?.setTextColor(context.resources.getColor(R.color.color_999))
            }
            "4" -> {
                statusView?.text = "已取消"
                statusView?.setTextColor(context.resources.getColor(R.color.color_999))
            }
            "5" -> {
                statusView?.text = "未支付"
                statusView?.setTextColor(context.resources.getColor(R.color.color_F16D58))
            }
            else -> {
                statusView?.text = ""
                statusView?.setTextColor(context.resources.getColor(R.color.color_999))
            }
        }

        holder?.btnDetail?.let {
            // Only code "5" switches the button to the unpaid style and text. Every other state,
            // unknown ones included, gets the green detail button. The listener is set again on
            // each bind, so it captures the current order.
            if (order.useState != "5") {
                it.setBackgroundResource(R.drawable.btn_40c963_background)
                it.text = "详情"
            } else {
                it.setBackgroundResource(R.drawable.f1bd58_background)
                it.text = "未支付"
            }
            it.setOnClickListener { click?.invoke(order) }
        }
    }

    private fun initTotalNum(order: OrderResponse.Order, view: TextView?) {

        // packageType "1" always shows 0, whatever totalMoney holds. Otherwise a null totalMoney
        // also falls back to "0". For example, totalMoney "128" shows "总计 128元".
        val total = when (order.packageType) {
            "1" -> "0"
            else -> order.totalMoney ?: "0"
        }

        view?.text = "总计 ${total}元"
    }

    override
    fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OrderHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_order_item_layout, parent, false)

        return OrderHolder(view)
    }

    /**
     * Each field is null when the inflated layout has no view with that id.
     */
    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var orderId: TextView? = itemView.findViewById(R.id.tv_order_code)//string	订单编号
        var orderTime: TextView? = itemView.findViewById(R.id.tv_order_start_time)//startTime	string	开始时间
        var packageName: TextView? = itemView.findViewById(R.id.tv_order_name)//string	套餐名称
        var orderStatus: TextView? = itemView.findViewById(R.id.tv_order_status)//string	状态 1 使用中 2 寄存 3 已完成 4 已取消 5 未支付
        var orderDueTime: TextView? = itemView.findViewById(R.id.tv_order_end_time)
        var orderTotal: TextView? = itemView.findViewById(R.id.tv_order_total)
        var btnDetail: TextView? = itemView.findViewById(R.id.order_btn_green)
    }

}
