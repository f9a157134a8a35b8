/*
 * Turns points records into list rows: each record's title, creation time and points are copied
 * into one inflated list_score_item_layout row, and BaseRecyclerAdapter holds the items.
 */
package com.meltavex.zhangfei.views.activity.person.myscore

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.MyScoreResponse
import com.meltavex.zhangfei.views.base.BaseRecyclerAdapter

/**
 * Rows of points records: what they were for, when, and the points.
 */
class MyScoreAdapter(context: Context) : BaseRecyclerAdapter<MyScoreResponse.MyScore, MyScoreAdapter.ScoreHolder>(context) {

    /**
     * attach is false because the RecyclerView adds the row itself; parent only supplies layout
     * params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScoreHolder {
        return ScoreHolder(LayoutInflater.from(context).inflate(R.layout.list_score_item_layout, parent, false))
    }

    /**
     * Copies the fields with no formatting, so point shows exactly as the server string.
     */
    override fun onBindViewHolder(holder: ScoreHolder, position: Int) {
        val score = getItem(position)
        holder.title.text = score.title
        holder.time.text = score.createTime
        holder.point.text = score.point
    }

    /**
     * Caches the row's three text views, so onBindViewHolder does not look them up on every bind.
     */
    class ScoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.score_item_title)
        val time: TextView = itemView.findViewById(R.id.score_item_time)
        val point: TextView = itemView.findViewById(R.id.score_item_point)
    }
}
