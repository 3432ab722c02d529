/*
 * Registers either a company account or an employee ("sales") account from one form, with the
 * radio group choosing the type. A click on the register button runs validate(), which copies the
 * inputs into shared String fields, then posts them with Volley to the company or the employee
 * endpoint. The company path is a chain. The register response stores companyId and phoneNumber,
 * clears the stored transaction and location data, downloads the logo and saves the credentials,
 * then calls sendEmail(). The success dialog then puts result extras on the launching intent and
 * finishes with RESULT_OK. The form stays disabled while a request is in flight, and the callbacks
 * enable it again.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.rc.sales_pro.DB.ModelLocation;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity implements View.OnClickListener {
    Activity activity=Register.this;
    Context context=Register.this;
    Button registerButton;
    EditText emailInput,passwordInput,nameInput,phoneInput,companyEmailInput;
    /**
     * validate() fills these just before a request is queued, and the request bodies and response
     * callbacks read them later.
     */
    String email,password,displayName,tag,baseUrl,phone,imei,companyEmail,companyName,phoneNumber;
    View rootView;
    RequestQueue requestQueue;
    RadioButton companyRadio;
    /**
     * Starts as "company", matching the "Company Register" title set in onCreate. After that, only
     * the radio listener changes it.
     */
    String userType="company";
    RadioGroup radioGroup;
    FunctionApp.EmailValidator emailValidator=new FunctionApp.EmailValidator();
    /**
     * Starts empty and is set from the CompanyID key of a successful register or register_sales
     * response. loginToken later receives it.
     */
    String companyId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Company Register");
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        // This prefix is shared by the register, register_sales and send_email endpoints.
        baseUrl=getString(R.string.base_url);
        requestQueue= Volley.newRequestQueue(activity);

        imei=new FunctionApp().imei(activity);
        nameInput=(EditText)findViewById(R.id.edt_name);
        emailInput=(EditText)findViewById(R.id.edt_email);
        passwordInput=(EditText)findViewById(R.id.edt_password);
        phoneInput=(EditText)findViewById(R.id.edt_phone);
        companyEmailInput=(EditText)findViewById(R.id.edt_email_company);
        registerButton=(Button)findViewById(R.id.btn_register);

        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        companyRadio = (RadioButton)findViewById(R.id.radio_company);
        RadioButton radioSales = (RadioButton)findViewById(R.id.radio_sales);

        // An optional "email" extra fills in the email field. The field stays editable, and
        // validate() reads it again before any request.
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            email=extras.getString("email");
            emailInput.setText(email);
        }

        registerButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId adalah ID RadioButton yang dipilih
                userType = companyRadio.isChecked()?"company":"sales";
                changeLayout();
            }
        });

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    /**
     * Switches the title and name hint between company and employee. The company email input is
     * shown only for employees. All field errors are cleared so messages from the other type's
     * validation are not left behind.
     */
    private void changeLayout(){
        String label = "";
        if (userType.equals("company")){
            getSupportActionBar().setTitle("Company Register");
            companyEmailInput.setVisibility(View.GONE);
            label = "Company Name";
        }else {
            getSupportActionBar().setTitle("Employee Register");
            companyEmailInput.setVisibility(View.VISIBLE);
            label = "Employee Name";
        }
        TextInputLayout nameLayout = (TextInputLayout)findViewById(R.id.input_company);
        nameLayout.setHint(label);

        companyEmailInput.setError(null);
        nameInput.setError(null);
        emailInput.setError(null);
        passwordInput.setError(null);
        phoneInput.setError(null);
    }

    /**
     * Company registration. On a true status the form is left disabled, and the sendEmail()
     * callbacks enable it again.
     */
    private void register(){
        String url=baseUrl+"android_sales_pro/register";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true,layout,rootView);
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon REGISTER : "+ response);
                try {
                    JSONObject object=new JSONObject(response);
                    String message=object.getString("message");
                    Boolean status = object.getBoolean("status");
                    if (status){
                        // The keys img_logo, CompanyID and PhoneNumber are read before anything is
                        // cleared, so a response missing any of them goes to the catch block with
                        // no stored data changed.
                        String logo = object.getString("img_logo");
                        companyId = object.getString("CompanyID");
                        phoneNumber = object.getString("PhoneNumber");
                        SessionTransaction sessionTransaction=new SessionTransaction(activity);
                        sessionTransaction.clear();

                        ModelLocation modelLocation=new ModelLocation(activity);
                        modelLocation.clearData();
                        new FunctionApp().file_download(activity,logo);
                        // Saves the email that validate() read, together with the PhoneNumber
                        // returned by the server (member() keeps no password).
                        new SessionMeneger(activity,"user").member(email,password,phoneNumber);

                        sendEmail();
                    }else {
                        // When the status is false, the form is enabled again and the server's
                        // message is shown to the user.
                        new FunctionApp().setEnable(true,layout,rootView);
                        new FunctionApp().alertInformation(activity,message);
                    }

                } catch (JSONException e) {
                    // A response that is not JSON, or lacks a key, only enables the form again and
                    // shows no message.
                    e.printStackTrace();
                    new FunctionApp().setEnable(true,layout,rootView);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the user sees nothing; it is only logged.
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                // The name goes out as nama_perusahaan and the phone as no_hp. imei comes from
                // FunctionApp in onCreate.
                param.put("nama_perusahaan",displayName);
                param.put("no_hp",phone);
                param.put("email",email);
                param.put("password",password);
                param.put("imei",imei);

                // the password is kept out of the log
                Map<String, String> logParam=new HashMap<>(param);
                logParam.remove("password");
                new FunctionApp().addLogD(tag,"Data yang akan dikirim REGISTER"+logParam);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Employee registration from this screen. Unlike register(), it enables the form again after
     * every response, because that step sits after the try/catch block.
     */
    private void registerSales(){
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
                    Boolean status=object.getBoolean("status");
                    // res_code is read before the branch even on success. If the key is missing,
                    // getInt throws, and no dialog appears even when status is true.
                    int resCode = object.getInt("res_code");

                    if (status){
                        companyId = object.getString("CompanyID");
                        companyName = object.getString("CompanyName");

                        success(message,"sales");
                    }else {
                        // res_code 2 replaces the server message with one that names the company
                        // email typed by the user.
                        if(resCode == 2) message = "The email address '"+ companyEmail +"' is not registered as Company. Please contact your Company Administrator";
                        new FunctionApp().alertInformation(activity,message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true,layout,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                param.put("name",displayName);
                param.put("phone",phone);
                param.put("email",email);
                param.put("password",password);
                // The company email the user entered is sent under the CompanyID key.
                param.put("CompanyID",companyEmail);
                // the password is kept out of the log
                Map<String, String> logParam=new HashMap<>(param);
                logParam.remove("password");
                new FunctionApp().addLogD(tag,"Data yang akan dikirim " +logParam);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts only the email. Parse failures and network errors lead to the same login and success
     * dialog as a true status. Only an explicit false status ends without a dialog, and the user
     * stays on an enabled form.
     */
    private void sendEmail(){
        String url=baseUrl+"android_sales_pro/send_email";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);

        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon SEND EMAIL : "+ response);
                try {
                    JSONObject object=new JSONObject(response);
                    Boolean status=object.getBoolean("status");
                    if (status){
                        SessionMeneger sessionMeneger = new SessionMeneger(activity,"user");
                        // Logs in with the companyId from the register response and the entered
                        // name as the last argument.
                        sessionMeneger.loginToken(companyId,null,"email", displayName);
                        success("Register a new account successfully, please check your email or phone number to verify your account." ,"company");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SessionMeneger sessionMeneger = new SessionMeneger(activity,"user");
                    sessionMeneger.loginToken(companyId,null,"email", displayName);
                    success("Register a new account successfully, please check your email or phone number to verify your account." ,"company");
                }
                // Runs after a true or false status and after a parse failure.
                new FunctionApp().setEnable(true,layout,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);

                // A failed send still completes registration, since the account was already
                // created by register().
                SessionMeneger sessionMeneger = new SessionMeneger(activity,"user");
                sessionMeneger.loginToken(companyId,null,"email", displayName);
                success("Register a new account successfully, please check your email or phone number to verify your account." ,"company");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                param.put("email",email);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim ke "+url+" adalah "+ param);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The userType parameter hides the field of the same name. The "sales" and "company" callers
     * decide what happens when the dialog is confirmed.
     */
    private void success(String message,String userType){
        AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // getIntent() returns the same Intent object each time, so the extras added here
                // are present in the intent passed to setResult.
                Intent intent=getIntent();
                // Only the employee path logs in here, using companyName from the register_sales
                // response. The company path logged in within sendEmail() before the dialog.
                if (userType.equals("sales")){
                    new SessionMeneger(activity,"user").loginToken(companyId,null,"email", companyName);
                    intent.putExtra("email",email);
                }
                intent.putExtra("status",true);
                intent.putExtra("from",userType);
                intent.putExtra("Email",email);
                intent.putExtra("Password",password);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        // With no way to cancel, the dialog can only be closed with the yes button, so the result
        // is always set before finish().
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * Always reads all five inputs, including the hidden company email, and runs every check. All
     * errors therefore appear at once instead of stopping at the first.
     */
    private Boolean validate(){
        Boolean valid=true;
        companyEmail = companyEmailInput.getText().toString();
        displayName=nameInput.getText().toString();
        email=emailInput.getText().toString();
        password=passwordInput.getText().toString();
        phone=phoneInput.getText().toString();

        if (!emailValidator.validate(email)){
            emailInput.setError("format email invalid");
            valid=false;
        }
        // The minimum is six characters: "abc12" (5) is rejected and "abc123" passes.
        if (password.length()<6){
            passwordInput.setError("Password is too short");
            valid=false;
        }
        if (userType == "company"){
            if (displayName.isEmpty()){
                nameInput.setError("Enter Company Name");
                valid=false;
            }

            if (phone.isEmpty()){
                phoneInput.setError("Enter Phone Number");
                valid=false;
            }

        }else {

            if (!emailValidator.validate(companyEmail)){
                companyEmailInput.setError("format company email invalid");
                valid=false;
            }

            if (displayName.isEmpty()){
                nameInput.setError("Enter Sales Name");
                valid=false;
            }

            if (phone.isEmpty()){
                phoneInput.setError("Enter Phone Number");
                valid=false;
            }


        }
        return valid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored locale before the activity loads resources, so
        // getString and layouts use the chosen language.
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so no result is delivered
        // and the activity stays alive.
        moveTaskToBack(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow hands the launching intent to cancelIntent in place of the default
            // navigation.
            case android.R.id.home:
                new FunctionApp().cancelIntent(getIntent(),activity);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // validate() must run first, because it fills the fields that the request bodies read.
        if (view==registerButton){
            if (validate()){
                if (userType.equals("company")){
                    register();
                }else {
                    registerSales();
                }
            }
        }
    }
}
