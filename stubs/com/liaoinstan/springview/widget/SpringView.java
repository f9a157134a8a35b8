// Stand-in for SpringView (com.liaoinstan.springview): a vertical layout around one scrolling
// child with a header above and a footer below it; pulling down at the top refreshes, pulling up
// at the bottom loads more, and callFresh()/onFinishFreshAndLoad() start and end a refresh.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.liaoinstan.springview.container.BaseFooter;
import com.liaoinstan.springview.container.BaseHeader;

public class SpringView extends LinearLayout {
    private final FrameLayout headerFrame;
    private final FrameLayout footerFrame;
    private BaseHeader header;
    private BaseFooter footer;
    private OnFreshListener listener;
    private boolean busy = false;
    private float downY;
    private boolean pulling;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerFrame = new FrameLayout(context);
        footerFrame = new FrameLayout(context);
        headerFrame.setVisibility(GONE);
        footerFrame.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(headerFrame, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footerFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BaseHeader getHeader() {
        return header;
    }

    public void setHeader(BaseHeader header) {
        this.header = header;
        setUp(headerFrame, header);
    }

    public BaseFooter getFooter() {
        return footer;
    }

    public void setFooter(BaseFooter footer) {
        this.footer = footer;
        setUp(footerFrame, footer);
    }

    private void setUp(FrameLayout frame, DragHander hander) {
        frame.removeAllViews();
        View view = hander.getView(LayoutInflater.from(getContext()), frame);
        if (view != frame && view.getParent() == null) frame.addView(view);
    }

    public OnFreshListener getListener() {
        return listener;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Shows the header and refreshes, as a pull down at the top does. */
    public void callFresh() {
        start(true);
    }

    /** Ends a refresh or load-more and hides the header and footer. */
    public void onFinishFreshAndLoad() {
        busy = false;
        if (header != null) header.onFinishAnim();
        if (footer != null) footer.onFinishAnim();
        headerFrame.setVisibility(GONE);
        footerFrame.setVisibility(GONE);
    }

    private void start(boolean refresh) {
        if (busy) return;
        busy = true;
        DragHander hander = refresh ? header : footer;
        FrameLayout frame = refresh ? headerFrame : footerFrame;
        if (hander != null) {
            frame.setVisibility(VISIBLE);
            hander.onStartAnim();
        }
        if (listener != null) {
            if (refresh) listener.onRefresh();
            else listener.onLoadmore();
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerFrame && child != footerFrame) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !busy) {
            View content = content();
            float dy = ev.getY() - downY;
            boolean atTop = content == null || !content.canScrollVertically(-1);
            boolean atBottom = content == null || !content.canScrollVertically(1);
            pulling = (dy > 0 && atTop) || (dy < 0 && atBottom);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling) {
            DragHander hander = dy > 0 ? header : footer;
            FrameLayout frame = dy > 0 ? headerFrame : footerFrame;
            if (hander != null) {
                frame.setVisibility(VISIBLE);
                // This stub never calls onPreDrag or onLimitDes, though SpringView calls them when
                // a drag begins and when it crosses the header or footer height. It also shows the
                // frame without moving the content.
                hander.onDropAnim(frame, (int) dy);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulling) {
            pulling = false;
            // Here any released pull starts a refresh or load-more, however short it was, while
            // SpringView starts one only past the header or footer height and otherwise springs
            // back.
            start(dy > 0);
        }
        return true;
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /** What a header or footer does while it is pulled, released and finished. */
    public interface DragHander {
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        void onPreDrag(View rootView);

        void onDropAnim(View rootView, int dy);

        void onLimitDes(View rootView, boolean upORdown);

        void onStartAnim();

        void onFinishAnim();
    }
}
