/*
 * Each of the three wheels is built in code by addPicker, which TimePicker also uses. Changes on
 * the year or month wheel call updateDayRange, which sets the day wheel's maximum to that month's
 * length. The getters read the wheel values directly; getmCalendar combines them into a Calendar
 * and getDate formats that.
 */
package com.renvenia.ui.view.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.renvenia.util.TimeUtil;

import java.util.Calendar;

/**
 * Year, month and day wheels side by side, starting on today. The month wheel holds
 * Calendar.MONTH values (0 to 11) shown as 1 to 12; the day wheel follows the chosen month's
 * length.
 */
public class DatePicker extends LinearLayout {

    private NumberPicker yearPicker, monthPicker, dayPicker;

    public DatePicker(Context context) {
        super(context);
        init();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        // Years 1900 to 2100, starting on the current year.
        yearPicker = addPicker(this, 1900, 2100, today.get(Calendar.YEAR));
        monthPicker = addPicker(this, 0, 11, today.get(Calendar.MONTH));
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Value 0 shows as 1 and value 11 as 12.
                return String.valueOf(value + 1);
            }
        });
        // Starts at 1 to 31; updateDayRange narrows the maximum straight after.
        dayPicker = addPicker(this, 1, 31, today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener lengthUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(lengthUpdater);
        monthPicker.setOnValueChangedListener(lengthUpdater);
        // Run once so the starting month's real length applies before any scroll, e.g. 28 or 29 in
        // February.
        updateDayRange();
    }

    /** Adds a wheel of the values to the row of wheels, in an equal share of its width. */
    static NumberPicker addPicker(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(row.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Keeps the wheel's inner text field from taking focus, so a tap scrolls rather than
        // opening the keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 gives each wheel an equal share of the row.
        row.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        // Clearing first leaves no fields from the current time behind, and day 1 is always valid;
        // e.g. 2024 and month 1 give 29 days, 2023 gives 28.
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        // NumberPicker lowers the current value when it exceeds a new maximum, so day 31 becomes
        // 30 on a move to April.
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public NumberPicker getYearPicker() {
        return yearPicker;
    }

    public NumberPicker getMonthPicker() {
        return monthPicker;
    }

    public NumberPicker getDayPicker() {
        return dayPicker;
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    /**
     * The chosen day at 00:00 local time.
     */
    public Calendar getmCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Clearing sets the time fields to zero, which gives midnight.
        calendar.clear();
        // The month wheel already holds 0-based values, so they pass straight to Calendar.set.
        calendar.set(getYear(), getMonth(), getDay());
        return calendar;
    }

    /**
     * The chosen day as yyyy-MM-dd.
     */
    public String getDate() {
        return TimeUtil.formatDate(getmCalendar().getTime());
    }
}
