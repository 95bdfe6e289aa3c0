/*
 * Sends configuration commands over a Bluetooth UART link: the text of the mobile field as a
 * "topic" command, an APN, and a speed limit paired with a caliber value. On view creation the
 * fragment binds to UartService and wires three buttons. Each button's handler acts only while tab
 * position 1 of Tabed's layout is selected; it trims its input, validates it, and calls senttopic.
 * senttopic builds a "*123#..." command string, encodes it as UTF-8 and writes it through the
 * bound service; its boolean result picks a colored Snackbar. When MainActivity reports state 1,
 * most inputs are hidden, and onDestroyView releases the binding.
 */
package com.telbevan.innovationincubator.blebased;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;

public class Fragmentbasic extends Fragment {
    EditText url,apn,speedlimit,caliberspeed,mobile;
    Button apnsent,topicsend,sppedlimitsend;
    /**
     * Trimmed copies of the inputs, overwritten on every click before they are validated or sent.
     */
    String mobil,ap,speed,ur,caliber;
    Snackbar snack;
    SharedPreferences.Editor editor;
    private static final String TAG = Fragmentbasic.class.getSimpleName();
    View view;
    FloatingActionButton fab;
    /**
     * Stays null until onServiceConnected runs, and becomes null again on disconnect; senttopic
     * checks it before writing.
     */
    private UartService mService = null;


    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.basic_fragment, container, false);

        // Binding completes asynchronously, so a button pressed before onServiceConnected finds
        // mService null; senttopic then returns false and a "Topic Sent Failed" Snackbar shows.
        service_init();
        url = view.findViewById(R.id.url);
        apn = view.findViewById(R.id.apn);
        speedlimit = view.findViewById(R.id.speedlimit);
        caliberspeed = view.findViewById(R.id.caliberspeed);
        mobile =view.findViewById(R.id.mobile);
        apnsent =view.findViewById(R.id.apnsend);
        topicsend=view.findViewById(R.id.topicsend);
        sppedlimitsend=view.findViewById(R.id.sppedlimitsend);
        // The url field is never made focusable here, so it cannot be edited.
        url.setFocusable(false);

        // The state is read once per view creation, so a later change only takes effect when the
        // view is rebuilt.
        int stat=MainActivity.getVariable();


        topicsend.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {

                // Tab positions are zero-based, so clicks are ignored unless the second tab is
                // showing.
                if (Tabed.tabLayout.getSelectedTabPosition() == 1) {

                    mobil = mobile.getText().toString().trim();

                    if (mobil.length() > 0) {

                        // The "speed" argument is ignored for the "topic" tag, because only the
                        // "speed" branch of senttopic reads calib.
                        if (senttopic(mobil, "topic", "speed")) {
                            Log.d(TAG, "succesfully topic");
                            // The field is cleared only on success, so after a failure the same
                            // text can be sent again.
                            mobile.setText("");
                            snack =Snackbar.make(getActivity().findViewById(android.R.id.content), "Topic Sent Success", Snackbar.LENGTH_SHORT);
                            snack.setDuration(Snackbar.LENGTH_SHORT);

                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                            snack.show();
                        } else {
                            Log.d(TAG, "err topic");
                            snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Topic Sent Failed", Snackbar.LENGTH_SHORT);
                            snack.setDuration(Snackbar.LENGTH_SHORT);

                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundColor(Color.RED);
                            snack.show();
                        }

                    } else {
                        // Hides the soft keyboard, then shows a red Snackbar asking for input.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mobile.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please enter Some text", Snackbar.LENGTH_SHORT);
                        snack.setDuration(Snackbar.LENGTH_SHORT);

                        View snackbarView = snack.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        snack.show();

                    }
                }
            }
        });
        sppedlimitsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tabed.tabLayout.getSelectedTabPosition() == 1) {
                    speed = speedlimit.getText().toString().trim();
                    caliber = caliberspeed.getText().toString().trim();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Caliber is checked before speed, so when both are empty only the caliber
                    // message is shown.
                    if (caliber.isEmpty()) {
                        imm.hideSoftInputFromWindow(caliberspeed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Caliber speed cannot be empty", Snackbar.LENGTH_SHORT).show();
                        return;
                    } else if (speed.isEmpty()) {
                        imm.hideSoftInputFromWindow(speedlimit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Speed limit cannot be empty", Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    else
                    if (speed.length() > 0) {

                        // The speed goes in as value and the caliber as calib; for example, speed
                        // "60" with caliber "5" is sent as "*123#10,5,60#".
                        if (senttopic(speed, "speed", caliber)) {
                            Log.d(TAG, "successfully set speedlimit");

                            // Both keyboards are hidden only after a successful send, and then
                            // both fields are cleared.
                            imm.hideSoftInputFromWindow(caliberspeed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            imm.hideSoftInputFromWindow(speedlimit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            speedlimit.setText("");
                            caliberspeed.setText("");
                            snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Successfully set speedlimit", Snackbar.LENGTH_SHORT);
                            snack.setDuration(Snackbar.LENGTH_SHORT);

                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                            snack.show();

                        } else {
                            Log.d(TAG, "err topic");
                            snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Topic Sent Failed", Snackbar.LENGTH_SHORT);
                            snack.setDuration(Snackbar.LENGTH_SHORT);

                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundColor(Color.RED);
                            snack.show();
                        }


                    } else {
                        snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please enter Speed", Snackbar.LENGTH_SHORT);
                        snack.setDuration(Snackbar.LENGTH_SHORT);
                        View snackbarView = snack.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        snack.show();

                    }
                }
            }
        });
        apnsent.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                if (Tabed.tabLayout.getSelectedTabPosition() == 1) {

                    ap = apn.getText().toString().trim();

                    if (ap.length() > 0) {
                        // On a successful APN send, senttopic also schedules a disconnect and the
                        // closing of the host activity 5 seconds later.
                        if (senttopic(ap, "apn", "speed")) {
                            Log.d(TAG, "successfully send apn");
                            apn.setText("");
                            snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "APN Sent Success", Snackbar.LENGTH_SHORT);
                            snack.setDuration(Snackbar.LENGTH_SHORT);

                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                            snack.show();

                        } else {
                            Log.d(TAG, "err topic");
                            snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Topic Sent Failed", Snackbar.LENGTH_SHORT);
                            snack.setDuration(Snackbar.LENGTH_SHORT);

                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundColor(Color.RED);
                            snack.show();
                        }


                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(apn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please enter Some text", Snackbar.LENGTH_SHORT);
                        snack.setDuration(Snackbar.LENGTH_SHORT);

                        View snackbarView = snack.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        snack.show();

                    }
                }
            }
        });
        // In state 1 the APN, mobile and send buttons are hidden. The caliber field stays visible
        // and focusable, and the speed limit field stays visible but cannot take focus. INVISIBLE
        // keeps the button's layout space, while GONE removes it.
        if (stat==1)
        {

            url.setFocusable(false);
            apn.setFocusable(false);
            speedlimit.setFocusable(false);
            mobile.setFocusable(false);
            apn.setVisibility(View.GONE);
            apnsent.setVisibility(View.INVISIBLE);
            topicsend.setVisibility(View.INVISIBLE);
            mobile.setVisibility(View.GONE);
            sppedlimitsend.setVisibility(View.GONE);
        }

        return view;
    }

    //UART service connected/disconnected
    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast assumes the binder comes from UartService's LocalBinder.
            mService = ((UartService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
            // If the service cannot initialize Bluetooth, the whole host activity is finished.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                getActivity().finish();
            }

        }

        public void onServiceDisconnected(ComponentName classname) {
            // Clearing the reference makes any later senttopic call report failure instead of
            // writing.
            mService = null;
        }
    };


    /**
     * BIND_AUTO_CREATE starts the service if it is not running; each bind from onCreateView is
     * paired with the unbind in onDestroyView.
     */
    public void service_init() {
        Intent bindIntent = new Intent(getActivity(), UartService.class);
        getActivity().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same connection object used for binding must be passed here to release that binding.
        getActivity().unbindService(mServiceConnection);
    }


    // Builds the command for the given tag and writes it to the UART service
    public boolean senttopic(final String value, String tag, String calib)
    {
        // Set to true right after the write call is issued, without reading any result from the
        // write, so it means "service was bound" rather than "device acknowledged".
        boolean ackstatus=false;
        String success=null;
        String freespeed=null;
        String apnsent=null;
        // Both the topic and the APN strings are built for every call whatever the tag; for value
        // "abc" they become "*123#4,abc#" and "*123#3,abc#".
        String topic="*123#4,";
        String apn="*123#3,";
         topic=topic+value+"#";
        apn=apn+value+"#";
        // At most one of success, apnsent and freespeed is set; for a tag other than topic, apn or
        // speed, all three stay null.
        if (tag.equals("topic"))
        {
            success=topic;
        }
        else  if (tag.equals("apn"))
        {
            apnsent=apn;
        }
        else if (tag.equals("speed"))
        {
            freespeed = "*123#10," + calib + "," + value + "#";
        }
        // getBytes with a charset name declares UnsupportedEncodingException, which is why the
        // encoding sits in this try.
        try {

        byte[] value1;
            // The order of the checks matches the tag branches above, so exactly the command built
            // for the tag is chosen.
            if(success!=null) {
                value1 = success.getBytes("UTF-8");
            }
            else if(apnsent!=null) {
                value1 = apnsent.getBytes("UTF-8");
            }

            else if(freespeed!=null) {
                value1 = freespeed.getBytes("UTF-8");
            }
            else
            {
                // For an unrecognized tag the literal text "null" is sent, and it then takes the
                // delayed-finish path below.
                value1 = "null".getBytes("UTF-8");
            }
            if (mService != null) {
                Log.d(TAG, "havig mservice");
                // Topic and speed commands return right after writing; every other tag, including
                // "apn", also schedules a teardown.
                if (tag.equals("topic") || tag.equals("speed")) {
                    mService.writeRXCharacteristic(value1);
                    ackstatus = true;
                } else {
                    mService.writeRXCharacteristic(value1);
                    // The service and activity are captured at send time, so the delayed task uses
                    // them even if mService is later cleared.
                    final UartService service = mService;
                    final Activity activity = getActivity();
                    // A Handler built with no arguments posts to the looper of the calling thread,
                    // here the UI thread of the click handler; after 5000 ms it disconnects and
                    // finishes the activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            service.disconnect();
                            activity.finish();
                        }
                    }, 5000);
                    ackstatus = true;
                }

            } else {
                Log.d(TAG, "no mservice");
            }
    } catch (UnsupportedEncodingException e) {
        // The failure is logged locally and reported to Crashlytics and Flurry; ackstatus stays
        // false, so the caller shows the failure Snackbar.
        Log.e(TAG, e.getMessage());
        Crashlytics.logException(e);
        FlurryAgent.logEvent(TAG+"    "+e.getMessage());

        }
        // True only when mService was bound at the time of the call.
        return ackstatus;
    }


}
