/*
 * Shows a form of vehicle and fitting details and fills it from the "vinfo" shared preferences. It
 * writes the edited values as one text command through a bound UartService. onCreateView binds the
 * service, loads preference keys 0 to 17 into vinfo, and copies them into the text fields and into
 * a set of snapshot strings; the fitting date is set to today instead. The floating button
 * validates every field and then calls checkchanges(1), and hiding the tab calls checkchanges(2).
 * checkchanges compares the fields, as read by getinputs, against the snapshot and asks whether to
 * save; a yes leads to senttodevice, which writes the message and then disconnects and finishes
 * the activity after one second.
 */
package com.telbevan.innovationincubator.blebased;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Reaches the host activity for preferences, window, service binding and dialogs, so methods that
 * call getActivity() expect the fragment to be attached.
 */
public class Fragmentvehicle extends Fragment {
     View view;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; senttodevice
     * checks it before writing.
     */
    private UartService mService=null;
    /**
     * Index i holds the preference stored under key "i". It is filled once in onCreateView and
     * read again whenever getvehicle_fromcache restores the form.
     */
    ArrayList<String>vinfo=new ArrayList<>();
    /**
     * Untrimmed texts read by getinputs. senttodevice sends them and checkchanges compares them
     * against the snapshot strings.
     */
    String own,owid,owpn,vehrn,ch_no,cert_n,ltype,ls,doft,fitt_name,fitt_id,nameloc,emai,agentph,busine_reno;
    EditText on,opn,oid,vrn,chasis_no,cert_no,limiting_serial,dof,fan,fid,nml,emailField,apn,brn, slcn,limiting_type;
    TextInputLayout ownerNameLayout,ownerIdLayout,ownerPhoneLayout,
            vehicleRegNoLayout,chassisNoLayout,certNoLayout,limitingTypeLayout,limitingSerialLayout,fittingDateLayout,fitterNameLayout,fitterIdLayout
            ,nameLocationLayout,emailLayout,agentPhoneLayout,businessRegNoLayout,vehicleMakeTypeLayout, slcNumberLayout;
    /**
     * Snapshot of the loaded values, set only by getvehicle_fromcache, so it holds what was loaded
     * or restored, not what was last sent.
     */
    String ownerName,ownerId,ownerPhone,vehicleMakeType, vehicleRegNo,chassisNo,certNo,limitingType,limitingSerial,businessRegNo;
    String fitterName,fitterId,agentPhone,email, nameLocation,slcNumber;
    SharedPreferences.Editor editor;

   /**
    * True after validatefield only when every field passed; it stays null until validatefield
    * first runs.
    */
   Boolean failFlag;
    EditText vmt;
    String vm_t,slc_n,infoMessage;
    /**
     * Static, so one value is shared by every instance and kept across recreation; only
     * checkchanges writes and reads it.
     */
    static Boolean change=true;
    FloatingActionButton fab;
    final String TAG="Fragmentvehicle";
    final Calendar myCalendar = Calendar.getInstance();

