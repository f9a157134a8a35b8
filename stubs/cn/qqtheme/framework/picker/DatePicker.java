// Stand-in for AndroidPicker (cn.qqtheme.framework): a year-month-day picker shown as a real
// dialog with three platform NumberPicker wheels kept inside the range the caller sets.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import cn.qqtheme.framework.popup.ConfirmPopup;

public class DatePicker extends ConfirmPopup {
    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2030, endMonth = 12, endDay = 31;
    private int selectedYear = -1, selectedMonth = 1, selectedDay = 1;
    private boolean useWeight = false;
    private boolean resetWhileWheel = true;
    private android.widget.NumberPicker yearWheel, monthWheel, dayWheel;
    private OnYearMonthDayPickListener onDatePickListener;
    private OnWheelListener onWheelListener;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    /** When true, turning the year or month wheel moves the wheels after it back to their first value. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.onWheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return fillZero(selectedMonth);
    }

    public String getSelectedDay() {
        return fillZero(selectedDay);
    }

    private static String fillZero(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        yearWheel = new android.widget.NumberPicker(activity);
        monthWheel = new android.widget.NumberPicker(activity);
        dayWheel = new android.widget.NumberPicker(activity);
        monthWheel.setFormatter(DatePicker::fillZero);
        dayWheel.setFormatter(DatePicker::fillZero);
        addWheel(layout, yearWheel, "年");
        addWheel(layout, monthWheel, "月");
        addWheel(layout, dayWheel, "日");
        if (selectedYear < startYear || selectedYear > endYear) selectedYear = startYear;
        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(endYear);
        yearWheel.setValue(selectedYear);
        updateMonthAndDay();
        yearWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedYear = newVal;
            if (resetWhileWheel) {
                selectedMonth = 0;
                selectedDay = 0;
            }
            updateMonthAndDay();
            if (onWheelListener != null) onWheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
        });
        monthWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedMonth = newVal;
            if (resetWhileWheel) selectedDay = 0;
            updateMonthAndDay();
            if (onWheelListener != null) onWheelListener.onMonthWheeled(newVal - picker.getMinValue(), getSelectedMonth());
        });
        dayWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedDay = newVal;
            if (onWheelListener != null) onWheelListener.onDayWheeled(newVal - picker.getMinValue(), getSelectedDay());
        });
        return layout;
    }

    private void addWheel(LinearLayout layout, android.widget.NumberPicker wheel, String label) {
        LinearLayout.LayoutParams params = useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(wheel, params);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        layout.addView(labelView);
    }

    /** Narrows the month and day wheels to what the range allows for the selected year and month. */
    private void updateMonthAndDay() {
        int minMonth = selectedYear == startYear ? startMonth : 1;
        int maxMonth = selectedYear == endYear ? endMonth : 12;
        selectedMonth = Math.max(minMonth, Math.min(maxMonth, selectedMonth));
        monthWheel.setMinValue(minMonth);
        monthWheel.setMaxValue(maxMonth);
        monthWheel.setValue(selectedMonth);
        int monthDays = new GregorianCalendar(selectedYear, selectedMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int minDay = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        int maxDay = selectedYear == endYear && selectedMonth == endMonth ? Math.min(endDay, monthDays) : monthDays;
        selectedDay = Math.max(minDay, Math.min(maxDay, selectedDay));
        dayWheel.setMinValue(minDay);
        dayWheel.setMaxValue(maxDay);
        dayWheel.setValue(selectedDay);
    }

    @Override
    protected void onSubmit() {
        selectedYear = yearWheel.getValue();
        selectedMonth = monthWheel.getValue();
        selectedDay = dayWheel.getValue();
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
