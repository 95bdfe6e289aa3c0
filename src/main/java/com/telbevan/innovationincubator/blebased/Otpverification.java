/*
 * Phone-number verification by one-time code through Firebase phone authentication, leading to the
 * Login screen on success. onCreate binds the views, builds the verification callbacks and wires
 * two buttons; onStart fills the country spinner once. Generate joins "+", the selected country's
 * code and the typed number, starts verifyPhoneNumber and starts a 60-second countdown. The
 * callbacks store the verification id and resend token, or sign in directly when the SMS is read
 * automatically. The submit button either checks a typed 6-digit code or, once the countdown ends
 * and relabels it "Resend", asks for a new code up to three times. Back returns to number entry
 * or, on that screen, exits the app.
 */
package com.telbevan.innovationincubator.blebased;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.telbevan.innovationincubator.blebased.Utils.CountrySelect;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

public class Otpverification extends AppCompatActivity {
      private static final String TAG = "Otpverification";
      private int no_of_hit;

      Button                     generate_otp;
      EditText                   phone_number, otp_code,country_code;
      RelativeLayout             otp_layout, generate_layout;
      String                     phone_number_string, country_code_string;
      private String             verificationId;
      Button                     submit_otp;
      TextView                   otp_message, resend_otp;
      Spinner                    country_spinner;
      ProgressBar                progressBar;
      /**
       * Counts taps on "Resend". Restarting the activity after the limit creates a new instance,
       * so this count starts again at 0.
       */
      int                        resend_count  = 0;
      CountrySelect              countrySelect = new CountrySelect( );
      private FirebaseAuth                               mAuth;
      private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack;
      /**
       * Set in onCodeSent and passed to resend_otp so Firebase sends a fresh SMS for the same
       * number.
       */
      private PhoneAuthProvider.ForceResendingToken                 mResendToken;
      /**
       * Holds the most recently started countdown so onDestroy can cancel it.
       */
      private CountDownTimer                                        resend_timer;


      @Override
      protected void onStart( ) {
            super.onStart( );
            // set up once, so a country picked before leaving the app stays picked
            if( country_spinner.getAdapter( ) != null ) return;
            // Runs only on the first start because of the adapter check above, so a selection made
            // before the app was backgrounded is kept.
            String countries[] = CountrySelect.country;
            ArrayAdapter       spinnerArrayAdapter       =
                    new
                            ArrayAdapter
                            <String>( Otpverification.this, android.R.layout.simple_spinner_item, countries );
            spinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            country_spinner.setAdapter( spinnerArrayAdapter );
            // The initial selection is position 20. The generate handler later passes the selected
            // position, not the item text, to countrySelect.getCode.
            country_spinner.setSelection(20);
      }

