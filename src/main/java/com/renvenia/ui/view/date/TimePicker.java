/*
 * Both wheels are built with DatePicker.addPicker. The hour label depends on is24Hour, and the
 * minute wheel holds tens, which its formatter and getMinute multiply by 10.
 */
package com.renvenia.ui.view.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Hour and minute wheels side by side. The minute wheel moves in steps of ten: its values 0 to 5
 * are shown as 00 to 50, and getMinute() gives the real minute.
 */
public class TimePicker extends LinearLayout {

    private NumberPicker hourPicker, minPicker;
    /**
     * Starts in 24-hour mode.
     */
    private boolean is24Hour = true;

    public TimePicker(Context context) {
        super(context);
        init();
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        hourPicker = DatePicker.addPicker(this, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                if (is24Hour) {
                    return String.format("%02d", value);
                }
                // 12-hour label, e.g. 0 gives "12 AM", 12 gives "12 PM" and 13 gives "1 PM".
                return (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM");
            }
        });
        // The current minute rounded down to ten, e.g. 47 gives 4, shown as "40".
        minPicker = DatePicker.addPicker(this, 0, 5, now.get(Calendar.MINUTE) / 10);
        minPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value * 10);
            }
        });
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
        // setValue clears the wheel's cached labels only when the value changes
        int hour = hourPicker.getValue();
        // Hour 0 steps to 1 and back, and any other hour to 0 and back, so the wheel ends on the
        // same hour.
        hourPicker.setValue(hour == 0 ? 1 : 0);
        hourPicker.setValue(hour);
    }

    public NumberPicker getHourPicker() {
        return hourPicker;
    }

    public NumberPicker getMinPicker() {
        return minPicker;
    }

    public int getHourOfDay() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        // e.g. value 3 gives minute 30.
        return minPicker.getValue() * 10;
    }
}
