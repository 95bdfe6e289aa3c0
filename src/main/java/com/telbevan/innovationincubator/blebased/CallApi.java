/*
 * Logs a user in against a REST account endpoint and, when the server answers with an accepted
 * role, stores a salted hash of the credentials and registers the device. checklogin sends the
 * user name and password as query parameters of a Volley POST. If the answer is "Admin" or
 * "Police" with any quotes stripped, it writes uid, psd and type to the "login" preferences and
 * calls registerdevice. registerdevice depends on the Userid and IME fields that checklogin sets
 * first. It reads "log_status" from the "stamp" preferences: null sends a one-time registration
 * POST, and "1" opens Switcher straight away.
 */
package com.telbevan.innovationincubator.blebased;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CallApi {
    private static final String url = "http://speed-restapi.app.example/Account/";
    private static final String dev_url = "http://dev-speed-restapi.app.example/Account/";
    private static final String methode = "Loginto";
    private static final String Ble_Methode= "BLEAppLog?";
    /**
     * Set by checklogin and read later by registerdevice when it builds the registration URL, so
     * registration always uses the values from the most recent checklogin call.
     */
    String Userid;
    private static final String TAG = "APICALL";
    private String respons;
    private String IME;
    SharedPreferences sharedPreferences;
    /**
     * Returns as soon as the request is queued; the outcome is handled in the callbacks. On every
     * outcome except a thrown exception from the success path, the progress bar is hidden and the
     * login button is shown again.
     */
    void checklogin( final Context ctx, final Button login , final ProgressBar progressBar, final String userName , final String psd  , final String imei){
        try{
            Userid =userName;
            IME = imei;
            // A new request queue is created on each call rather than shared between calls.
            RequestQueue requestQueue = Volley.newRequestQueue(ctx);
            final String getMethode_url = url+methode;
            String login_url = getMethode_url+"?UserName="+Uri.encode(userName)+"&Password="+Uri.encode(psd);
            // the password is left out of the logged url
            String logged_url = getMethode_url+"?UserName="+Uri.encode(userName);
            Log.d(TAG,logged_url);
            Crashlytics.log(TAG+" "+logged_url);
            Response.Listener<String> listener = new Response.Listener<String>() {
                public void onResponse(String response) {
                    Log.d(TAG,response);
                    Crashlytics.log(TAG+" "+response);
                    // Removes every double quote, so a quoted body such as "Admin" becomes Admin
                    // before it is compared with the accepted roles.
                    String corrected = response.replace("\"","");
                    respons= corrected;
                    // Only these two exact, case-sensitive strings count as success; any other
                    // body, including an empty one, is treated as invalid credentials.
                    if(corrected.equals("Admin") || corrected.equals("Police"))
                    {
                        SharedPreferences.Editor stamp = ctx.getSharedPreferences("login",Context.MODE_PRIVATE).edit();
                        Crashlytics.setUserIdentifier(userName);
                        stamp.putString("uid",userName);
                        // Stores the output of hash instead of the typed password; if hashing
                        // fails, hash returns null and that null is what gets stored.
                        stamp.putString("psd",hash(userName,psd));
                        stamp.putString("type",corrected);
                        // commit writes synchronously, so the values are saved before registration
                        // starts.
                        stamp.commit();
                        Toast.makeText(ctx,"Login Success , Registering the Device ",Toast.LENGTH_SHORT).show();
                        registerdevice(ctx);
                        progressBar.setVisibility(View.GONE);
                        login.setVisibility(View.VISIBLE);
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        login.setVisibility(View.VISIBLE);
                        Toast.makeText(ctx,"Invalid Credentials",Toast.LENGTH_SHORT).show();
                    }
                }
            };

            Response.ErrorListener error = new Response.ErrorListener(){
                public void onErrorResponse(VolleyError error){
                    System.out.println(TAG+error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    login.setVisibility(View.VISIBLE);
                    Toast.makeText(ctx,"Login Failed",Toast.LENGTH_SHORT).show();
                }
            };

            // The parameters travel in the query string and the request has no body.
            StringRequest request = new StringRequest(Request.Method.POST,login_url,listener,error);
            requestQueue.add(request);
        }catch (Exception e){
            progressBar.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            Log.e(TAG,e.getMessage());
            Crashlytics.logException(e);
            FlurryAgent.logEvent(TAG+"    "+e.getMessage());
        }

    }

    // the password is kept only as a hash salted with the user name, never as typed
    static String hash(String userName, String psd) {
        try {
            // PBKDF2 with HMAC-SHA1 runs 10000 iterations and uses the UTF-8 bytes of the user
            // name as salt. The 256-bit key is 32 bytes, which NO_WRAP Base64 encodes as 44
            // characters with no line break. Any failure, such as an unavailable algorithm,
            // returns null.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(psd.toCharArray(), userName.getBytes("UTF-8"), 10000, 256)).getEncoded();
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs only after a successful login. The stored "log_status" flag makes sure the registration
     * request is sent at most until the server accepts it once; after that, later logins go
     * straight to Switcher.
     */
    private void registerdevice(final  Context ctx){
        sharedPreferences = ctx.getSharedPreferences("stamp", Context.MODE_PRIVATE);
        String log_status = sharedPreferences.getString("log_status",null);
        Log.d(TAG,"status is logged"+log_status);
        Crashlytics.log(TAG+" status is logged"+log_status);
        if(log_status ==null) {
            try {
                RequestQueue requestQueue = Volley.newRequestQueue(ctx);
                final String getMethode_url =  url + Ble_Methode;
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                String phone = user.getPhoneNumber();
                // Uses the device's current time, and replaces the space between date and time
                // with %20 so the URL carries no raw space.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replace(" ", "%20");
                // Ble_Methode already ends with "?", so the parameters are appended directly
                // without another separator.
                String posturl = getMethode_url + "IMEI=" + this.IME + "&Phone=" + Uri.encode(phone) + "&DDate=" + date + "&UserId=" + Uri.encode(this.Userid);
                Log.d(TAG,posturl);
                Crashlytics.log(TAG+" posturl"+posturl);
                StringRequest postrequest = new StringRequest(Request.Method.POST, posturl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,response);
                        Crashlytics.log(TAG+" response"+response);
                        // The server may answer "1" or "0", and both count as registered. Either
                        // answer stores "1", so the next login skips this request.
                        if (response.equals("1") || response.equals("0")  ) {
                            SharedPreferences.Editor status = sharedPreferences.edit();

                               status.putString("log_status", "1");
                               status.commit();
                               Log.d(TAG, "got response");
                               Intent intent = new Intent(ctx, Switcher.class);
                               // NEW_TASK is required because the context passed in may not be an
                               // Activity, and starting an activity from a non-Activity context
                               // needs this flag.
                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               ctx.startActivity(intent);
                               Toast.makeText(ctx, "Done", Toast.LENGTH_SHORT).show();
                               Log.d(TAG, "Done");
                        } else {
                            Toast.makeText(ctx, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(TAG+error.getMessage());
                        Toast.makeText(ctx,"Device Registration Failed",Toast.LENGTH_SHORT).show();
                    }
                });

                requestQueue.add(postrequest);
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
                Crashlytics.logException(e);
                FlurryAgent.logEvent(TAG+"    "+e.getMessage());
                FlurryAgent.logEvent(TAG+"    "+e.getMessage());
                FlurryAgent.logEvent(TAG+"    "+e.getMessage());
                Toast.makeText(ctx,"Device Registration Failed",Toast.LENGTH_SHORT).show();
            }

        }else if(log_status.equals("1")){
            Intent intent = new Intent(ctx, Switcher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

}
