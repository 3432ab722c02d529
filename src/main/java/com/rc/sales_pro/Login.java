/*
 * Login of an employee of the company held in the "user" session. E-mail and password are posted
 * to login; on success the user is stored with loginUser and Index opens. An account that is not
 * verified yet (res_code 4) is kept as member and goes on to VerificationAccount. A link opens
 * RegisterSales for a result, whose e-mail is filled in.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields: validate() copies the typed e-mail and password into email and password,
 * and the request built in login() reads them in getParams when the queue sends it.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    Activity activity=Login.this;
    Button loginButton;
    EditText emailInput,passwordInput;
    TextView companyNameView,registerLink;
    String email,password,tag,baseUrl,companyId,deviceId,imei;
    View rootView;
    RequestQueue requestQueue;
    FunctionApp.EmailValidator emailValidator=new FunctionApp.EmailValidator();
    /**
     * Request code for RegisterSales; onActivityResult fills the e-mail only for this code.
     */
    int registerRequestCode=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        setTitle("Login");
        // The decor root is kept because login() finds ll_content through it and the FunctionApp
        // enable and disable helpers take it.
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl=getString(R.string.base_url);
        requestQueue= Volley.newRequestQueue(activity);

        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        companyId = sessionMeneger.getCompanyID();
        deviceId=new FunctionApp().DeviceID(activity);
        imei=new FunctionApp().imei(activity);
        // A null or empty IMEI becomes "0", so the Imei parameter is not blank.
        if (imei==null || imei.isEmpty()) imei="0";

        companyNameView=(TextView)findViewById(R.id.txt_companyNm);
        emailInput=(EditText)findViewById(R.id.edt_email);
        passwordInput=(EditText)findViewById(R.id.edt_password);
        loginButton=(Button)findViewById(R.id.btn_login);
        registerLink=(TextView)findViewById(R.id.txt_register);

        companyNameView.setText(sessionMeneger.getCompanyName());
        Bundle extras = getIntent().getExtras();
        // An e-mail from the starting intent is prefilled; no extras or no "email" key leaves the
        // field empty.
        if (extras!=null && extras.getString("email")!=null){
            emailInput.setText(extras.getString("email"));
        }

        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    private void login(){
        String url=baseUrl+"android_sales_pro/login";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true,layout,rootView);
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon LOGIN : "+ response);
                // The form is re-enabled first, so it is usable again whatever branch below runs
                // or if parsing throws.
                new FunctionApp().setEnable(true,layout,rootView);
                try {
                    JSONObject object=new JSONObject(response);
                    String message=object.getString("message");
                    Boolean status=object.getBoolean("status");
                    // message, status and res_code are read with getX, so a response missing any
                    // of them throws JSONException, which is only printed and shows the user
                    // nothing.
                    int resCode=object.getInt("res_code");
                    SessionMeneger sessionMeneger=new SessionMeneger(activity,"user");
                    // status is checked before res_code, so a response with status true logs in
                    // even if res_code is 4.
                    if (status){
                        // The session gets the server's branch, name, e-mail, auto check-out and
                        // expiry values plus the local device id.
                        sessionMeneger.loginUser(object.getString("BranchID"),object.getString("Name"),
                                object.getString("Email"),object.getString("AutoCheckOut"),
                                object.getString("ExpireAccount"),deviceId);
                        new FunctionApp().intentFinish(activity, Index.class);
                    }else if (resCode==4){
                        // The account is not verified yet: the code mailed at registration is asked.
                        sessionMeneger.VerificationAccountActive();
                        // The e-mail and password stored are the ones validate() copied from the
                        // inputs, with the phone number already in the session.
                        sessionMeneger.member(email,password,sessionMeneger.getPhoneNumber());
                        new FunctionApp().intentFinish(activity, VerificationAccount.class);
                    }else {
                        new FunctionApp().alertInformation(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,layout,rootView);
                // Network or HTTP failures only re-enable the form and log; the user sees no
                // message.
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the field values at that
                // moment are sent.
                Map<String, String> param=new HashMap<>();
                param.put("CompanyID",companyId);
                param.put("DeviceID",deviceId);
                param.put("Imei",imei);
                param.put("email",email);
                param.put("password",password);
                // the password is kept out of the log
                Map<String, String> logParam=new HashMap<>(param);
                logParam.remove("password");
                new FunctionApp().addLogD(tag,"Data yang akan dikirim LOGIN"+logParam);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Both checks run even when the first fails, so both errors can show together.
     */
    private Boolean validate(){
        Boolean valid=true;
        email=emailInput.getText().toString();
        password=passwordInput.getText().toString();
        if (!emailValidator.validate(email)){
            emailInput.setError("format email invalid");
            valid=false;
        }
        if (password.isEmpty()){
            passwordInput.setError("Enter Password");
            valid=false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The e-mail comes back only with RESULT_OK and data; a cancelled registration leaves the
        // field unchanged.
        if (requestCode==registerRequestCode && resultCode==RESULT_OK && data!=null){
            emailInput.setText(data.getStringExtra("email"));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The stored language is read from the base context, because attachBaseContext runs before
        // onCreate and the activity's own resources are not set up yet.
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the two registered in onCreate.
        if (view==loginButton){
            if (validate()){
                login();
            }
        }else if (view==registerLink){
            startActivityForResult(new Intent(activity, RegisterSales.class), registerRequestCode);
        }
    }
}
