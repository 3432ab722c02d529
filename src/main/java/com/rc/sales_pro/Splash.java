/*
 * Runs the launch screen: it animates the logo and app name, shows the version name, and sets the
 * account-active flag in the user store. A background thread waits five seconds, then requests any
 * of the four permissions not yet granted. Once those are handled, the app's version is posted to
 * the server. A status of true, or a failed request or parse, leads checkSession to open Index,
 * VerificationAccount, Login or Activation according to the SessionMeneger flags. A false status
 * shows the update alert instead.
 */
package com.rc.sales_pro;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.Language.LocaleLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
        //bind layout
        private ImageView img_logo;
        private TextView txt_name_app;
        private TextView txt_version;

        //permission
        public static final int MULTIPLE_PERMISSIONS = 10;
        /**
         * checkPermissions checks these one by one and asks for the missing ones in a single
         * MULTIPLE_PERMISSIONS request.
         */
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        private String TAG = Splash.class.getSimpleName();
        private String message_permission = "Success permission";

        //check version application
        private String version_code;
        private String version_name;
        private String base_url;

    Activity activity = this;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        base_url = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        // Sets the ExpireAccount flag to true on every launch.
        new SessionMeneger(activity, SessionMeneger.User).Acticve();

        //bind view
        img_logo= (ImageView) findViewById(R.id.img_logo);
        txt_name_app = (TextView) findViewById(R.id.txt_name_app);
        txt_version = (TextView)findViewById(R.id.txt_version);

        Animation logo_anim = AnimationUtils.loadAnimation(this,R.anim.mytransition);
        Animation name_anim = AnimationUtils.loadAnimation(this,R.anim.mytransition2);

        img_logo.startAnimation(logo_anim);
        txt_name_app.startAnimation(name_anim);

        //get version code and version name
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionCode is an int, turned into text for the request parameters. If the package
            // lookup fails, both fields stay null and the version view shows nothing.
            version_code = String.valueOf(info.versionCode);
            version_name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //set text version
        txt_version.setText(version_name);

        // countdown 5 second
        start_activity();
    }

    //function check permission
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // Returning false after sending a request stops the caller here, and the flow resumes in
        // onRequestPermissionsResult.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    //function on RequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:{
                // Only the first result is checked. If it was granted, checkPermissions runs again
                // and either confirms all four, or asks again for those still missing and waits
                // for the next callback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permissions granted.
                    if (checkPermissions()) {
                        new FunctionApp().addLogD(TAG, message_permission);
                        //checkSession
                        checkVersionApp();
                    }
                } else {
                    // no permissions granted: go on without them, as asking again would loop.
                    //checkSession
                    checkVersionApp();
                }
                return;
            }
        }
    }

    //function start activity
    private void start_activity() {
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    // Sleeping on a separate thread keeps the animation running on the main thread
                    // during the five-second wait.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                } finally {
                    // permission (not for a splash closed while it waited)
                    if (!isDestroyed() && checkPermissions()) {
                        new FunctionApp().addLogD(TAG, message_permission);
                        //checkSession
                        checkVersionApp();
                    }
                }
            }
        };
        splashTread.start();
    }

    //function checkVersionApp
    private void checkVersionApp(){
        PostCheckVersionApp();
    }

    //fucntion check version code application
    private void PostCheckVersionApp(){
        // base_url comes from the base_url string resource and is joined to the path with no
        // separator, so the resource must end with a slash.
        final String url_nya = base_url + "android_sales_pro/version_app";

        StringRequest strReq = new StringRequest(
                Request.Method.POST, url_nya , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(TAG, "Respon Version App : " + response);

                try {
                    JSONObject jo = new JSONObject(response);
                    Boolean statusnya = jo.getBoolean("status");
                    // A response without a boolean status field throws JSONException, and the
                    // catch below treats it like success.
                    if (statusnya == true){
                        checkSession();
                    }else {
                        new FunctionApp().alertUpdate(activity, jo);
                    }
                }catch (final JSONException e) {
                    checkSession();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error does not block entry, and the session check goes on as
                // if the version were current.
                checkSession();
                new FunctionApp().addLogE(TAG, "Error.Response "+error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body and sends both values as form
                // fields.
                Map<String, String> params = new HashMap<>();
                params.put("version_name", version_name);
                params.put("version_code", version_code);
                new FunctionApp().addLogD(TAG, "Data yang akan dikirim "+params);
                return params;
            }
        };
        requestQueue.add(strReq);
    }

    //function check session
    private void checkSession(){
        new FunctionApp().addLogD(TAG, "masuk function cek session");
        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        // SessionMeneger.loginToken sets LoginToken and loginUser sets LoginUser. A device with
        // both flags goes to Index, one with only the company token goes to VerificationAccount or
        // Login, and one without the token goes to Activation.
        if (sessionMeneger.getLoginToken()){
            if (sessionMeneger.getLoginUser()){
                //next to index
                new FunctionApp().intentFinish(activity, Index.class);
            }else {
                if (sessionMeneger.getVerificationAccount()){
                    new FunctionApp().intentFinish(activity, VerificationAccount.class);
                }else {
                    // The language is reset to US whenever the user has to sign in or activate
                    // again.
                    new LocaleLanguage(activity).saveLanguage("US");
                    new FunctionApp().intentFinish(activity, Login.class);
                }
            }
        }else {
            new LocaleLanguage(activity).saveLanguage("US");
            new FunctionApp().intentFinish(activity, Activation.class);
        }
    }
}
