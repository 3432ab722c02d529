/*
 * Start screen while no company is linked to the device. The company e-mail is posted to
 * activation; on success the company is stored with loginToken and the user goes on to Login.
 * A link opens Register for a result; a registered e-mail is then handed to Login.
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
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The button and the link share this one listener, which tells them apart by comparing the clicked
 * view with the two fields. The e-mail that activation sends is the one validate last stored, so
 * validate must run first.
 */
public class Activation extends AppCompatActivity implements View.OnClickListener {
    Activity activity=Activation.this;
    Button activationButton;
    EditText emailInput;
    TextView registerLink;
    /**
     * email is written only by validate and read by getParams when the request body is built.
     * deviceId is the ANDROID_ID, or "0" when the system gives none.
     */
    String email,tag,baseUrl,deviceId;
    View rootView;
    RequestQueue requestQueue;
    FunctionApp.EmailValidator emailValidator=new FunctionApp.EmailValidator();
    /**
     * Matched in onActivityResult, so only the result of the Register screen started from onClick
     * is handled.
     */
    int registerRequestCode=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activation);
        setTitle("Activation");
        // The decor view is searched for both ll_content and the progress view that setDisabled
        // and setEnable toggle.
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl=getString(R.string.base_url);
        requestQueue= Volley.newRequestQueue(activity);
        deviceId=new FunctionApp().DeviceID(activity);

        emailInput=(EditText)findViewById(R.id.edt_email);
        activationButton=(Button)findViewById(R.id.btn_activation);
        registerLink=(TextView)findViewById(R.id.txt_register);

        activationButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    private void activation(){
        String url=baseUrl+"android_sales_pro/activation";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        // The form stays locked until a reply or an error arrives, so a second tap cannot post
        // twice. Both listeners unlock it first.
        new FunctionApp().setDisabled(true,layout,rootView);
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon ACTIVATION : "+ response);
                new FunctionApp().setEnable(true,layout,rootView);
                try {
                    JSONObject object=new JSONObject(response);
                    // A reply without "message" or "status", or a success without CompanyID or
                    // CompanyName, throws into the catch below. The form is already unlocked, no
                    // dialog is shown and the user stays on this screen.
                    String message=object.getString("message");
                    Boolean status=object.getBoolean("status");
                    if (status){
                        String companyId=object.getString("CompanyID");
                        String companyName=object.getString("CompanyName");
                        new SessionMeneger(activity,"user").loginToken(companyId,null,"email",companyName);
                        // intentFinish also finishes this screen, so Back from Login does not
                        // return here.
                        new FunctionApp().intentFinish(activity, Login.class);
                    }else {
                        // res_code 2 (not a registered company) and any other refusal show the
                        // server's message.
                        new FunctionApp().alertInformation(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only unlocks the form and logs; the user sees no
                // dialog.
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                param.put("email",email);
                param.put("DeviceID",deviceId);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim ACTIVATION"+param);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Besides checking, this copies the field's text into email, which activation depends on.
     */
    private Boolean validate(){
        Boolean valid=true;
        email=emailInput.getText().toString();
        if (!emailValidator.validate(email)){
            emailInput.setError("format email invalid");
            valid=false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Register, or one that returns no data, changes nothing and leaves this
        // screen open.
        if (requestCode==registerRequestCode && resultCode==RESULT_OK && data!=null){
            // Register puts "email" for an employee and "Email" for a company; both have already
            // stored the company with loginToken.
            String registered=data.getStringExtra("email");
            if (registered==null) registered=data.getStringExtra("Email");
            Bundle bundle=new Bundle();
            bundle.putString("email",registered);
            new FunctionApp().intentFinish(activity, Login.class, bundle);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onClick(View view) {
        if (view==activationButton){
            if (validate()){
                activation();
            }
        }else if (view==registerLink){
            startActivityForResult(new Intent(activity, Register.class), registerRequestCode);
        }
    }
}
