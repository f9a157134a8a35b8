/*
 * Provides the load-more footer for a SpringView list, switching between loading, error and
 * end-of-list indicators. getView inflates the footer and caches the three indicator views.
 * setStatus only stores the status, and the indicators change when the start or finish animation
 * callback runs. canLoadMore tells callers whether another page request may start.
 */
package com.meltavex.zhangfei.views.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.liaoinstan.springview.container.BaseFooter
import com.meltavex.zhangfei.R

class LoadMoreView(context: Context) : BaseFooter() {
    private var loadingView: View? = null
    private var errorView: View? = null
    private var theEndView: View? = null

    enum class Status {
        GONE,
        LOADING,
        ERROR,
        THE_END
    }

    /**
     * Null only until init sets GONE, so the null branch of updateStatusViews is not reached after
     * construction.
     */
    private var status: Status? = null

    var context: Context? = context

    init {
        setStatus(Status.GONE)
    }

    /**
     * Both the start and finish callbacks apply the stored status, so a setStatus call appears on
     * screen only at the next animation.
     */
    override fun onStartAnim() {
        updateStatusViews()
    }

    override fun onDropAnim(rootView: View?, dy: Int) {
    }

    override fun onLimitDes(rootView: View?, upORdown: Boolean) {
    }

    override fun onFinishAnim() {
        updateStatusViews()
    }

    override fun onPreDrag(rootView: View?) {
    }

    /**
     * True in GONE or ERROR, so a failed load can be retried. LOADING blocks a duplicate request,
     * and THE_END stops paging.
     */
    fun canLoadMore(): Boolean {
        return status == Status.GONE || status == Status.ERROR
    }

    /**
     * Each status makes exactly one indicator visible, except GONE, which hides all three. Before
     * getView runs the views are null and nothing changes.
     */
    private fun updateStatusViews() {
        when (status) {
            Status.GONE -> {
                loadingView?.visibility = View.GONE
                errorView?.visibility = View.GONE
                theEndView?.visibility = View.GONE
            }
            Status.LOADING -> {
                loadingView?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE
                theEndView?.visibility = View.GONE
            }
            Status.ERROR -> {
                loadingView?.visibility = View.GONE
                errorView?.visibility = View.VISIBLE
                theEndView?.visibility = View.GONE
            }
            Status.THE_END -> {
                loadingView?.visibility = View.GONE
                errorView?.visibility = View.GONE
                theEndView?.visibility = View.VISIBLE
            }
            null -> {}
        }
    }

    /**
     * 获取状态
     */
    fun getStatus(): Status? {
        return status
    }

    /**
     * 设置状态
     */
    fun setStatus(status: Status) {
        this.status = status
    }

    override fun getView(inflater: LayoutInflater?, viewGroup: ViewGroup?): View {
        // The layout is attached to viewGroup, so inflate returns viewGroup itself and the
        // indicator lookups search the whole container.
        var footerView = inflater?.inflate(R.layout.layout_irecyclerview_load_more_footer_view, viewGroup, true)
        loadingView = footerView?.findViewById(R.id.loadingView)
        theEndView = footerView?.findViewById(R.id.theEndView)
        errorView = footerView?.findViewById(R.id.errorView)
        return footerView!!
    }
}
