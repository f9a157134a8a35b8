/*
 * Fills wallet record rows from BaseRecyclerAdapter's items, copying each record's title, time and
 * amount into the row's text views unchanged.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.ChangeDetailReponse
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

/**
 * One wallet record a row: what it was, when, and the signed amount.
 */
class WalletDetailAdapter(context: Context) :
        BaseRecyclerAdapter<ChangeDetailReponse.ChangeDetail, WalletDetailAdapter.DetailHolder>(context) {

    /**
     * attach is false, so adding the row is left to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailHolder =
            DetailHolder(LayoutInflater.from(context).inflate(R.layout.list_wallet_detail_item, parent, false))

    override fun onBindViewHolder(holder: DetailHolder, position: Int) {
        val detail = getItem(position)
        // The ?. calls skip any field whose view was not found in the row.
        holder.title?.text = detail.title
        holder.time?.text = detail.createTime
        holder.money?.text = detail.money
    }

    /**
     * The fields are nullable vars, so an id missing from list_wallet_detail_item leaves that
     * field null.
     */
    class DetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView? = itemView.findViewById(R.id.wallet_detail_title)
        var time: TextView? = itemView.findViewById(R.id.wallet_detail_time)
        var money: TextView? = itemView.findViewById(R.id.wallet_detail_money)
    }
}
