// Stand-in for IRecyclerView (com.aspsine.irecyclerview): a RecyclerView that shows the layout's
// refreshHeaderLayout above and loadMoreFooterLayout below the caller's adapter items; pulling
// down at the top (or setRefreshing(true)) refreshes, scrolling down to the end loads more.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class IRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final FrameLayout headerContainer;
    private final FrameLayout footerContainer;
    private View refreshHeaderView;
    private View loadMoreFooterView;
    private RecyclerView.Adapter iAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing = false;
    private float downY = -1;
    private int pulled = 0;

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footerContainer = new FrameLayout(context);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int headerLayout = layoutAttr(context, attrs, "refreshHeaderLayout");
        if (headerLayout != 0) {
            refreshHeaderView = LayoutInflater.from(context).inflate(headerLayout, headerContainer, false);
            headerContainer.addView(refreshHeaderView);
        }
        int footerLayout = layoutAttr(context, attrs, "loadMoreFooterLayout");
        if (footerLayout != 0) {
            loadMoreFooterView = LayoutInflater.from(context).inflate(footerLayout, footerContainer, false);
            footerContainer.addView(loadMoreFooterView);
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every downward scroll step that reaches the end, so one fling can call
                // onLoadMore several times. The library's listener calls it once, when scrolling
                // comes to rest with the last item showing.
                if (dy > 0 && !canScrollVertically(1) && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /** The layout resource given by the app's attribute of that name, or 0. */
    private static int layoutAttr(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0 || attrs == null) return 0;
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        int id = array.getResourceId(0, 0);
        array.recycle();
        return id;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public RecyclerView.Adapter getIAdapter() {
        return iAdapter;
    }

    public void setIAdapter(RecyclerView.Adapter adapter) {
        this.iAdapter = adapter;
        final WrapperAdapter wrapper = new WrapperAdapter(adapter);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                wrapper.notifyDataSetChanged();
            }
        });
        setAdapter(wrapper);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** true shows the header refreshing and calls the refresh listener; false ends the refresh. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !this.refreshing) {
            if (trigger() != null) trigger().onStart(true, headerHeight(), headerHeight());
            startRefresh();
        } else if (!refreshing && this.refreshing) {
            this.refreshing = false;
            if (trigger() != null) {
                trigger().onComplete();
                trigger().onReset();
            }
            setHeaderHeight(0);
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight());
        if (trigger() != null) trigger().onRefresh();
        if (onRefreshListener != null) onRefreshListener.onRefresh();
    }

    private RefreshTrigger trigger() {
        return refreshHeaderView instanceof RefreshTrigger ? (RefreshTrigger) refreshHeaderView : null;
    }

    private int headerHeight() {
        if (refreshHeaderView == null) return 0;
        refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return refreshHeaderView.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshHeaderView == null || refreshing) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) ((e.getY() - downY) / 2);
                if (dy > 0 && !canScrollVertically(-1)) {
                    if (pulled == 0 && trigger() != null) trigger().onStart(false, headerHeight(), headerHeight());
                    pulled = dy;
                    setHeaderHeight(dy);
                    if (trigger() != null) trigger().onMove(false, false, dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled > 0) {
                    boolean enough = pulled >= headerHeight();
                    pulled = 0;
                    if (enough && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (trigger() != null) trigger().onRelease();
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        if (trigger() != null) trigger().onReset();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** Puts the header first and the footer last around the caller's items. */
    private class WrapperAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final RecyclerView.Adapter inner;

        WrapperAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
        }

        @Override
        public int getItemCount() {
            // This stub adds two rows, the header first and the footer last, so a caller's item
            // sits one position above its place in the caller's adapter. The library's wrapper
            // adds four rows (refresh header, header, footer and load-more footer) and offsets
            // positions by two.
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            return inner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? headerContainer : footerContainer;
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                return new ViewHolder(view) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) inner.onBindViewHolder(holder, position - 1);
        }
    }
}
