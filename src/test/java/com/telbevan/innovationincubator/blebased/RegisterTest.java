/*
 * Exercises the Register device screen. Each button should write a command string over the Ble
 * helper's connection and raise a toast. Reset also finishes the screen and drops the link. The
 * static helpers read the latest toast and dialog. yes() presses a dialog's positive button and
 * idles the main looper so its effects run. One test connects first; the other checks that nothing
 * is sent before the service binding arrives.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    Register screen;

    static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void click(int id) {
        screen.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void sendsTheDeviceCommandsAndResetsAfterConfirming() {
        Ble ble = new Ble().connect();
        screen = Robolectric.setupActivity(Register.class);
        // Idling delivers the service binding to the activity. Without it the buttons behave as if
        // unconnected, which the second test relies on.
        shadowOf(getMainLooper()).idle();

        click(R.id.reboot);
        assertEquals("*123#RT#", ble.written());
        // The reboot toast is delayed. There is none right after the click, and "Reboot Success"
        // appears only after two seconds of looper time.
        assertNull(toast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Reboot Success", toast());

        click(R.id.speed);
        assertEquals("*123#S#", ble.written());
        click(R.id.usb);
        assertEquals("*123#2#", ble.written());
        assertEquals("Success", toast());
        click(R.id.factory);
        assertEquals("Coming soon", toast());

        click(R.id.timez);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Your Current Time Zone is "));
        yes();
        assertFalse(dialog().isShowing());

        click(R.id.basic);
        assertEquals("Are you sure you want to reset ?", shadowOf(dialog()).getMessage().toString());
        yes();
        assertEquals("*123#RT#", ble.written());
        assertFalse(screen.isFinishing());
        // The screen finishes only after a delay. The test advances one second before expecting
        // isFinishing, a closed GATT link and the reset toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(ble.gatt).isConnected());
        assertEquals("Reset Success", toast());
    }

    @Test
    public void beforeTheServiceIsBoundAsksToConnectAndSendsNothing() {
        // Unlike the first test, connect() is not called here.
        new Ble();
        // setup() would idle the main looper (visible()), delivering the binding
        screen = Robolectric.buildActivity(Register.class).create().start().resume().get();
        click(R.id.speed);
        assertEquals("Check Your are connected with ble", toast());
        // Both click messages are identical, so clearing the toast record makes the usb assertion
        // prove that its own toast was shown.
        ShadowToast.reset();
        click(R.id.usb);
        assertEquals("Check Your are connected with ble", toast());
        click(R.id.reboot);
        assertEquals("Check You Have connected with Ble", toast());
        click(R.id.basic);
        // Unconnected, the reset button must not even open its confirmation dialog.
        assertNull(dialog());
    }
}
