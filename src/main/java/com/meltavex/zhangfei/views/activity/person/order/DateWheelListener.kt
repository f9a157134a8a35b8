/*
 * Mirrors each wheel turn into the picker's title as year-month-day, using the turned wheel's new
 * value and the picker's current selection for the other two fields.
 */
package com.meltavex.zhangfei.views.activity.person.order

import cn.qqtheme.framework.picker.DatePicker

class DateWheelListener(private val picker: DatePicker) : DatePicker.OnWheelListener {

    override fun onYearWheeled(index: Int, year: String) {
        picker.setTitleText("$year-${picker.selectedMonth}-${picker.selectedDay}")
    }

    override fun onMonthWheeled(index: Int, month: String) {
        picker.setTitleText("${picker.selectedYear}-$month-${picker.selectedDay}")
    }

    override fun onDayWheeled(index: Int, day: String) {
        picker.setTitleText("${picker.selectedYear}-${picker.selectedMonth}-$day")
    }
}
