/*
 * Pages are views built ahead of time and kept in a list. The pager adds a page's view to the
 * container when it needs that page and removes it when it drops the page.
 */
package com.meltavex.zhangfei.views.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * 引导页 ViewPager 的 Adapter，每页一个已创建好的 View
 */
class GuidePagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * The view itself is the page key, which is why isViewFromObject compares by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
