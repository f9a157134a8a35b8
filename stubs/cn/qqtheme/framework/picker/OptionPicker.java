// Stand-in for AndroidPicker (cn.qqtheme.framework): a single-choice picker shown as a real
// dialog with a platform NumberPicker wheel over the given texts.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import java.util.List;

import cn.qqtheme.framework.popup.ConfirmPopup;

public class OptionPicker extends ConfirmPopup {
    private final List<String> items;
    private android.widget.NumberPicker wheel;
    private OnOptionPickListener onOptionPickListener;

    public OptionPicker(Activity activity, List<String> items) {
        super(activity);
        this.items = items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        wheel = new android.widget.NumberPicker(activity);
        if (!items.isEmpty()) {
            wheel.setDisplayedValues(items.toArray(new String[0]));
            wheel.setMaxValue(items.size() - 1);
        }
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }

    @Override
    protected void onSubmit() {
        int index = wheel.getValue();
        if (onOptionPickListener != null && index < items.size()) {
            onOptionPickListener.onOptionPicked(index, items.get(index));
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
