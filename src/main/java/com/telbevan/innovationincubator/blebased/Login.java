/*
 * Login screen that sends saved Admin or Police users straight to Switcher and otherwise collects
 * a user id and password. The login button and the keyboard Done action both run login(). login()
 * calls check(), which makes sure the location, storage and phone-state permissions are granted
 * and reads the device id into IMEI. It then checks the network, requires both fields to be
 * non-empty and passes the trimmed credentials, the IMEI and the button and progress bar to
 * CallApi.checklogin. onStart also runs check(), so the permission request appears as soon as the
 * screen is shown.
 */
package com.telbevan.innovationincubator.blebased;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.TimeZone;

public class Login extends AppCompatActivity {
    EditText uid;
    EditText psd;
    CallApi callApi = new CallApi();

    /**
     * This is a method, not a constructor, because it declares a void return type; it runs check()
     * and discards the boolean.
     */
    public void Login(){
        check();
    }

    SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    Button          login;
    AlertDialog     alertDialog = null;
    private static final String api_url         = "http://restapi.example/Account/";
    private static final String methode         = "Loginto";
    public static final  TimeZone timezone      = TimeZone.getDefault();
    private static final String             TAG         = "Login";
    private static final String ble_methode     = "BLEAppLog";
    private              String             phone_number;
    /**
     * Stays null until check() succeeds; login() only reaches checklogin after check() has just
     * refreshed it in the same call.
     */
    private              String             IMEI;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login );

        Fabric.with( this, new Crashlytics( ) );
        // Only the "type" key is read here; the empty default means a missing key falls through to
        // the login form.
        sharedPreferences = getSharedPreferences( "login", Context.MODE_PRIVATE );

        String type       = sharedPreferences.getString( "type", "" );

        // The match ignores case, so "admin" or "POLICE" also skip the form. There is no return
        // after finish(), so the view setup below still runs on the finishing activity.
        if(( type.equalsIgnoreCase( "Admin" ) || ( type.equalsIgnoreCase( "Police" )))){
            Intent intent = new Intent( this, Switcher.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
            finish( );

        }

        uid            = findViewById( R.id.uid );
        psd            = findViewById( R.id.psd );
        progressBar    = findViewById( R.id.progress );
        progressBar.getIndeterminateDrawable( ).setColorFilter( Color.parseColor( "#1eab71" ), PorterDuff.Mode.MULTIPLY );
        login          = findViewById( R.id.login );
        // The keyboard's Done key on the password field triggers the same login() path as the
        // button.
        psd.setOnEditorActionListener(
                new TextView.OnEditorActionListener( ) {
                    @Override
                    public boolean onEditorAction( TextView textView, int actionId, KeyEvent keyEvent ) {
                        if( actionId == EditorInfo.IME_ACTION_DONE ){
                            login();
                        }
                        // Returning false leaves the event unconsumed, so the editor's default
                        // handling for the action still runs after login().
                        return false;
                    }
                } );
        login.setOnClickListener(
                new View.OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        login();
                    }
                } );
    }

    private void login( ) {
        // When check() returns false it has only requested permissions, and nothing else happens;
        // the user has to tap login again after granting them.
        if( check() ){
            boolean isconn = isNetworkConnectionAvailable();

            if(isconn){

                    // Emptiness is tested on the raw text, but the values sent are trimmed.
                    if(uid.getText().toString().length()>0 && psd.getText().toString().length()>0){
                        callApi.checklogin(getApplicationContext(),login,progressBar,uid.getText().toString().trim(),psd.getText().toString().trim(), IMEI);
                        // The button is hidden and the progress bar shown only after the request
                        // has been handed to checklogin, which receives both views.
                        login.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(getApplicationContext(),"Username and password cannot be empty",Toast.LENGTH_SHORT).show();
                        login.setEnabled(true);
                    }
            }
            else if(!isconn){
                // This local variable shadows the alertDialog field, which keeps its null value.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }


    /**
     * A null active network means offline. A network that is still CONNECTING also counts as
     * available, so a request can start before the link is fully up.
     */
    boolean isNetworkConnectionAvailable(){
        ConnectivityManager cm    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info          = cm.getActiveNetworkInfo();
        if (info == null) return false;
        NetworkInfo.State network = info.getState();
        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }
    /**
     * Returns true and reads the device id only when the device runs below Android 6.0 or all four
     * permissions are granted. In every other case it asks for all four under request code 2 and
     * returns false.
     */
    boolean check() {

        // before 6.0 the permissions come with the install and need no asking
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ( ContextCompat.checkSelfPermission( getApplicationContext( ), Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
                && ContextCompat.checkSelfPermission( getApplicationContext( ), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( getApplicationContext( ), Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission( getApplicationContext( ), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            // getDeviceId needs READ_PHONE_STATE, which the condition above has confirmed on
            // Android 6.0 and later.
            TelephonyManager manager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
            IMEI = manager.getDeviceId( );
            return true;
        }
        // All four permissions are requested even if some are already granted; the system only
        // prompts for those still missing.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                },
                2 );
        return false;
    }


    @Override
    protected void onStart( ) {
        super.onStart( );
        // Runs on every start so the permission prompt appears before the user taps login; the
        // result is ignored here.
        check();
    }

}
