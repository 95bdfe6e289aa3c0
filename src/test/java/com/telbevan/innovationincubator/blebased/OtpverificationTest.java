/*
 * Drives the phone sign-in screen, Otpverification, under Robolectric. A test picks a country in
 * the spinner, types a number and asks for a code, reads the sent code back from the log, and
 * submits it. Each test starts from a fresh activity built in open(). The helpers must run in
 * order: requestCode, then sentCode, then submit. The tests check the visible state after each
 * step, the Login intent and signed-in phone number after success, and the toasts and visibilities
 * after each rejected input.
 */
package com.telbevan.innovationincubator.blebased;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.telbevan.innovationincubator.blebased.Utils.CountrySelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtpverificationTest {
    ActivityController<Otpverification> controller;
    Otpverification screen;
    /**
     * The spinner position and the dialling-code lookup use this same index. indexOf returns -1 if
     * "Kenya" is not in the list.
     */
    int kenya = Arrays.asList(CountrySelect.country).indexOf("Kenya");

    @Before
    public void open() {
        // setup() creates, starts, resumes and shows the activity, so its views are laid out and
        // clickable before any step.
        controller = Robolectric.buildActivity(Otpverification.class).setup();
        screen = controller.get();
    }

    private void requestCode(int country, String number) {
        ((Spinner) screen.findViewById(R.id.country_spinner)).setSelection(country);
        ((EditText) screen.findViewById(R.id.phone)).setText(number);
        // The tests expect the dialling code to be joined to the typed number. For example, 254
        // and 712345678 give +254712345678.
        screen.findViewById(R.id.generate_otp).performClick();
    }

    private String sentCode() {
        // The code is taken as the last six characters of the newest entry logged under
        // "PhoneAuthProvider". This must run after requestCode has produced such an entry, or
        // get(size - 1) throws on an empty list.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = sms.get(sms.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }

    private void submit(String code) {
        ((EditText) screen.findViewById(R.id.otp_text)).setText(code);
        screen.findViewById(R.id.otp_submit).performClick();
        // Idling runs the callbacks posted by the sign-in attempt before the test reads toasts,
        // visibilities or started activities.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void verifiesTheNumberAndGoesOnToLogin() {
        assertEquals("254", new CountrySelect().getCode(kenya));
        requestCode(kenya, "712345678");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.otp_layout).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.otp_message)).getText().toString().endsWith("+254712345678"));

        submit(sentCode());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals("+254712345678", next.getStringExtra("mobile"));
        assertEquals("+254712345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void rejectsAShortNumberAShortCodeAndAWrongCode() {
        requestCode(kenya, "12");
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.otp_layout).getVisibility());

        requestCode(kenya, "712345678");
        View submit = screen.findViewById(R.id.otp_submit);
        // A five-digit code is refused with a toast before any verification is tried.
        submit("12345");
        assertEquals("Invalid Otp Entered", ShadowToast.getTextOfLatestToast());

        // Adding one modulo 1000000 and padding to six digits always gives a different code of the
        // same length. For example, 123456 becomes 123457 and 999999 becomes 000000, so the code
        // passes the length check and fails only at verification.
        submit(String.format("%06d", (Integer.parseInt(sentCode()) + 1) % 1000000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code used to create the phone auth credential is invalid"));
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.otp_progress).getVisibility());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPickedCountryOutlivesLeavingTheAppAndBackFromTheCodeReturnsToNumberEntry() {
        requestCode(kenya, "712345678");
        // This chain leaves and reenters the app without destroying the activity. The spinner must
        // still be on the same country afterwards.
        controller.pause().stop().restart().start().resume();
        assertEquals(kenya, ((Spinner) screen.findViewById(R.id.country_spinner)).getSelectedItemPosition());
        // Back from the code step is expected to start Otpverification anew and finish this
        // instance.
        screen.onBackPressed();
        assertEquals(Otpverification.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
