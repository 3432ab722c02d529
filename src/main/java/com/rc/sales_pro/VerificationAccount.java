/*
 * Asks the code mailed after a company registers. The code is posted to verification with the
 * session company and the e-mail saved by Register or Login (member); on success the verification
 * flag is cleared and the user goes on to Login.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
 * One click runs validate and then verification; the answer either clears the verification flag
 * and replaces this screen with Login, or shows the server's message and leaves the user here to
 * try again.
 */
public class VerificationAccount extends AppCompatActivity implements View.OnClickListener {
    Activity activity=VerificationAccount.this;
    Button verificationButton;
    EditText codeInput;
    /**
     * companyId and email are read once in onCreate from the "user" session; code is overwritten
     * by every validate call, and getParams reads it later, so the value sent is the one validated
     * on that click.
     */
    String code,email,tag,baseUrl,companyId;
    View rootView;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.verification_account);
        setTitle("Verification Account");
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl=getString(R.string.base_url);
        requestQueue= Volley.newRequestQueue(activity);

        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        companyId = sessionMeneger.getCompanyID();
        email = sessionMeneger.getEmail1();

        codeInput=(EditText)findViewById(R.id.edt_code);
        verificationButton=(Button)findViewById(R.id.btn_verification);
        verificationButton.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    private void verification(){
        String url=baseUrl+"android_sales_pro/verification";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        // This setDisabled is matched by a setEnable as the first step of both listeners, so every
        // answer, even one that fails JSON parsing, re-enables the layout.
        new FunctionApp().setDisabled(true,layout,rootView);
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon VERIFICATION : "+ response);
                new FunctionApp().setEnable(true,layout,rootView);
                try {
                    JSONObject object=new JSONObject(response);
                    String message=object.getString("message");
                    Boolean status=object.getBoolean("status");
                    // A true status is the only path that touches the session; a false status
                    // shows the message and keeps both the flag and this screen as they were.
                    if (status){
                        new SessionMeneger(activity,"user").VerificationAccountInActive();
                        new FunctionApp().intentFinish(activity, Login.class);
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
                // On a network or HTTP failure the layout is re-enabled and the error logged; the
                // user sees no dialog and can tap again.
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                param.put("CompanyID",companyId);
                param.put("email",email);
                param.put("code",code);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim VERIFICATION"+param);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    private Boolean validate(){
        Boolean valid=true;
        code=codeInput.getText().toString();
        // Only an empty string is refused here; whitespace or a code of any length goes to the
        // server unchanged.
        if (code.isEmpty()){
            codeInput.setError("Enter Verification Code");
            valid=false;
        }
        return valid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the base context wrapped with the
        // locale LocaleLanguage returns.
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onClick(View view) {
        // The activity listens to its own button; clicks routed here from any other view are
        // ignored.
        if (view==verificationButton){
            if (validate()){
                verification();
            }
        }
    }
}
