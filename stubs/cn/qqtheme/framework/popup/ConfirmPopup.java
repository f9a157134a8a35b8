// Stand-in for AndroidPicker (cn.qqtheme.framework): the base of the pickers, a real Android
// dialog with a cancel button, a title and a confirm button above the picker's own wheels.
package cn.qqtheme.framework.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ConfirmPopup {
    protected final Activity activity;
    private final Dialog dialog;
    private final TextView titleView;
    private final LinearLayout rootView;
    private boolean prepared = false;
    private int width;
    private int topPadding;

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        width = getScreenWidthPixels();
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        TextView submit = button("确定");
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            onSubmit();
        });
        top.addView(cancel);
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        top.addView(submit);
        rootView.addView(top);
    }

    private TextView button(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(30, 20, 30, 20);
        return view;
    }

    /** The wheels shown under the title bar. */
    protected abstract View makeCenterView();

    /** Called when the confirm button is pressed. */
    protected abstract void onSubmit();

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setTopPadding(int padding) {
        this.topPadding = padding;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void show() {
        if (!prepared) {
            View center = makeCenterView();
            center.setPadding(0, topPadding, 0, 0);
            rootView.addView(center);
            dialog.setContentView(rootView);
            prepared = true;
        }
        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
