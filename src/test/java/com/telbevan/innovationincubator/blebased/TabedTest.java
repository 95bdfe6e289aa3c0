/*
 * Tests the two-tab Tabed screen. Tab 0 is a vehicle form filled from the "vinfo" preferences and
 * saved to the limiter as one VINFO record. Tab 1, Fragmentbasic, sends topic, speed-limit and APN
 * commands. Each test starts with keys "0" to "17" stored, a connected Ble whose first write is
 * kept as enableNotify, and a set-up Tabed. The helpers find views per tab through the fragment
 * manager, press and idle, answer the latest dialog, and read snackbar and field-error text. When
 * ble.written() still equals enableNotify, nothing more was written.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabedTest {
    Ble ble;
    ActivityController<Tabed> controller;
    Tabed tabed;
    String enableNotify;
    /**
     * The form's date field shows today, so expected values use this date, not the stored one.
     */
    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void open() {
        SharedPreferences.Editor vinfo = RuntimeEnvironment.getApplication().getSharedPreferences("vinfo", 0).edit();
        for (int i = 0; i <= 17; i++) {
            // Key 12 gets an email-shaped value so the email check passes. Every other key gets
            // "v" plus its number.
            vinfo.putString("" + i, i == 12 ? "a@b.co" : "v" + i);
        }
        vinfo.commit();
        // variable is a static field, so it is set explicitly before each test.
        MainActivity.variable = 0;
        ble = new Ble().connect();
        // This is whatever connecting wrote, used later as the baseline for "nothing sent".
        enableNotify = ble.written();
        controller = Robolectric.buildActivity(Tabed.class).setup();
        tabed = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** A view of the fragment on tab 0 (vehicle) or 1 (basic); both have an "apn" field. */
    View v(int tab, int id) {
        for (Fragment f : tabed.getSupportFragmentManager().getFragments()) {
            // The boolean comparison picks the Fragmentbasic for tab 1 and the first fragment of
            // any other type for tab 0. If none matches, v returns null and the callers throw.
            if (f instanceof Fragmentbasic == (tab == 1)) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    String text(int tab, int id) {
        return ((TextView) v(tab, id)).getText().toString();
    }


    void set(int tab, int id, String value) {
        ((TextView) v(tab, id)).setText(value);
    }

    void press(int tab, int id) {
        v(tab, id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    String snack() {
        // The snackbar's text view is found by the support design library's id.
        return ((TextView) tabed.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    CharSequence error(int layout) {
        return ((TextInputLayout) v(0, layout)).getError();
    }

    @Test
    public void showsTheStoredDetailsAndWritesTheEditedFormOnConfirming() {
        assertEquals("v0", text(0, R.id.on));
        assertEquals("v16", text(0, R.id.slmcnm));
        assertEquals(today, text(0, R.id.dof));
        set(0, R.id.vrn, "KBB 9");
        press(0, R.id.fabv);
        assertEquals("Do you want to save the changes?", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The record starts with "#000000,VINFO,". It lists the form in key order with the edited
        // plate in slot 3 and today's date in slot 8 in place of the stored v8, and ends with
        // "null,null#".
        assertEquals("#000000,VINFO,v0,v1,v2,KBB 9,v4,v5,v6,v7," + today + ",v9,v10,v11,a@b.co,v13,v14,v15,v16,null,null#", ble.written());
        // One second after the write, the screen finishes and the GATT link is closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(tabed.isFinishing());
        assertFalse(shadowOf(ble.gatt).isConnected());
    }

    @Test
    public void savesNothingWithoutChangesOrWithEmptyOrBadFields() {
        // An unchanged form raises a toast and no dialog.
        press(0, R.id.fabv);
        assertEquals("No changes to save", ShadowToast.getTextOfLatestToast());
        set(0, R.id.on, " ");
        set(0, R.id.email, "a@b");
        // A blank-looking name counts as empty, and "a@b" fails the email check. Both errors sit
        // on their TextInputLayouts while th16 stays clear, and no dialog opens and nothing is
        // written.
        press(0, R.id.fabv);
        assertEquals("Field Cannot be Empty", error(R.id.login_input_layout_email));
        assertEquals("Please type a valid email", error(R.id.th12));
        assertNull(error(R.id.th16));
        assertNull(dialog());
        assertEquals(enableNotify, ble.written());
    }

    @Test
    public void leavingTheTabWithEditsAsksToSaveAndNoRestoresTheStoredValues() {
        set(0, R.id.on, "Ann");
        // tabLayout is static on Tabed. Leaving tab 0 with unsaved edits raises the save question.
        Tabed.tabLayout.getTabAt(1).select();
        idle();
        assertEquals("Do you want to save the changes ?", shadowOf(dialog()).getMessage().toString());
        // "No" restores the stored value and writes nothing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("v0", text(0, R.id.on));
        assertEquals(enableNotify, ble.written());
    }

    @Test
    public void withNothingStoredYetLeavingTheTabWithEditsStillAsksToSave() {
        // With the preferences cleared, a new Tabed starts empty, and typing still counts as an
        // unsaved change.
        RuntimeEnvironment.getApplication().getSharedPreferences("vinfo", 0).edit().clear().commit();
        tabed = Robolectric.setupActivity(Tabed.class);
        set(0, R.id.on, "Ann");
        Tabed.tabLayout.getTabAt(1).select();
        idle();
        assertEquals("Do you want to save the changes ?", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void sendsTopicSpeedLimitAndApn() {
        Tabed.tabLayout.getTabAt(1).select();
        idle();
        // Switching tabs without edits asks nothing.
        assertNull(dialog());
        set(1, R.id.mobile, "abc");
        press(1, R.id.topicsend);
        // The test expects each command to take the form *123#, a command number and
        // comma-separated values, then a closing #. Topic uses 4, speed limit uses 10 with caliber
        // then limit, and APN uses 3.
        assertEquals("*123#4,abc#", ble.written());
        assertEquals("Topic Sent Success", snack());
        set(1, R.id.caliberspeed, "5");
        set(1, R.id.speedlimit, "60");
        press(1, R.id.sppedlimitsend);
        assertEquals("*123#10,5,60#", ble.written());
        set(1, R.id.apn, "safaricom");
        press(1, R.id.apnsend);
        assertEquals("*123#3,safaricom#", ble.written());
        controller.pause().stop().destroy();
        // After destroy, five seconds of looper time is enough for the link to be closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadowOf(ble.gatt).isConnected());
    }

    @Test
    public void refusesAnEmptyCaliberSpeedOrTopic() {
        Tabed.tabLayout.getTabAt(1).select();
        set(1, R.id.speedlimit, "60");
        press(1, R.id.sppedlimitsend);
        // A limit without a caliber speed is refused, then an empty topic is refused, and neither
        // writes anything.
        assertEquals("Caliber speed cannot be empty", snack());
        press(1, R.id.topicsend);
        assertEquals("Please enter Some text", snack());
        assertEquals(enableNotify, ble.written());
    }
}