    @SuppressLint("RestrictedApi")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        view=inflater.inflate(R.layout.vehicle_fragment,container,false);
        // Binding completes asynchronously, so mService stays null until the connection callback
        // runs later on the main thread.
        service_init();
        ownerNameLayout = view.findViewById(R.id.login_input_layout_email);
        ownerIdLayout = view.findViewById(R.id.login_input_layout_password);
        ownerPhoneLayout = view.findViewById(R.id.speedl);
        vehicleRegNoLayout = view.findViewById(R.id.speedddl);
        chassisNoLayout= view.findViewById(R.id.th4);
        certNoLayout= view.findViewById(R.id.th5);
        limitingTypeLayout= view.findViewById(R.id.th6);
        limitingSerialLayout= view.findViewById(R.id.th7);
        fittingDateLayout= view.findViewById(R.id.th8);
        fitterNameLayout= view.findViewById(R.id.th9);
        fitterIdLayout= view.findViewById(R.id.th10);
        nameLocationLayout= view.findViewById(R.id.th11);
        emailLayout= view.findViewById(R.id.th12);
        agentPhoneLayout= view.findViewById(R.id.th13);
        businessRegNoLayout= view.findViewById(R.id.th14);
        vehicleMakeTypeLayout= view.findViewById(R.id.th15);
        slcNumberLayout= view.findViewById(R.id.th16);
        on=view.findViewById(R.id.on);
        opn=view.findViewById(R.id.opn);
        oid=view.findViewById(R.id.oid);
        vrn=view.findViewById(R.id.vrn);
        chasis_no=view.findViewById(R.id.chasisno);
        cert_no=view.findViewById(R.id.certno);
        limiting_serial=view.findViewById(R.id.limse);
        dof=view.findViewById(R.id.dof);
        fan=view.findViewById(R.id.fan);
        fid=view.findViewById(R.id.fai);
        nml=view.findViewById(R.id.nls);
        emailField=view.findViewById(R.id.email);
        apn=view.findViewById(R.id.apn);
        brn=view.findViewById(R.id.brn);
        limiting_type=view.findViewById(R.id.limtype);
        vmt=view.findViewById(R.id.vmt);
        slcn=view.findViewById(R.id.slmcnm);
        fab = view.findViewById(R.id.fabv);
        // Blocks typing into the date field, so it keeps the date set below.
        dof.setFocusable(false);
        // Resizes the window when the keyboard opens so lower fields stay reachable;
        // requireNonNull throws if the fragment is not attached.
        Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Current Date
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as four-digit year, two-digit month and two-digit day, joined by hyphens.
        // Preferences do not overwrite it, because getvehicle_fromcache() never sets dof.
        String strDate = mdformat.format(new Date());
        dof.setText(strDate);
        // When this is 1, the block below hides the button and makes every field unfocusable,
        // leaving a read-only form.
        int variable = MainActivity.getVariable();


        // Private preferences named "vinfo"; the numbered keys inside it are the positions of the
        // vehicle values.
        SharedPreferences sp = getActivity().getSharedPreferences("vinfo", Context.MODE_PRIVATE);
        // Reads keys "0" to "17", 18 entries, so vinfo indices match the stored keys. A missing
        // key yields an empty text. Indices 8 and 17 are read but never shown.
        for(int i=0;i<=17;i++)
        {
            vinfo.add(sp.getString(""+i,""));
        }
        // Must run after the loop, since it indexes vinfo from 0 to 16.
        getvehicle_fromcache();
        Log.d("vehiclefragment", "before calling0");

