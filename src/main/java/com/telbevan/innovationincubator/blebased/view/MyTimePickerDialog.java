/*
 * Wraps a TimePicker in an AlertDialog: the constructor sets the starting time, OK reads the three
 * wheels and calls the listener, and Cancel just closes.
 */
package com.telbevan.innovationincubator.blebased.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog that picks a time with seconds; OK hands the picked time to the listener.
 */
public class MyTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        /**
         * hourOfDay is 0 to 23 even when the picker displays AM/PM.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public MyTimePickerDialog(Context context, final OnTimeSetListener callBack, int hourOfDay, int minute,
                              int seconds, boolean is24HourView) {
        super(context);
        final TimePicker picker = new TimePicker(context, is24HourView);
        picker.setTime(hourOfDay, minute, seconds);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the wheels when OK is tapped, so the listener sees the user's final
                // choice.
                callBack.onTimeSet(picker, picker.hour.getValue(), picker.minute.getValue(), picker.second.getValue());
            }
        });
        // The cast selects the listener overload for a null; the dialog still closes on tap.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
