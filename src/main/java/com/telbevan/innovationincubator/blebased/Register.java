/*
 * Device settings screen that binds to UartService and sends fixed text commands over Bluetooth
 * LE. service_init binds the service; the ServiceConnection stores the UartService instance in
 * mService or closes the screen if its initialize() fails. The reset, speed and USB buttons, plus
 * the reboot method, encode a command string as UTF-8 and pass it to writeRXCharacteristic, but
 * only while mService is set. The reset button first asks for confirmation, then disconnects and
 * closes the screen a second later. A time-zone button shows the device's current zone.
 * onActivityResult saves a picked time zone in the "myprefs" preferences, and onDestroy unbinds
 * the service.
 */
package com.telbevan.innovationincubator.blebased;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

public class Register extends AppCompatActivity {
    Button             test, timez,usb;
    /**
     * Null until onServiceConnected runs, and set back to null in onServiceDisconnected; every
     * command path checks it before writing.
     */
    private UartService    mService = null;
    AlertDialog            alert    = null;
    Snackbar               snack    = null;
    public static final String   TAG     = "Register";
    /**
     * Request code that onActivityResult matches before it reads the "item" extra.
     */
    public static final  int     SELECT_ITEM = 121;
    public static final TimeZone timezone    = TimeZone.getDefault( );
     Button factory ;
     Button        reset, querymobile ;