      @Override
      protected void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.activity_otpverification );
            Fabric.with( this, new Crashlytics( ) );
            generate_otp  = findViewById( R.id.generate_otp );
            phone_number  = findViewById( R.id.phone );
            otp_layout    = findViewById( R.id.otp_layout );
            generate_layout = findViewById( R.id.generate_layout );
            otp_code      = findViewById( R.id.otp_text );
            submit_otp    = findViewById( R.id.otp_submit );
            otp_message   = findViewById( R.id.otp_message );
            resend_otp    = findViewById( R.id.resend_otp );
            country_spinner = findViewById( R.id.country_spinner );
            progressBar   = findViewById( R.id.otp_progress );
            progressBar.getIndeterminateDrawable( ).setColorFilter( Color.parseColor( "#1eab71" ), PorterDuff.Mode.MULTIPLY );
            // The default Firebase app is initialized before FirebaseAuth.getInstance() is called
            // on it.
            FirebaseApp.initializeApp( this );
            mAuth = FirebaseAuth.getInstance( );

            generate_otp.setOnClickListener(
                    new View.OnClickListener( ) {
                          @Override
                          public void onClick( View view ) {
                                if( isNetworkConnectionAvailable( ) ){
                                      // The typed number is used exactly as entered, with no
                                      // trimming or removal of spaces. With a one-digit country
                                      // code, "+" plus that code plus ten digits makes 12
                                      // characters.
                                      phone_number_string = "+" + countrySelect.getCode( country_spinner.getSelectedItemPosition( ) )
                                            + phone_number.getText( )
                                                    .toString( );
                                      Log.d( TAG, phone_number_string );
                                      // Only lengths from 7 to 19 are accepted. For example, 12
                                      // characters passes, while "+" plus a two-digit code and an
                                      // empty field gives 3 and is rejected.
                                      if(( phone_number_string.length( ) > 6 ) && ( phone_number_string.length( ) < 20 )){
                                            generate_layout.setVisibility( View.INVISIBLE );
                                            otp_layout.setVisibility( View.VISIBLE );
                                            // The number is appended, after two tabs, to whatever
                                            // text the message view holds. This screen is left
                                            // after one accepted number, so the text is appended
                                            // to only once per instance.
                                            String ms = otp_message.getText( )
                                                    .toString( ) + "\t\t" + phone_number_string;
                                            Log.d( TAG, "Mobile Number" + ms );
                                            otp_message.setText(ms);
                                            // The timeout of 1 minute limits how long Firebase
                                            // waits for automatic SMS retrieval. Passing the
                                            // activity ties the callbacks to its lifecycle.
                                            PhoneAuthProvider.getInstance( )
                                                    .verifyPhoneNumber( phone_number_string,
                                                                        1,
                                                                        TimeUnit.MINUTES,
                                                                        Otpverification.this,
                                                                        mCallBack );
                                            // The countdown is what later turns the submit button
                                            // into "Resend", so it must start together with each
                                            // send.
                                            callfor_resend_counter( );
                                      } else{
                                            Toast.makeText( getApplicationContext( ),
                                                            "Invalid phone number",
                                                            Toast.LENGTH_SHORT ).show( );
                                      }
                                }else{
                                      final AlertDialog alertDialog = new AlertDialog.Builder( Otpverification.this ).create( );
                                      alertDialog.setTitle( "Info" );
                                      alertDialog.setIcon( android.R.drawable.ic_dialog_alert );
                                      alertDialog.setMessage( "Internet not available,check your internet connectivity and " +
                                                                      "try again" );
                                      alertDialog.setButton( "OK", new DialogInterface.OnClickListener( ) {
                                            public void onClick( DialogInterface dialog, int which ) {
                                                  dialog.dismiss( );
                                            }
                                      } );
                                      alertDialog.show( );
                                }
                          }
                    } );
            submit_otp.setOnClickListener(
                    //verifying the code entered manually
                    new View.OnClickListener( ) {
                          @Override
                          public void onClick( View v ) {
                                // The button's label selects the mode. "Resend" is set only in the
                                // countdown's onFinish, and a successful resend sets the label
                                // back to "continue".
                                if( submit_otp.getText( )
                                        .toString( )
                                        .equals( "Resend" ) ){
                                      resend_count++;
                                      // Taps one, two and three raise the count to 1, 2 and 3 and
                                      // resend. The fourth tap makes it 4, shows the limit message
                                      // and restarts the screen at number entry.
                                      if( resend_count < 4 ){
                                            resend_otp( );
                                            submit_otp.setText( "continue" );
                                            callfor_resend_counter( );
                                      } else{
                                            Toast.makeText( getApplicationContext( ),
                                                            "Maximum Limit Reached. Try after some time",
                                                            Toast.LENGTH_SHORT ).show( );
                                            startActivity( new Intent( getApplicationContext( ), Otpverification.class ) );
                                            finish( );
                                      }
                                } else{
                                      String code = otp_code.getText( )
                                              .toString( )
                                              .trim( );
                                      // The code must be exactly 6 characters, and verificationId
                                      // must already be set by onCodeSent; a code typed before the
                                      // SMS was sent is rejected.
                                      if( code.length( ) == 6 && verificationId != null ){
                                            // The button is hidden while the credential is
                                            // checked. signInWithCredential shows it again on
                                            // failure, and the countdown's onFinish also shows it.
                                            submit_otp.setVisibility( View.GONE );
                                            progressBar.setVisibility( View.VISIBLE );
                                            verifyCode( code );
                                      } else{
                                            Toast.makeText( Otpverification.this, "Invalid Otp Entered", Toast.LENGTH_SHORT )
                                                    .show( );
                                      }
                                }
                          }
                    } );

            // The callbacks object is assigned after the click listeners are registered. The
            // generate listener reads the field only when clicked, which is after onCreate
            // returns, so it is never null at that point.
            mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks( ) {
                  @Override
                  public void onCodeSent( String s, PhoneAuthProvider.ForceResendingToken forceResendingToken ) {
                        super.onCodeSent( s, forceResendingToken );
                        // This id is later paired with the typed code in verifyCode; until it
                        // arrives the submit path refuses any code.
                        verificationId = s;
                        mResendToken = forceResendingToken;
                  }

                  @Override
                  public void onVerificationCompleted( PhoneAuthCredential phoneAuthCredential ) {
                        // The credential may carry no SMS code, for example when verification
                        // completes without an SMS. Then the field is left as it is, and sign-in
                        // still proceeds with the credential.
                        String code = phoneAuthCredential.getSmsCode( );
                        Log.d( TAG, "onVerificationCompleted phonecred" + phoneAuthCredential + "getSmsCode " + code );
                        if( code != null ){
                              otp_code.setText( code );
                        }
                        signInWithCredential( phoneAuthCredential );
                  }

                  @Override
                  public void onVerificationFailed( FirebaseException e ) { Toast.makeText( getApplicationContext( ),
                                                                                            e.getMessage( ),
                                                                                            Toast.LENGTH_LONG ).show( ); }
            };
      }

     //to resend the otp
      private void resend_otp( ) {
            // Uses the same number, timeout and callbacks as the first send, plus the stored
            // resend token.
            PhoneAuthProvider.getInstance( )
                    .verifyPhoneNumber( phone_number_string, 1, TimeUnit.MINUTES, this, mCallBack, mResendToken );
      }
     //calling the counter to resend the otp
      private void callfor_resend_counter( ) {
            // The countdown runs 60 seconds with one tick per second. Each tick shows the whole
            // seconds left, so 45500 ms shows 45.
            resend_timer = new CountDownTimer( 60 * 1000, 1000 ) {
                  @Override
                  public void onTick( long millisUntilFinished ) {
                        resend_otp.setText( "Resend in : " + millisUntilFinished / 1000 );
                  }

                  @Override
                  public void onFinish( ) {
                        // When the countdown ends, the progress bar is hidden and the submit
                        // button shown with the label "Resend", even if a sign-in started by
                        // submit is still running.
                        progressBar.setVisibility( View.GONE );
                        submit_otp.setVisibility( View.VISIBLE );
                        submit_otp.setText( "Resend" );
                        resend_otp.setText( "" );
                  }
            }.start( );
      }

     //to check the network availability
      boolean isNetworkConnectionAvailable(){
            // Same rule as in Login: no active network means false, and CONNECTING counts as
            // available.
            ConnectivityManager cm    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info          = cm.getActiveNetworkInfo();
            if (info == null) return false;
            NetworkInfo.State network = info.getState();
            return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
      }
     //to check the button back pressed handling
      @Override
      public void onBackPressed( ) {
            // On the code-entry screen, back starts a fresh copy of this activity at number entry
            // and finishes this one. On number entry it closes every activity in the task and ends
            // the process. If the layout is GONE, back does nothing.
            if(( generate_layout.getVisibility( ) == View.INVISIBLE)){
                  startActivity( new Intent(Otpverification.this, Otpverification.class ) );
                  finish( );
            }
            else
                  if((generate_layout.getVisibility( ) == View.VISIBLE)){
                        finishAffinity( );
                        System.exit( 0 );}
            }

      @Override
      protected void onDestroy( ) {
            super.onDestroy( );
            // Stops the countdown so its onTick and onFinish do not touch the views of a destroyed
            // activity.
            if( resend_timer != null ) resend_timer.cancel( );
      }

      //verification of otp is entered manually or retrived automatically by sms listener
      private void verifyCode( String code ) { signInWithCredential( PhoneAuthProvider.getCredential( verificationId, code ) ); }
      //if otp is verifed the user signs in with their number and the login screen is opened
      private void signInWithCredential( PhoneAuthCredential credential ) {
            // Completion comes back asynchronously on the listener. On success the Login screen is
            // started; on failure the submit button is restored and the error message shown.
            mAuth.signInWithCredential( credential )
                    .addOnCompleteListener( new OnCompleteListener<AuthResult>( ) {
                          @Override
                          public void onComplete( @NonNull Task<AuthResult> task ) {
                                if( task.isSuccessful( ) ){
                                      // Sign in success, open the login screen
                                      Intent intent = new Intent( Otpverification.this, Login.class );
                                      // Clearing the task removes this screen from the back stack,
                                      // so back from Login cannot return to code entry.
                                      intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                      // The full number, including "+" and the country code, is
                                      // passed under the "mobile" extra.
                                      intent.putExtra( "mobile", phone_number_string );
                                      startActivity( intent );
                                } else{
                                      //verification unsuccessful.. display an error message 
                                      progressBar.setVisibility( View.GONE );
                                      submit_otp.setVisibility( View.VISIBLE );
                                      Toast.makeText( Otpverification.this, task.getException( )
                                              .getMessage( ), Toast.LENGTH_SHORT )
                                              .show( );
                                }
                          }
                    } );
      }
}