        if(variable==1) {
            fab.setVisibility(View.GONE);

            on.setFocusable(false);
            opn.setFocusable(false);
            oid.setFocusable(false);
            vrn.setFocusable(false);
            chasis_no.setFocusable(false);
            cert_no.setFocusable(false);
            limiting_serial.setFocusable(false);
            dof.setFocusable(false);
            fan.setFocusable(false);
            fid.setFocusable(false);
            nml.setFocusable(false);
            emailField.setFocusable(false);
            apn.setFocusable(false);
            brn.setFocusable(false);
            vmt.setFocusable(false);
            slcn.setFocusable(false);
            limiting_type.setFocusable(false);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the first tab is selected; Tabed.tabLayout is a static shared
                // with the tab host.
                if (Tabed.tabLayout.getSelectedTabPosition()==0) {

                    // Marks every blank or invalid field at once, and checkchanges runs only when
                    // all passed; that is why the Yes in its button dialog sends without
                    // validating again.
                    validatefield();
                if(failFlag)
                    checkchanges(1);
                }
                else if(Tabed.tabLayout.getSelectedTabPosition()==0) {
                    Tabed.tabLayout.getTabAt(1).select();
                }
            }
        });


        return view;

    }

    /**
     * Sets each field and its snapshot string from the same vinfo entry, so right after this call
     * checkchanges finds no change. Index 8 is skipped, leaving the date at today, and index 17 is
     * not used.
     */
    private void getvehicle_fromcache() {

            on.setText(vinfo.get(0));
            ownerName = vinfo.get(0);
            oid.setText(vinfo.get(1));
            ownerId = vinfo.get(1);
            opn.setText(vinfo.get(2));
            ownerPhone = vinfo.get(2);
            vrn.setText(vinfo.get(3));
            vehicleRegNo = vinfo.get(3);
            chasis_no.setText(vinfo.get(4));
            chassisNo = vinfo.get(4);
            cert_no.setText(vinfo.get(5));
            certNo = vinfo.get(5);
            limiting_type.setText(vinfo.get(6));
            limitingType = vinfo.get(6);
            limiting_serial.setText(vinfo.get(7));
            limitingSerial = vinfo.get(7);
            fan.setText(vinfo.get(9));
            fitterName = vinfo.get(9);
            fid.setText(vinfo.get(10));
            fitterId = vinfo.get(10);
            nml.setText(vinfo.get(11));
            nameLocation = vinfo.get(11);
            emailField.setText(vinfo.get(12));
            email = vinfo.get(12);
            apn.setText(vinfo.get(13));
            agentPhone = vinfo.get(13);
            brn.setText(vinfo.get(14));
            businessRegNo = vinfo.get(14);
            vmt.setText(vinfo.get(15));
            vehicleMakeType = vinfo.get(15);
            slcn.setText(vinfo.get(16));
            slcNumber = vinfo.get(16);

    }

    /**
     * Sends whatever getinputs last read; getinputs is not called here, and it runs inside
     * checkchanges before any dialog that leads here.
     */
    private void senttodevice() {
        try {
            // Values follow the preference key order 0 to 16, with the date in slot 8, then two
            // literal nulls. They are inserted as typed, so with every field "x" the message is
            // "#000000,VINFO," then seventeen "x" values and ",null,null#".
            infoMessage="#000000,VINFO,"+own+","+owid+","+owpn+","+vehrn+","+ ch_no+","+ cert_n+","+ ltype+","+
                    ls+","+ doft+","+ fitt_name+","+ fitt_id+","+ nameloc+","+ emai+","+ agentph+","+ busine_reno+","+ vm_t+","+slc_n+","+"null"+","+"null#";

            // UTF-8 encoding, so a character outside ASCII takes more than one byte.
            byte[] value = infoMessage.getBytes("UTF-8");
            byte[] value2 = "*123#RT#".getBytes("UTF-8");
            Log.d(TAG, "send V-write command");

            // A null service means no binding is live yet or the service was lost, so only a toast
            // is shown.
            if(mService!=null) {

                mService.writeRXCharacteristic(value);

                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Writing Vehicle Details....");
                // Not cancellable, so the user cannot leave the screen during the one-second wait.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Captured in finals so the delayed task still holds them if mService is cleared
                // by onServiceDisconnected or getActivity() returns null after detaching.
                final UartService service = mService;
                final Activity activity = getActivity();
                // Handler() takes this thread's looper, the main one here, and the task runs after
                // 1000 ms.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Closing dialog
                                progressDialog.dismiss();
                                // Disconnects and then finishes the activity, so every write that
                                // reaches the service ends this screen.
                                service.disconnect();
                                activity.finish();
                            }
                        }, 1000);
            }
            else
                Toast.makeText(getActivity(),"Check you have connected with Ble",Toast.LENGTH_LONG).show();

        }
        catch (Exception e)
        {
            // Catches the encoding exception from getBytes and any runtime failure, reports them
            // to the user and logs them to Crashlytics and Flurry.
            Toast.makeText(getActivity(),"Error on vehicle write",Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent("Fragmentvehicle    " + e.getMessage());
        }
    }

    /**
     * Nothing is trimmed here, so a trailing space counts as a change in checkchanges and is sent
     * as typed.
     */
    private void getinputs() {

        //***********************inputs from the user*****************//

        own=on.getText().toString();
        owpn=opn.getText().toString();
        owid=oid.getText().toString();
        vehrn=vrn.getText().toString();
        ch_no=chasis_no.getText().toString();
        cert_n=cert_no.getText().toString();
        ls=limiting_serial.getText().toString();
        doft=dof.getText().toString();
        fitt_name=fan.getText().toString();
        fitt_id=fid.getText().toString();
        nameloc=nml.getText().toString();
        emai=emailField.getText().toString();
        agentph=apn.getText().toString();
        busine_reno=brn.getText().toString();
        ltype=limiting_type.getText().toString();
        vm_t=vmt.getText().toString();
        slc_n=slcn.getText().toString();
    }

    /**
     * Checks all seventeen fields without stopping at the first failure, so each failing field
     * shows its error together. Trimming makes a field of only spaces count as empty, though
     * getinputs sends it untrimmed.
     */
    private void validatefield() {
        failFlag=true;
        if (on.getText().toString().trim().length() == 0) {
            failFlag=false;
            ownerNameLayout.setErrorEnabled(true);
            ownerNameLayout.setError("Field Cannot be Empty");
            Log.d("vehiclefragment", "hit in error");
        } else {
            ownerNameLayout.setErrorEnabled(false);

        }
        if (opn.getText().toString().trim().length() == 0) {
            failFlag=false;
            ownerPhoneLayout.setErrorEnabled(true);
            ownerPhoneLayout.setError("Field Cannot be Empty");
        } else {
            ownerPhoneLayout.setErrorEnabled(false);

        }
        if (oid.getText().toString().trim().length() == 0) {
            failFlag=false;
            ownerIdLayout.setErrorEnabled(true);
            ownerIdLayout.setError("Field Cannot be Empty");
        } else {
            ownerIdLayout.setErrorEnabled(false);

        }
        if (vrn.getText().toString().trim().length() == 0) {
            failFlag=false;
            vehicleRegNoLayout.setErrorEnabled(true);
            vehicleRegNoLayout.setError("Field Cannot be Empty");
        } else {
            vehicleRegNoLayout.setErrorEnabled(false);

        }
        if (chasis_no.getText().toString().trim().length() == 0) {
            failFlag=false;
            chassisNoLayout.setErrorEnabled(true);
            chassisNoLayout.setError("Field Cannot be Empty");
        } else {
            chassisNoLayout.setErrorEnabled(false);

        }
        if (cert_no.getText().toString().trim().length() == 0) {
            failFlag=false;
            certNoLayout.setErrorEnabled(true);
            certNoLayout.setError("Field Cannot be Empty");
        } else {
            certNoLayout.setErrorEnabled(false);

        }
        if (vmt.getText().toString().trim().length() == 0) {
            failFlag=false;
            vehicleMakeTypeLayout.setErrorEnabled(true);
            vehicleMakeTypeLayout.setError("Field Cannot be Empty");
        } else {
            vehicleMakeTypeLayout.setErrorEnabled(false);

        }
        if (slcn.getText().toString().trim().length() == 0) {
            failFlag=false;
            slcNumberLayout.setErrorEnabled(true);
            slcNumberLayout.setError("Field Cannot be Empty");
        } else {
            slcNumberLayout.setErrorEnabled(false);

        }
        if (limiting_serial.getText().toString().trim().length() == 0) {
            failFlag=false;
            limitingSerialLayout.setErrorEnabled(true);
            limitingSerialLayout.setError("Field Cannot be Empty");
        } else {
            limitingSerialLayout.setErrorEnabled(false);

        }
        if (dof.getText().toString().trim().length() == 0) {
            failFlag=false;
            fittingDateLayout.setErrorEnabled(true);
            fittingDateLayout.setError("Field Cannot be Empty");
        } else {
            fittingDateLayout.setErrorEnabled(false);

        }
        if (fan.getText().toString().trim().length() == 0) {
            failFlag=false;
            fitterNameLayout.setErrorEnabled(true);
            fitterNameLayout.setError("Field Cannot be Empty");
        } else {
            fitterNameLayout.setErrorEnabled(false);

        }
        if (apn.getText().toString().trim().length() == 0) {
            failFlag=false;
            agentPhoneLayout.setErrorEnabled(true);
            agentPhoneLayout.setError("Field Cannot be Empty");
        } else {
            agentPhoneLayout.setErrorEnabled(false);

        }
        if (fid.getText().toString().trim().length() == 0) {
            failFlag=false;
            fitterIdLayout.setErrorEnabled(true);
            fitterIdLayout.setError("Field Cannot be Empty");
        } else {
            fitterIdLayout.setErrorEnabled(false);

        }
        if (brn.getText().toString().trim().length() == 0) {
            failFlag=false;
            businessRegNoLayout.setErrorEnabled(true);
            businessRegNoLayout.setError("Field Cannot be Empty");
        } else {
            businessRegNoLayout.setErrorEnabled(false);

        }
        if (nml.getText().toString().trim().length() == 0) {
            failFlag=false;
            nameLocationLayout.setErrorEnabled(true);
            nameLocationLayout.setError("Field Cannot be Empty");
        } else {
            nameLocationLayout.setErrorEnabled(false);

        }
        if (emailField.getText().toString().trim().length() == 0) {
            failFlag=false;
            emailLayout.setErrorEnabled(true);
            emailLayout.setError("Field Cannot be Empty");
        } else {
            String email = emailField.getText().toString().trim();
            Boolean validemail=!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
            if (!validemail) {
                failFlag=false;
                emailLayout.setErrorEnabled(true);
                emailLayout.setError("Please type a valid email");
                // Only an invalid email takes focus and opens the keyboard; blank fields just show
                // their error.
                emailField.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
            }

            else
                emailLayout.setErrorEnabled(false);

        }

        if (limiting_type.getText().toString().trim().length() == 0) {
            failFlag=false;
            limitingTypeLayout.setErrorEnabled(true);
            limitingTypeLayout.setError("Field Cannot be Empty");
        } else {
            limitingTypeLayout.setErrorEnabled(false);

        }



    }
    /**
     * Called from onCreateView; each bind is paired with the unbindService in onDestroyView.
     */
    public void service_init() {
        Intent bindIntent = new Intent(getActivity(), UartService.class);
        getActivity().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the binding from service_init each time the view is torn down.
        getActivity().unbindService(mServiceConnection);
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
            // If the service cannot set up Bluetooth, the hosting activity is closed at once.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                getActivity().finish();
            }
        }

        // Called when the service is lost unexpectedly; later writes then fall back to the toast
        // in senttodevice.
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    /**
     * The pager calls this when a page's visibility changes. isVisible() requires the fragment to
     * be shown, so the check runs only when the page goes from shown to hidden and not on the
     * early call before the view exists.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && !isVisibleToUser) {
            checkchanges(2);

            }
        }
/**
 * i is 1 from the button and 2 from leaving the tab. For example, if the owner name was loaded as
 * "A" and the user types "AB", own differs from ownerName, change becomes true, and with i 2 the
 * three-button dialog appears.
 */