    @Override
    protected void onActivityResult( int requestCode, int resultCode, @Nullable Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Any result code is accepted as long as the request code matches and an Intent came back.
        if(( requestCode == SELECT_ITEM ) && ( data != null )){
            String timze = data.getStringExtra( "item" );
            SharedPreferences sharedPreferences = getSharedPreferences( "myprefs", Context.MODE_PRIVATE );
            SharedPreferences.Editor edit       = sharedPreferences.edit( );
            edit.putString( "timezone", timze );
            // commit() writes the "timezone" value synchronously, so it is stored before this
            // method returns.
            edit.commit( );
            Log.d( TAG, timze );
            Crashlytics.log( timze );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Fabric.with( this, new Crashlytics( ) );
        setContentView( R.layout.activity_register );
        test  = findViewById( R.id.speed );
        timez = findViewById( R.id.timez );
        usb = findViewById( R.id.usb );
        reset = findViewById( R.id.basic );
        // Binding is asynchronous, so the buttons wired below can be tapped before mService is
        // set; that is why each handler checks it.
        service_init( );
        reset.setOnClickListener(
                new View.OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        try{
                            // The command is encoded before the dialog is built. The catch below
                            // is required because getBytes(String) declares
                            // UnsupportedEncodingException.
                            final byte[] value = "*123#RT#".getBytes( "UTF-8" );
                            // With no bound service, tapping reset does nothing at all: no dialog
                            // and no message.
                            if( mService != null ){
                                AlertDialog.Builder builder = new android.app.AlertDialog.Builder( Register.this );
                                builder.setMessage( "Are you sure you want to reset ?" )
                                        .setPositiveButton( "yes", new DialogInterface.OnClickListener( ) {
                                            @Override
                                            public void onClick( DialogInterface dialog, int which ) {
                                                // The command is written only after the user
                                                // confirms with "yes".
                                                mService.writeRXCharacteristic( value );
                                                // The instance is copied into a final local so the
                                                // delayed disconnect uses the service that received
                                                // the command, even if mService is cleared within
                                                // that second.
                                                final UartService service = mService;
                                                // After a 1000 ms wait the service disconnects, the
                                                // screen closes and a success toast is shown.
                                                new Handler( ).postDelayed( new Runnable( ) {
                                                    @Override
                                                    public void run( ) {
                                                        service.disconnect( );
                                                        finish( );
                                                        Toast.makeText( Register.this,
                                                                        "Reset Success",
                                                                        Toast.LENGTH_SHORT ).show( );
                                                            FlurryAgent.logEvent("Register  " +"  Reset Success");

                                                    }
                                                }, 1000 );
                                            }
                                        } ).setNegativeButton( "No", new DialogInterface.OnClickListener( ) {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        dialog.dismiss( );
                                    }
                                } );
                                android.app.AlertDialog al = builder.create( );
                                al.show( );
                            }
                        } catch( UnsupportedEncodingException e ) {
                            e.printStackTrace( );

                        }
                    }
                } );

        timez.setOnClickListener(
                new View.OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        AlertDialog.Builder builder = new android.app.AlertDialog.Builder( Register.this );
                        // Shows the default time zone's short display name, using the
                        // standard-time name (daylight false).
                        builder.setMessage( "Your Current Time Zone is " + TimeZone.getDefault( ).getDisplayName( false,
                                                                                                    TimeZone
                                                                                                            .SHORT ) )
                                .setCancelable( false )
                                .setPositiveButton( "OK", new DialogInterface.OnClickListener( ) {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        // Dismisses the dialog stored in alert just below. Because
                                        // the dialog is not cancelable, OK is the only way to
                                        // close it.
                                        alert.dismiss( );
                                    }
                                } );
                        alert = builder.create( );
                        alert.show( );
                    }
                } );
        test.setOnClickListener(
                new View.OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        // Without a bound service the user gets a toast, and the same message is
                        // logged as a Flurry event.
                        if( mService != null ){
                            speed( );
                        } else{
                            Toast.makeText( getApplicationContext( ),
                                            "Check Your are connected with ble",
                                            Toast.LENGTH_LONG ).show( );
                            FlurryAgent.logEvent("Register:Check Your are connected with ble");
                        }
                    }
                } );
        usb.setOnClickListener(
                new View.OnClickListener( ) {
                    @Override
                    public void onClick( View view ) {
                        // Same guard as the speed button; usbset() itself assumes mService is
                        // non-null.
                        if( mService != null ){
                            usbset( );
                        } else{
                            Toast.makeText( getApplicationContext( ),
                                            "Check Your are connected with ble",
                                            Toast.LENGTH_LONG ).show( );
                            FlurryAgent.logEvent("Register:Check Your are connected with ble");
                        }
                    }
                } );
    }

    private void usbset( ) {
        try{
            // The write happens immediately, and "Success" is shown right after handing the bytes
            // to the service, without waiting for a reply.
            final byte[] value = "*123#2#".getBytes( "UTF-8" );
            mService.writeRXCharacteristic( value );
            Toast.makeText( getApplicationContext( ), "Success", Toast.LENGTH_SHORT ).show( );
        } catch( UnsupportedEncodingException e ) {
            FlurryAgent.logEvent("Register    " + e.getMessage() );
            Log.d( TAG , e.getMessage());
         FlurryAgent.logEvent("Register    " + e.getMessage() );
            FlurryAgent.logEvent("Register    " + e.getMessage() );
        }
    }

    public void speed( ) {
        try{
            // Callers must check mService first; speed() calls writeRXCharacteristic without a
            // null check.
            byte[] value = "*123#S#".getBytes( "UTF-8" );
            mService.writeRXCharacteristic( value );
        } catch( UnsupportedEncodingException e ) {
            Crashlytics.logException( e );
            Crashlytics.logException( e );
            FlurryAgent.logEvent("Register    " + e.getMessage() );        }
    }

    /**
     * The signature (public, void, one View) matches what Android needs for a layout onClick
     * handler.
     */
    public void  reboot  (View view) {
        try{
            // This is the same byte string as the reset button's, sent here without confirmation,
            // disconnect or finish.
            byte[] value = "*123#RT#".getBytes( "UTF-8" );
            if(( mService != null )){
                mService.writeRXCharacteristic( value );
                // The success toast appears 2000 ms after the write, whether or not the device
                // responded.
                new Handler( ).postDelayed( new Runnable( ) {
                    @Override
                    public void run() {
                        Toast.makeText( getApplicationContext( ), "Reboot Success" , Toast.LENGTH_SHORT ).show();
                    }
                },2000 );
            }else {
                Toast.makeText( getApplicationContext( ) , "Check You Have connected with Ble" , Toast.LENGTH_SHORT ).show() ;
            }
        } catch( UnsupportedEncodingException exe  ) {
            Log.e( TAG, exe.getMessage( ));
            Crashlytics.logException( exe );
            FlurryAgent.logEvent("Register    " + exe.getMessage() );
        }
    }

    public void  factory(View view) {
        Toast.makeText( getApplicationContext(),"Coming soon",Toast.LENGTH_SHORT ).show();
    }
    @SuppressLint("ResourceAsColor")
    public void reset(View view) {


    }



    private ServiceConnection mServiceConnection = new ServiceConnection( ) {
        @Override
        public void onServiceConnected( ComponentName name, IBinder service ) {
            // The binder is cast to UartService.LocalBinder, so this connection only works with
            // that service's local binder.
            mService = ((UartService.LocalBinder)service).getService( );
            Log.d( TAG, "onServiceConnected mService= " + mService );
            Crashlytics.log( "onServiceConnected mService= " + mService );
            // If Bluetooth cannot be initialized, the screen closes; mService stays set until the
            // service disconnects.
            if( !mService.initialize( ) ){
                Log.e( TAG, "Unable to initialize Bluetooth" );
                Crashlytics.log( "Unable to initialize Bluetooth" );
                finish( );
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName classname ) {
            // Clearing the field makes the button handlers show the connect message instead of
            // writing to a lost service.
            mService = null;
        }
    };
    private void service_init( ) {
        Intent bindIntent = new Intent( this, UartService.class );
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until the
        // unbindService in onDestroy.
        bindService( bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE );
    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy( );
        // Unbinding here pairs with the bind in service_init, so the activity does not keep the
        // service connection after it is destroyed.
        unbindService( mServiceConnection );
    }

}
