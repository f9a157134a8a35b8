// Stand-in for AMap navigation (com.amap.api.navi): the navigation view; there is no map here,
// only an exit button that asks the listener (onNaviBackClick, then onNaviCancel).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewListener listener;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView exit = new TextView(context);
        exit.setText("退出导航");
        exit.setPadding(30, 30, 30, 30);
        exit.setOnClickListener(v -> {
            if (listener != null && !listener.onNaviBackClick()) listener.onNaviCancel();
        });
        addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.viewOptions = options;
        setKeepScreenOn(options.isScreenAlwaysBright());
    }

    /**
     * These lifecycle calls do nothing in this stub, while the library's navigation view needs
     * them forwarded from its activity or fragment to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