private void checkchanges(int i)
{

    try {

        getinputs();
        // The fitting date is not compared, so it alone never counts as a change. Snapshots
        // default to "" and getText().toString() returns a string, so equals is called on strings
        // from both sources.
        if (
                ((ownerName.equals(own)) &&
                        (ownerId.equals(owid)) &&
                        (ownerPhone.equals(owpn)) &&
                        (vehicleRegNo.equals(vehrn)) &&
                        (chassisNo.equals(ch_no)) &&
                        (cert_n.equals(certNo)) &&
                        (ltype.equals(limitingType)) &&
                        (ls.equals(limitingSerial)) &&
                        (fitterName.equals(fitt_name)) &&
                        (fitterId.equals(fitt_id)) &&
                        (nameLocation.equals(nameloc)) &&
                        (emai.equals(email)) &&
                        (agentph.equals(agentPhone)) &&
                        (businessRegNo.equals(busine_reno)) &&
                        (vm_t.equals(vehicleMakeType)) &&
                        (slc_n.equals(slcNumber))
        )
)
            change = false;
        else {
            change = true;}
                    // Leaving the tab has not validated yet, so Yes validates before sending.
                    if (change && i == 2) {
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Sent")
                                .setMessage("Do you want to save the changes ?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    // On invalid input it returns to the first tab, where the
                                    // error messages are showing, instead of sending.
                                    public void onClick(DialogInterface dialog, int which) {
                                        validatefield();
                                        if (failFlag)
                                            senttodevice();
                                        else
                                            Tabed.tabLayout.getTabAt(0).select();
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // No reverts both the fields and the snapshot to the values loaded
                                // when the view was created.
                                getvehicle_fromcache();
                            }
                        }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel keeps the edits unsent and switches back to the first
                                // tab.
                                Tabed.tabLayout.getTabAt(0).select();
                            }
                        }).show();
                    } else if (change && i == 1) {
                        // From the button, validation already passed, so Yes sends directly and No
                        // just closes the dialog, keeping the edits.
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Sent")
                                .setCancelable(false)
                                .setMessage("Do you want to save the changes?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        senttodevice();
                                    }
                                }).setNegativeButton("No", null).show();

                    } else if (!change && i == 1) {
                        // Only the button reports an unchanged form; leaving the tab with no
                        // changes shows nothing.
                        Toast.makeText(getActivity(), "No changes to save", Toast.LENGTH_SHORT).show();

                    }
                }
                catch(Exception e)
                {
                    // Any exception while reading, comparing or building a dialog is reported by
                    // toast and logged, and no dialog or send follows.
                    Toast.makeText(getActivity(),"Error on checking changes",Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                    Crashlytics.logException(e);
                    FlurryAgent.logEvent("Fragmentvehicle    " + e.getMessage());
                }

}

}
