/*
 * Lays out three NumberPicker wheels in a row: hours 0 to 23, and minutes and seconds 0 to 59,
 * each shown with two digits. In 12-hour mode only the hour's display changes, and its value stays
 * on the 24-hour scale. MyTimePickerDialog reads the wheels directly.
 */
package com.telbevan.innovationincubator.blebased.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A time picker with hour, minute and second wheels.
 */
public class TimePicker extends LinearLayout {
    /**
     * Package-private so MyTimePickerDialog can read the values.
     */
    final NumberPicker hour, minute, second;

    public TimePicker(Context context, boolean is24HourView) {
        super(context);
        setGravity(Gravity.CENTER);
        hour = addPicker(23);
        minute = addPicker(59);
        second = addPicker(59);
        if (!is24HourView) {
            // Replaces the two-digit formatter that addPicker set on the hour wheel.
            hour.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // 0 shows as "12 AM", 12 as "12 PM" and 13 as "1 PM".
                    return (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM");
                }
            });
        }
    }

    private NumberPicker addPicker(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // 5 shows as "05".
                return String.format("%02d", value);
            }
        });
        addView(picker);
        return picker;
    }

    public void setTime(int hourOfDay, int minuteValue, int secondValue) {
        hour.setValue(hourOfDay);
        minute.setValue(minuteValue);
        second.setValue(secondValue);
    }
}
