/*
 * Footer for a paging list that shows one of a loading view, an error view or an end-of-list view,
 * or none, according to a Status value. setStatus stores the state and immediately updates the
 * child views. canLoadMore lets the caller ask whether another page may be requested, which is
 * allowed only from the hidden or error state. A tap on the error view is passed to the registered
 * OnRetryListener.
 */
package com.meltavex.zhangfei.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.meltavex.zhangfei.R;

public class LoadMoreFooterView extends FrameLayout {

    /**
     * Current state; the constructor sets it to GONE. A null passed to setStatus makes the switch
     * in updateStatusView throw NullPointerException.
     */
    private Status mStatus;

    private View mLoadingView;
    private View mErrorView;
    private View mTheEndView;

    private OnRetryListener mRetryListener;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_load_more_footer_view, this, true);

        mLoadingView = findViewById(R.id.loadingView);
        mErrorView = findViewById(R.id.errorView);
        mTheEndView = findViewById(R.id.theEndView);

        // The listener field is read at click time, so a listener set after construction still
        // receives taps; with none set, a tap does nothing.
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) {
                    mRetryListener.onRetry(LoadMoreFooterView.this);
                }
            }
        });

        // Starting hidden also makes canLoadMore return true before any load.
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
        updateStatusView();
    }

    /**
     * LOADING blocks a second request while one is running and THE_END stops paging; only GONE and
     * ERROR allow a new request.
     */
    public boolean canLoadMore() {
        return mStatus == Status.GONE || mStatus == Status.ERROR;
    }

    private void updateStatusView() {

        // Each case sets all three child views, so any change of state leaves exactly one visible,
        // or none for GONE.
        switch (mStatus) {

            case GONE:
                //隐藏
                mLoadingView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                mTheEndView.setVisibility(GONE);
                break;

            case LOADING:
                //显示加载状态

                mLoadingView.setVisibility(VISIBLE);
                mErrorView.setVisibility(GONE);
                mTheEndView.setVisibility(GONE);
                break;

            case ERROR:
                //显示加载错误, 点击可以重试

                mLoadingView.setVisibility(GONE);
                mErrorView.setVisibility(VISIBLE);
                mTheEndView.setVisibility(GONE);
                break;

            case THE_END:
                //显示已加载全部，不需要重试

                mLoadingView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                mTheEndView.setVisibility(VISIBLE);
                break;

        }
    }

    public enum Status {
        GONE,       //隐藏状态
        LOADING,    //加载中状态
        ERROR,      //加载错误状态
        THE_END     //已加载全部状态
    }

    /**
     * 重试
     */
    public interface OnRetryListener {

        void onRetry(LoadMoreFooterView loadMoreFooterView);

    }

}
