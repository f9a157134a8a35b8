/*
 * Pull-to-refresh header that reacts to IRecyclerView's RefreshTrigger callbacks. onStart records
 * the threshold that onMove compares the pull distance against. Each callback then switches which
 * of the arrow, progress bar and success icon is visible and sets the status text. The arrowUp
 * flag gates the arrow's flip animations, so each rotation plays once per threshold crossing
 * rather than on every move event.
 */
package com.meltavex.zhangfei.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.meltavex.zhangfei.R;

public class ClassicRefreshHeaderView extends RelativeLayout implements RefreshTrigger {

    /**
     * Pull distance past which onMove switches to the release-to-refresh prompt; written by
     * onStart.
     */
    private int refreshOffset;

    private TextView statusText;
    private ImageView arrowView;
    private ImageView successView;
    private ProgressBar progressBar;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    /**
     * True while the arrow has been rotated to point up. onComplete and onReset clear it, so the
     * next drag starts from the pointing-down state.
     */
    private boolean arrowUp = false;

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout directly into this RelativeLayout; the four lookups below depend on
        // its ids.
        inflate(context, R.layout.layout_irecyclerview_classic_refresh_header_view, this);

        statusText = (TextView) findViewById(R.id.tvRefresh);
        arrowView = (ImageView) findViewById(R.id.ivArrow);
        successView = (ImageView) findViewById(R.id.ivSuccess);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    @Override
    public void onStart(boolean isComplete, int offset, int total) {
        // Stored as the threshold for onMove. Until this runs it is 0, so any
        // positive value there shows "松开刷新".
        refreshOffset = offset;
        progressBar.setIndeterminate(false);
    }

    @Override
    public void onMove(boolean isRefreshing, boolean isMoveEnough, int harfRefreshOffset) {
        // While a refresh is running, move events leave the progress display untouched.
        if (!isRefreshing) {
            arrowView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            successView.setVisibility(GONE);
            // Example: with refreshOffset 200, a value of 150 shows the pull prompt and 250 shows
            // the release prompt; exactly 200 still counts as not far enough.
            if (harfRefreshOffset <= refreshOffset) {
                if (arrowUp) {
                    // Clearing first stops any rotation still running, so the down rotation starts
                    // from a known state.
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnimation);
                    arrowUp = false;
                }
                statusText.setText("下拉刷新");    //下拉刷新
            } else {
                statusText.setText("松开刷新");    //松开刷新
                if (!arrowUp) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnimation);
                    arrowUp = true;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        successView.setVisibility(GONE);
        // The arrow's animation is cleared before the arrow is hidden, so no rotation keeps
        // running under the progress bar.
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        statusText.setText("正在刷新中");
    }

    @Override
    public void onRelease() {}

    @Override
    public void onComplete() {
        // Reset here because clearAnimation below already puts the arrow back to pointing down, so
        // the next drag must not play a down rotation.
        arrowUp = false;
        successView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        statusText.setText("刷新完成");
    }

    @Override
    public void onReset() {
        // Hides all three indicators, but the status text keeps whatever the last callback set.
        arrowUp = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

}
