/*
 * Checks the Switcher hub for two login types stored under "type" in the "login" preferences. A
 * "Police" user scans for a limiter, connects to it and gets read-only vehicle forms. An "Admin"
 * user with Bluetooth off is asked to enable it and gets editable forms. hub() stores the type,
 * sets the adapter state, opens Switcher, idles and presses connect. open() clicks a button and
 * returns the intent it started. vehicle() builds the Tabed screen from that intent.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    Switcher hub(String type, boolean on) {
        // The type is stored before the activity is built, so it is in place whenever the screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("type", type).commit();
        shadowOf(adapter).setEnabled(on);
        Switcher s = Robolectric.setupActivity(Switcher.class);
        shadowOf(getMainLooper()).idle();
        // Connect is pressed after idling. The tests then expect a registered scan callback when
        // Bluetooth is on, or an enable request when it is off.
        s.findViewById(R.id.connect).performClick();
        return s;
    }

    Intent open(Switcher s, int button) {
        s.findViewById(button).performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    /** Opens the vehicle screen from the hub. */
    Tabed vehicle(Switcher s) {
        Intent i = open(s, R.id.vehicle);
        assertEquals(Tabed.class.getName(), i.getComponent().getClassName());
        Tabed t = Robolectric.buildActivity(Tabed.class, i).setup().get();
        shadowOf(getMainLooper()).idle();
        return t;
    }

    @Test
    public void policeConnectsToAPickedLimiterAndOpensTheViewOnlyScreens() {
        Ble ble = new Ble();
        Switcher s = hub("Police", true);
        BluetoothDevice device = adapter.getRemoteDevice(Ble.ADDRESS);
        shadowOf(device).setName("Limiter");
        // The test plays the scan result itself: it calls the single registered LE scan callback
        // with the device, a signal of -40 and an empty scan record. getSingleLeScanCallback
        // expects exactly one callback to be registered.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Each device in the picker is listed as its name and address on two lines.
        assertEquals("Limiter\n" + Ble.ADDRESS, list.getListView().getAdapter().getItem(0));
        shadowOf(list).clickOnItem(0);
        // The item is picked before ble.accept(), and idling afterwards lets the status text reach
        // "Connected".
        ble.accept();
        shadowOf(getMainLooper()).idle();
        assertEquals("Connected", ((TextView) s.findViewById(R.id.status)).getText().toString());

        assertEquals(Register.class.getName(), open(s, R.id.device).getComponent().getClassName());
        assertEquals(Filter.class.getName(), open(s, R.id.reports).getComponent().getClassName());
        Tabed t = vehicle(s);
        // For Police the save button is gone and the fields are not focusable. The send buttons
        // are only required to be not visible, so either INVISIBLE or GONE passes.
        assertEquals(View.GONE, t.findViewById(R.id.fabv).getVisibility());
        assertFalse(t.findViewById(R.id.on).isFocusable());
        assertFalse(t.findViewById(R.id.email).isFocusable());
        assertNotEquals(View.VISIBLE, t.findViewById(R.id.topicsend).getVisibility());
        assertNotEquals(View.VISIBLE, t.findViewById(R.id.sppedlimitsend).getVisibility());
    }

    @Test
    public void adminWithBluetoothOffIsAskedToTurnItOnAndGetsEditableForms() {
        new Ble();
        Switcher s = hub("Admin", false);
        // The enable request is started for a result, so it is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(s).getNextStartedActivityForResult().intent.getAction());
        Tabed t = vehicle(s);
        assertEquals(View.VISIBLE, t.findViewById(R.id.fabv).getVisibility());
        assertTrue(t.findViewById(R.id.on).isFocusable());
        assertEquals(View.VISIBLE, t.findViewById(R.id.topicsend).getVisibility());
    }
}
