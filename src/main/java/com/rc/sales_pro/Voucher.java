/*
 * Shown when the server says the account has expired (Home.checkExpire). A voucher code is posted
 * to voucher and the answer's message is shown. The screen never leads on to Index by itself:
 * the next get_transaction_today decides whether the account is still expired. Back leaves the
 * app, as NoGps does.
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
 * Unlike VerificationAccount, this screen writes nothing to the session on any answer; it keeps
 * only its fields, and the user stays on it until another screen replaces it.
 */
public class Voucher extends AppCompatActivity implements View.OnClickListener {
    Activity activity=Voucher.this;
    Button voucherButton;
    EditText voucherInput;
    /**
     * branchId is filled from the session's getUserID and sent as BranchID, deviceId comes from
     * FunctionApp.DeviceID, and voucher is reset by each validate.
     */
    String voucher,tag,baseUrl,companyId,branchId,deviceId;
    View rootView;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.voucher);
        setTitle("Voucher");
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl=getString(R.string.base_url);
        requestQueue= Volley.newRequestQueue(activity);

        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        companyId = sessionMeneger.getCompanyID();
        branchId = sessionMeneger.getUserID();
        deviceId = new FunctionApp().DeviceID(activity);

        voucherInput=(EditText)findViewById(R.id.edt_voucher);
        voucherButton=(Button)findViewById(R.id.btn_voucher);
        voucherButton.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    private void sendVoucher(){
        String url=baseUrl+"android_sales_pro/voucher";
        final LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        // Each setDisabled here is paired with a setEnable at the top of both listeners, so the
        // layout comes back on after success, a refusal, an unparsable body or a network error
        // alike.
        new FunctionApp().setDisabled(true,layout,rootView);
        final StringRequest stringRequest= new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon VOUCHER : "+ response);
                new FunctionApp().setEnable(true,layout,rootView);
                try {
                    // Every answer only shows its message; the user stays here.
                    JSONObject object=new JSONObject(response);
                    new FunctionApp().alertInformation(activity,object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the user gets no dialog, only the re-enabled form,
                // and may tap again.
                new FunctionApp().setEnable(true,layout,rootView);
                new FunctionApp().addLogE(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param=new HashMap<>();
                param.put("CompanyID",companyId);
                param.put("DeviceID",deviceId);
                param.put("BranchID",branchId);
                param.put("voucher",voucher);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim VOUCHER"+param);
                return param;
            }
        };
        requestQueue.add(stringRequest);
    }

    private Boolean validate(){
        Boolean valid=true;
        voucher=voucherInput.getText().toString();
        // Only an empty code is rejected locally, with the error shown on the field; any other
        // text goes to the server as typed.
        if (voucher.isEmpty()){
            voucherInput.setError("Enter Voucher Code");
            valid=false;
        }
        return valid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // As in VerificationAccount, resources here resolve through the base context wrapped with
        // the locale LocaleLanguage returns.
        LocaleLanguage localeLanguage=new LocaleLanguage(base);
        super.attachBaseContext(ContextWrapper.wrap(base, localeLanguage.getLocale()));
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack keeps this activity alive at the top of its task instead of finishing it,
        // so returning to the app lands on the voucher screen again and nothing beneath it is
        // revealed.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the voucher button are ignored.
        if (view==voucherButton){
            if (validate()){
                sendVoucher();
            }
        }
    }
}
