/*
 * Binds coupons to rows that show the amount in yuan, the name and the end date. A tapped row's
 * coupon goes to the click function given to the constructor. BaseRecyclerAdapter supplies the
 * items, the context and click.
 */
package com.meltavex.zhangfei.views.activity.person.coupon

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.CouponResponse
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

class CouponAdapter(context: Context, click: (CouponResponse.Coupon) -> Unit) :
        BaseRecyclerAdapter<CouponResponse.Coupon, CouponAdapter.CouponHolder>(context, click) {

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        val coupon = getItem(position)
        // e.g. money "10" shows as "10元".
        holder.money.text = "${coupon.money}元"
        holder.name.text = coupon.name
        holder.endTime.text = "有效期至 ${coupon.endTime}"
        // A fresh listener on every bind makes a recycled row report its current coupon; when
        // click is null, taps are ignored.
        holder.itemView.setOnClickListener { click?.invoke(coupon) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        return CouponHolder(LayoutInflater.from(context).inflate(R.layout.list_coupon_item_layout, parent, false))
    }

    /**
     * Finds the three text views once per row, so binding does not search for them again.
     */
    class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val money: TextView = itemView.findViewById(R.id.tv_coupon_money)
        val name: TextView = itemView.findViewById(R.id.tv_coupon_name)
        val endTime: TextView = itemView.findViewById(R.id.tv_coupon_end_time)
    }
}
