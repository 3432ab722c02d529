/*
 * Registers an employee under the company held in the "user" session. onCreate reads the company
 * id and name from SessionMeneger and shows the name and a stored logo image. A click on register
 * runs validate(), which copies the inputs into fields. It then posts them with Volley to
 * register_sales along with the session company id. On success, a non-cancelable dialog logs the
 * session in, adds result extras and finishes with RESULT_OK.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

public class RegisterSales extends AppCompatActivity implements View.OnClickListener {
    Activity activity=RegisterSales.this;
    Context context=RegisterSales.this;
    Button registerButton;
    EditText emailInput, passwordInput, firstNameInput, lastNameInput, phoneInput;
    TextView companyNameView;
    ImageView logoView;
    /**
     * email, password, name and phone are filled by validate(). companyId and companyName come
     * from the session in onCreate, and the request and the login in success() reuse them.
     */
    String email, password, name, tag, baseUrl, phone, companyName, companyId;
    View rootView;
    RequestQueue requestQueue;
    FunctionApp.EmailValidator emailValidator=new FunctionApp.EmailValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register_sales);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Employee Registration");
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl=getString(R.string.base_url);
        requestQueue= Volley.newRequestQueue(activity);

        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        // The company id sent with the registration comes only from the session, not from user
        // input.
        companyId = sessionMeneger.getCompanyID();
        sessionMeneger.getActivation();
        companyName = sessionMeneger.getCompanyName();

        companyNameView=(TextView)findViewById(R.id.txt_companyNm);
        emailInput = (EditText) findViewById(R.id.edt_email);
        passwordInput = (EditText) findViewById(R.id.edt_password);
        firstNameInput = (EditText) findViewById(R.id.edt_first_name);
        lastNameInput = (EditText) findViewById(R.id.edt_last_name);
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        logoView = (ImageView)findViewById(R.id.img_logo);
        registerButton=(Button)findViewById(R.id.btn_register);

        registerButton.setOnClickListener(this);

        companyNameView.setText(companyName);
        // The logo is loaded from the file that FunctionApp.getImageStorage names (read as a path:
        // setImageURI's ImageDecoder can not open a file under Robolectric).
        logoView.setImageDrawable(Drawable.createFromPath(new FunctionApp().getImageStorage().getPath()));

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    /**
     * Disables the form for the request. The response listener enables it again on every outcome,
     * and so does the error listener.
     */
    private void register(){
        String url=baseUrl+"android_sales_pro/register_sales";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true,layout,rootView);
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon REGISTER SALES: "+ response);
                try {
                    JSONObject object=new JSONObject(response);
                    String message=object.getString("message");
                    // The success flag decides between the success dialog and a plain alert.
                    Boolean status=object.getBoolean("status");
                    // If res_code is missing, getInt throws, and the error is shown instead of
                    // the success dialog even when status is true.
                    int resCode = object.getInt("res_code");

                    if (status){
                        success(message);
                    }else {
                        new FunctionApp().alertInformation(activity,message);
                    }

                } catch (JSONException e) {
                    // A parse failure shows the error. The form is still enabled by the line
                    // below.
                    e.printStackTrace();
                    new FunctionApp().alertError(activity,e.getMessage());
                }
                new FunctionApp().setEnable(true,layout,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the form is enabled again and the error is only logged.
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                param.put("name",name);
                param.put("phone",phone);
                param.put("email",email);
                param.put("password",password);
                // name holds the first name and, when given, the last name after it.
                param.put("CompanyID",companyId);
                // the password is kept out of the log
                Map<String, String> logParam=new HashMap<>(param);
                // The log gets a copy with the password removed, so the map that is sent still
                // contains the password.
                logParam.remove("password");
                new FunctionApp().addLogD(tag,"Data yang akan dikirim " +logParam);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The dialog cannot be cancelled, so confirming it is the only way the result gets set and the
     * activity finishes.
     */
    private void success(String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // getIntent() returns the same Intent object, so the extras added here travel with
                // setResult.
                Intent intent=getIntent();
                intent.putExtra("status",true);
                // Logs in with the session company id and name read in onCreate, with null and
                // "email" passed as they are.
                new SessionMeneger(activity, "user").loginToken(companyId,null,"email", companyName);
                intent.putExtra("email",email);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * Always reads every input and runs all four checks, so every error is shown at once. The
     * first name and phone must be non-empty, the email must pass the validator, and the password
     * needs six or more characters.
     */
    private Boolean validate(){
        Boolean valid=true;
        email=emailInput.getText().toString();
        password=passwordInput.getText().toString();
        name=firstNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        phone=phoneInput.getText().toString();

        if (name.isEmpty()){
            firstNameInput.setError("Enter First Name");
            valid=false;
        }
        if (phone.isEmpty()){
            phoneInput.setError("Enter Phone");
            valid=false;
        }
        if (!emailValidator.validate(email)){
            emailInput.setError("format email invalid");
            valid=false;
        }
        // Example: "abc12" (5 characters) is rejected and "abc123" passes.
        if (password.length()<6){
            passwordInput.setError("Password is too short");
            valid=false;
        }
        if (!lastName.isEmpty()){
            name=name+" "+lastName;
        }



        return valid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before resources load, so strings use the
        // chosen language.
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so no result is delivered.
        moveTaskToBack(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow hands the launching intent to cancelIntent in place of the default
                // navigation.
                new FunctionApp().cancelIntent(getIntent(),activity);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view==registerButton){
            // validate() must run first, because it fills the fields that getParams reads.
            if (validate()){
                register();
            }
        }
    }
}
