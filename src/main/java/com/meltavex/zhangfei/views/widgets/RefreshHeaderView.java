/*
 * Pull-to-refresh header with a frame animation and a relative last-update label, driven by
 * IRecyclerView's RefreshTrigger callbacks. onStart stores the threshold and, from the second
 * start on, rewrites the time label from the minutes since lastRefreshTime. onMove picks the pull
 * or release prompt against that threshold. onRefresh stamps the time and starts the animation,
 * and onComplete stops it.
 */
package com.meltavex.zhangfei.views.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.meltavex.zhangfei.R;

public class RefreshHeaderView extends FrameLayout implements RefreshTrigger {

    private static final String lastUpdatePrefix = "上次更新时间  ";
    private final int indicatorAngle = 180;
    private ImageView progressImage;
    private AnimationDrawable progressAnimation;
    private TextView titleText;
    private TextView timeText;
    private int pullOffset;
    /**
     * Milliseconds since the epoch of the last refresh; 0 means none has been recorded yet.
     */
    private long lastRefreshTime;
    private boolean refreshable = true;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_header, this);

        progressImage = (ImageView) findViewById(R.id.load_header_progress);
        // The image's drawable must be an AnimationDrawable, or this cast throws; onRefresh starts
        // it and onComplete stops it.
        progressAnimation = (AnimationDrawable) progressImage.getDrawable();

        titleText = (TextView) findViewById(R.id.load_header_title);
        timeText = (TextView) findViewById(R.id.load_header_time);

        titleText.setText("松开刷新数据");
        timeText.setText(lastUpdatePrefix + "刚刚");
    }

    @Override
    public void onStart(boolean isComplete, int offset, int total) {
        pullOffset = offset;
        refreshable = true;
        // The first call only records the time. Later calls measure from lastRefreshTime, which
        // onRefresh() also resets.
        if (lastRefreshTime == 0) {
            lastRefreshTime = System.currentTimeMillis();
        } else {
            // Whole minutes, cut down by integer division: 150 seconds gives 2.
            int elapsedTime = (int) ((System.currentTimeMillis() - lastRefreshTime) / 1000 / 60);
            // Example: 135 minutes shows 2 hours, exactly 1440 still shows 24 hours, and 3000
            // shows 3000/60/24 = 2 days. A negative value, from a clock set back, matches no
            // branch and leaves the label unchanged.
            if (elapsedTime>=1&&elapsedTime<60){
                timeText.setText(elapsedTime+"分钟前");
            }else if (elapsedTime>=60&&elapsedTime<=60*24){
                int h = elapsedTime/60;
                timeText.setText(h+"小时前");
            }else if (elapsedTime>60*24){
                int d = elapsedTime/60/24;
                timeText.setText(d+"天前");
            }else if (elapsedTime==0){
                timeText.setText("刚刚");
            }

        }
    }

    @Override
    public void onMove(boolean isRefreshing, boolean isMoveEnough, int harfRefreshOffset) {
        if (!isRefreshing) {
            // A distance equal to pullOffset still shows the pull prompt.
            if (harfRefreshOffset <= pullOffset) {
                titleText.setText("下拉刷新");
            } else {
                titleText.setText("松开刷新数据");
            }
        }
    }

    @Override
    public void onRefresh() {
        // Stamping here makes the next onStart measure from the start of this refresh.
        lastRefreshTime = System.currentTimeMillis();
        titleText.setText("正在刷新");
        progressAnimation.start();
    }

    @Override
    public void onRelease() {}

    @Override
    public void onComplete() {
        // Stopping leaves the drawable on its current frame.
        progressAnimation.stop();
        titleText.setText("刷新完成");
    }

    @Override
    public void onReset() {}
}
