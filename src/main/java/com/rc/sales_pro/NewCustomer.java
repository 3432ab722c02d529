/*
 * Form for a new customer: name, phone, e-mail, address and the position picked on NewCustomerMap.
 * The map button hands the typed values to NewCustomerMap and finishes; NewCustomerMap starts this
 * screen again with the same extras plus the picked address, Lat and Lng. Save posts the form to
 * new_customer and goes back to Index. Up and back also go to Index, which this screen replaced.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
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
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen does not start NewCustomerMap for a result: openMap finishes this activity and the
 * map screen starts a new one, so all form state must travel in the extras.
 */
public class NewCustomer extends AppCompatActivity implements View.OnClickListener {
    Activity activity=NewCustomer.this;
    EditText nameInput,phoneInput,emailInput,addressInput,latInput,lngInput;
    Button mapButton,saveButton;
    /**
     * validate() fills these just before the request is queued, and getParams reads them.
     */
    String tag,baseUrl,companyId,branchId,deviceId,customerName,phone,email,address,lat,lng;
    View rootView;
    RequestQueue requestQueue;
    FunctionApp.EmailValidator emailValidator=new FunctionApp.EmailValidator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_customer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Customer");
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);

        // The session's user ID is what the request sends as BranchID.
        SessionMeneger meneger = new SessionMeneger(activity,"user");
        companyId = meneger.getCompanyID();
        branchId = meneger.getUserID();
        deviceId = new FunctionApp().DeviceID(activity);

        nameInput=(EditText)findViewById(R.id.edt_name);
        phoneInput=(EditText)findViewById(R.id.edt_phone);
        emailInput=(EditText)findViewById(R.id.edt_email);
        addressInput=(EditText)findViewById(R.id.edt_address);
        latInput=(EditText)findViewById(R.id.edt_lat);
        lngInput=(EditText)findViewById(R.id.edt_lng);
        mapButton=(Button)findViewById(R.id.btn_map);
        saveButton=(Button)findViewById(R.id.btn_save);

        // Extras come back from NewCustomerMap; History opens this screen without any.
        Bundle extras = getIntent().getExtras();
        // Missing keys read as an empty string, so a partial bundle still leaves empty fields
        // rather than null.
        if (extras!=null){
            nameInput.setText(extras.getString("CustomerName",""));
            phoneInput.setText(extras.getString("Phone",""));
            emailInput.setText(extras.getString("Email",""));
            addressInput.setText(extras.getString("Address",""));
            latInput.setText(extras.getString("Lat",""));
            lngInput.setText(extras.getString("Lng",""));
        }

        mapButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    /**
     * Hands the current values to NewCustomerMap under the keys it reads, and finishes.
     */
    private void openMap(){
        // onCreate reads these same keys back when NewCustomerMap restarts this screen, so
        // renaming a key on one side drops that field.
        Bundle bundle = new Bundle();
        bundle.putString("CustomerName",nameInput.getText().toString());
        bundle.putString("Phone",phoneInput.getText().toString());
        bundle.putString("Email",emailInput.getText().toString());
        bundle.putString("Address",addressInput.getText().toString());
        bundle.putString("Lat",latInput.getText().toString());
        bundle.putString("Lng",lngInput.getText().toString());
        new FunctionApp().intentFinish(activity,NewCustomerMap.class,bundle);
    }

    private void save(){
        String url=baseUrl+"android_sales_pro/new_customer";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        // The form stays disabled until the response or the error listener re-enables it.
        new FunctionApp().setDisabled(true,layout,rootView);
        StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon NEW CUSTOMER : "+ response);
                try {
                    JSONObject object=new JSONObject(response);
                    String message=object.getString("message");
                    Boolean status=object.getBoolean("status");
                    if (status){
                        // Success replaces this screen with Index; the server message is shown
                        // only on failure.
                        new FunctionApp().intentFinish(activity, Index.class);
                    }else {
                        new FunctionApp().alertInformation(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Re-enabling runs after the try block, so it also happens when parsing throws.
                new FunctionApp().setEnable(true,layout,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only re-enables the form and logs; no message is shown.
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Address is not checked in validate and an empty e-mail passes, so both may be
                // sent as empty strings.
                Map<String, String> param=new HashMap<>();
                param.put("CompanyID",companyId);
                param.put("DeviceID",deviceId);
                param.put("BranchID",branchId);
                param.put("CustomerName",customerName);
                param.put("Phone",phone);
                param.put("Email",email);
                param.put("Address",address);
                param.put("Lat",lat);
                param.put("Lng",lng);
                // The whole map, customer details included, goes to the debug log.
                new FunctionApp().addLogD(tag,"Data yang akan dikirim "+param);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Runs every check so all errors show at once. The e-mail is optional but must be valid when
     * given; a position must have been picked on the map.
     */
    private Boolean validate(){
        Boolean valid=true;
        customerName=nameInput.getText().toString();
        phone=phoneInput.getText().toString();
        email=emailInput.getText().toString();
        address=addressInput.getText().toString();
        lat=latInput.getText().toString();
        lng=lngInput.getText().toString();

        if (customerName.isEmpty()){
            nameInput.setError("Enter Customer Name");
            valid=false;
        }
        if (phone.isEmpty()){
            phoneInput.setError("Enter Phone Number");
            valid=false;
        }
        // An empty e-mail passes; any other text must pass the validator, otherwise the error is
        // set and the form is blocked.
        if (!email.isEmpty() && !emailValidator.validate(email)){
            emailInput.setError("format email invalid");
            valid=false;
        }
        // Either coordinate missing counts as no pick, and the error is shown on the latitude
        // field only.
        if (lat.isEmpty() || lng.isEmpty()){
            latInput.setError("Pick the location on the map");
            valid=false;
        }
        return valid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onBackPressed() {
        // Back replaces this screen with Index, since Index finished when it opened this one.
        new FunctionApp().intentFinish(activity, Index.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                new FunctionApp().intentFinish(activity, Index.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The two checks are separate ifs, but a view matches only one, so each click runs at most
        // one action.
        if (view==mapButton){
            openMap();
        }
        if (view==saveButton){
            if (validate()){
                save();
            }
        }
    }
}
