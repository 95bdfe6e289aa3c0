/*
 * Exercises Login end to end against a stub account server started as a separate Java process on a
 * free port; the server reads the accounts file and appends device registrations to a second file.
 * The http proxy properties point the app's plain HTTP requests at that process. Before each test
 * the device gets its permissions and device id and a phone-auth sign-in is done. The tests
 * therefore cover only the login form, what it stores in the "login" preferences and which screen
 * it opens. @After stops the process and clears the proxy.
 */
package com.telbevan.innovationincubator.blebased;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Both values must reappear in the registration line; IMEI is also the device id set on the
     * telephony shadow.
     */
    static final String PHONE = "+254712345678", IMEI = "356938035643809";
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    Application app;
    Process server;
    File registrations;
    Login screen;

    @Before
    public void startServerAndDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File users = dir.newFile("users.txt");
        // Two accounts, one written with spaces and one with commas as separators.
        Files.writeString(users.toPath(), "boss admin123 Admin\nofficer,police123,Police\n");
        registrations = new File(dir.getRoot(), "registrations.txt");
        int port = freePort();
        // Arguments are the port, the accounts file and the registrations file. The server's
        // output goes to target/account-server.log for inspection.
        server = new ProcessBuilder("java", "stubs/server/AccountServer.java", "" + port, users.getPath(), registrations.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/account-server.log")).start();
        // Java's HttpURLConnection sends http URLs through this proxy, so the requests reach the
        // stub whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // Polls every 100 ms until the port accepts a connection, and fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("account server did not start", System.currentTimeMillis() < end);
            }
        }
        // Granted up front so Login does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Runs before each test so a phone-auth user is already signed in.
        verifyPhone();
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waits up to 5 seconds for exit; clearing the properties keeps later tests off the proxy.
        server.waitFor(5, TimeUnit.SECONDS);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes before the port number is
        // handed out.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Signs in the way Otpverification does, with the code from the logged text message. */
    static void verifyPhone() {
        // A one-element array lets the anonymous callback hand back the verification id.
        final String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(PHONE, 1, TimeUnit.MINUTES, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken t) { id[0] = verificationId; }
                    @Override public void onVerificationCompleted(PhoneAuthCredential c) { }
                    @Override public void onVerificationFailed(FirebaseException e) { }
                });
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The code is taken as the last six characters of the newest message logged under the
        // PhoneAuthProvider tag.
        String msg = sms.get(sms.size() - 1).msg;
        // id[0] is set only if onCodeSent ran during verifyPhoneNumber.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], msg.substring(msg.length() - 6)));
    }

    private void logIn(String user, String password) {
        // A new Login on each call, so text and state from a previous attempt do not carry over.
        screen = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) screen.findViewById(R.id.uid)).setText(user);
        ((EditText) screen.findViewById(R.id.psd)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round, and between checks idles the main looper so
        // results posted from background work run. Fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the login button must be visible again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login).getVisibility());
    }

    private Intent nextStarted() {
        // Each call consumes one started intent, so a second call returns the next one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void logsInRegistersTheDeviceOnceAndNextTimeSkipsTheForm() throws Exception {
        logIn("officer", "police123");
        // The button hides while the request is in flight.
        assertEquals(View.GONE, screen.findViewById(R.id.login).getVisibility());
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the intent is kept in an array.
        await(() -> (next[0] = nextStarted()) != null);
        assertEquals(Switcher.class.getName(), next[0].getComponent().getClassName());
        SharedPreferences login = app.getSharedPreferences("login", 0);
        assertEquals("officer", login.getString("uid", null));
        // The stored password must not contain the typed text.
        assertTrue(!login.getString("psd", "police123").contains("police123"));
        assertEquals("Police", login.getString("type", null));
        // The server writes one comma-separated line: device id, phone, a field not checked here,
        // then the user.
        String[] line = Files.readString(registrations.toPath()).trim().split(",");
        assertEquals(IMEI, line[0]);
        assertEquals(PHONE, line[1]);
        assertEquals("officer", line[3]);

        // A second launch with the stored login goes straight to Switcher without showing the
        // form.
        Robolectric.buildActivity(Login.class).setup();
        assertEquals(Switcher.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void beforeAndroid6ThePermissionsOfTheInstallLetTheLoginThrough() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // LOLLIPOP_MR1 is API 22, before runtime permissions; the real level is put back in
        // finally even if logIn throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            logIn("boss", "admin123");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Passes as soon as any activity is started.
        await(() -> nextStarted() != null);
    }

    @Test
    public void refusesEmptyFieldsAWrongPasswordAndAServerThatIsDown() throws Exception {
        logIn("officer", "");
        // The empty-field check answers without the server, so no waiting is needed.
        assertEquals("Username and password cannot be empty", ShadowToast.getTextOfLatestToast());

        logIn("officer", "wrong");
        awaitToast("Invalid Credentials");
        // A refused login stores no type.
        assertEquals(null, app.getSharedPreferences("login", 0).getString("type", null));

        // A fresh unused port means nothing listens at the proxy, so the request fails.
        System.setProperty("http.proxyPort", "" + freePort());
        logIn("officer", "police123");
        awaitToast("Login Failed");
        assertEquals(null, nextStarted());
    }
}
