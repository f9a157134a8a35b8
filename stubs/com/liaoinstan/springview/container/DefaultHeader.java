// Stand-in for SpringView (com.liaoinstan.springview): a header that shows one line of text for
// pulling, refreshing and done.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DefaultHeader extends BaseHeader {
    private final Context context;
    private TextView text;

    public DefaultHeader(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 30, 0, 30);
        text.setText("下拉刷新");
        return text;
    }

    @Override
    public void onPreDrag(View rootView) {
    }

    /**
     * Any downward pull shows the release text here, since onLimitDes is empty, while the
     * SpringView header switches to it only once the pull passes its limit.
     */
    @Override
    public void onDropAnim(View rootView, int dy) {
        text.setText("松开刷新");
    }

    @Override
    public void onLimitDes(View rootView, boolean upORdown) {
    }

    @Override
    public void onStartAnim() {
        text.setText("正在刷新");
    }

    @Override
    public void onFinishAnim() {
        text.setText("下拉刷新");
    }
}
