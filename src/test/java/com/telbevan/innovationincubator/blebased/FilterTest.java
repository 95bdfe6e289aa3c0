/*
 * Drives the Filter screen with Robolectric: preset buttons, a custom start and end picked through
 * a date dialog followed by a seconds-capable time dialog, the speed field and the order spinner.
 * Each test reads the extras of the MainActivity intent that the filter button starts, or the
 * toast text when the filter refuses. Every tap and dialog button idles the main looper, so the
 * next dialog or toast exists before the test looks for it.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.telbevan.innovationincubator.blebased.view.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * A fresh, fully set-up activity for each test.
     */
    Filter f;

    @Before
    public void open() {
        f = Robolectric.buildActivity(Filter.class).setup().get();
    }

    /**
     * Presses OK on the newest dialog; idling then runs what the press posted, such as opening the
     * next dialog.
     */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        f.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, picks the day in the date dialog it opens, then the time with seconds. */
    void pick(int id, int day, int h, int m, int s) {
        // The month passed to the date dialog is zero-based, so 0 is January.
        click(id);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, day);
        ok();
        // The time dialog's custom view holds the TimePicker as its first child.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ((TimePicker) custom.getChildAt(0)).setTime(h, m, s);
        ok();
    }

    String toastAfterFilter() {
        click(R.id.filter);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Speed 40 and order index 1 come back as the extras "40" and "Speed". Start and end are
     * formatted yyyy-MM-dd HH:mm:ss, with seconds kept and the zero-based month shown as 01.
     */
    @Test
    public void customRangeWithSecondsOpensTheReportWithSpeedAndSort() {
        ((EditText) f.findViewById(R.id.speed)).setText("40");
        ((Spinner) f.findViewById(R.id.order)).setSelection(1);
        pick(R.id.custom, 2, 8, 5, 9);
        pick(R.id.end, 3, 7, 0, 0);
        click(R.id.filter);
        Intent in = shadowOf(f).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("45", in.getStringExtra("type"));
        assertEquals("40", in.getStringExtra("speed"));
        assertEquals("Speed", in.getStringExtra("option"));
        assertEquals("2026-01-02 08:05:09", in.getStringExtra("start"));
        assertEquals("2026-01-03 07:00:00", in.getStringExtra("end"));
    }

    @Test
    public void presetWindowsSendTheirTypeWithDefaultSpeedAndDateOrder() {
        // Each preset is paired with the type the filter must send; on the same activity each tap
        // replaces the last choice. An empty speed field comes back as "0.0" and the default order
        // as "Date".
        int[] ids = {R.id.today, R.id.yesterday, R.id.threeday, R.id.lonehr};
        String[] types = {"3", "23", "13", "1"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            click(R.id.filter);
            Intent in = shadowOf(f).getNextStartedActivity();
            assertEquals(types[i], in.getStringExtra("type"));
            assertEquals("0.0", in.getStringExtra("speed"));
            assertEquals("Date", in.getStringExtra("option"));
        }
    }

    @Test
    public void refusesNoChoiceAnEmptyRangeAndAnEndBeforeTheStart() {
        assertEquals("Please select any of the above", toastAfterFilter());
        click(R.id.custom);
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("Start Date or End Date Cannot be Null", toastAfterFilter());
        pick(R.id.start, 3, 8, 5, 9);
        pick(R.id.end, 2, 9, 5, 9);
        assertEquals("Start Date is always Less than End Date", toastAfterFilter());
        assertNull(shadowOf(f).getNextStartedActivity());
    }
}
