// Stand-in for AndroidPicker (cn.qqtheme.framework): a number picker shown as a real dialog with
// a platform NumberPicker wheel over the numbers of the range and a unit label beside it.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.popup.ConfirmPopup;

public class NumberPicker extends ConfirmPopup {
    private final List<Integer> numbers = new ArrayList<>();
    private int selectedIndex = 0;
    private boolean cycleDisable = false;
    private boolean dividerVisible = true;
    private String label = "";
    private android.widget.NumberPicker wheel;
    private OnNumberPickListener onNumberPickListener;

    public NumberPicker(Activity activity) {
        super(activity);
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    /** Number of items shown above and below the selection; the platform wheel always shows one on each side. */
    public void setOffset(int offset) {
    }

    public void setRange(int startNumber, int endNumber, int step) {
        numbers.clear();
        for (int i = startNumber; i <= endNumber; i += step) {
            numbers.add(i);
        }
    }

    public void setSelectedItem(int number) {
        int index = numbers.indexOf(number);
        selectedIndex = index < 0 ? 0 : index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.onNumberPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        wheel = new android.widget.NumberPicker(activity);
        String[] values = new String[numbers.size()];
        for (int i = 0; i < values.length; i++) values[i] = String.valueOf(numbers.get(i));
        wheel.setDisplayedValues(values);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, values.length - 1));
        wheel.setValue(selectedIndex);
        wheel.setWrapSelectorWheel(!cycleDisable);
        // Below API 29 the platform wheel keeps its divider, so setDividerVisible(false) changes
        // nothing there, unlike AndroidPicker, which hides the divider on any version.
        if (!dividerVisible && Build.VERSION.SDK_INT >= 29) wheel.setSelectionDividerHeight(0);
        layout.addView(wheel);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        layout.addView(labelView);
        return layout;
    }

    @Override
    protected void onSubmit() {
        selectedIndex = wheel.getValue();
        if (onNumberPickListener != null && selectedIndex < numbers.size()) {
            onNumberPickListener.onNumberPicked(selectedIndex, numbers.get(selectedIndex));
        }
    }

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }
}
