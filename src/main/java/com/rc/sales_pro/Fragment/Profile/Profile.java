/*
 * Shows the signed-in user's profile and lets the user toggle automatic check-out, switch the app
 * language and log out. On creation it reads company, device and branch ids from the session and
 * device, posts them to the user endpoint, and fills the text views and switch from the JSON
 * reply. Confirming a switch tap flips autoCheckOut and posts it, while a failed or rejected
 * update restores the value last loaded by user(). Each request disables the content layout until
 * its reply or error arrives. Picking the other language stores it and moves on to Index.
 */
package com.rc.sales_pro.Fragment.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Language.CustomAdapter;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment implements View.OnClickListener {
    Activity activity;
    Context context;
    SessionMeneger session;
    Button btnLogout;
    Switch switchCheckOut;
    TextView txtEmail,txtName,txtPhone,txtStatus,txtExpire,txtVersion,txtVehicleNo;
    /**
     * autoCheckOut holds the value shown or being sent, as "1" or "0". autoCheckOutSaved holds the
     * last value loaded by user(), which failures restore. locale is the language code read at
     * creation and compared against spinner picks.
     */
    String baseUrl, tag, autoCheckOut = "0", autoCheckOutSaved = "0", companyId, deviceId, branchId,locale;
    View rootView;
    RequestQueue requestQueue;

    /**
     * The switch has already toggled itself when this opens. No therefore sets it back from
     * autoCheckOut, which is still unchanged, while Yes flips autoCheckOut between "1" and "0" and
     * sends it.
     */
    private void alertSwitch(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.alertDialog);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                autoCheckOut = autoCheckOut.equals("1") ? "0" : "1";
                updateAutoCheckOut();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                switchCheckOut.setChecked(autoCheckOut.equals("1"));
            }
        });

        alertDialogBuilder.setTitle(getString(R.string.information));
        alertDialogBuilder.setMessage(message);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reverts autoCheckOut and the switch to the value last loaded from the server after a failed
     * update.
     */
    private void checkAutoCheckOut() {
        autoCheckOut = autoCheckOutSaved;
        switchCheckOut.setChecked(autoCheckOutSaved.equals("1"));
    }

    /**
     * Saves the code both to the session and to LocaleLanguage, then hands the activity and
     * Index.class to intentFinish.
     */
    private void setLanguage(String locale) {
        session.setLocale(locale);
        new LocaleLanguage(context).saveLanguage(locale);
        new FunctionApp().intentFinish(activity, Index.class);
    }

    private void setSwitch() {
        // The message depends on the value before the flip: with autoCheckOut "1" the dialog asks
        // about turning it off.
        alertSwitch(getString(autoCheckOut.equals("1") ? R.string.switchOff : R.string.switchOn));
    }

    /**
     * Posts the three ids with the new autoCheckOut value. The content layout stays disabled until
     * a reply or error, and every path, the error listener included, enables it again.
     */
    private void updateAutoCheckOut() {
        final String url = baseUrl + "android_sales_pro/updateAutoCheckOut";
        final LinearLayout contentLayout = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, contentLayout, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag, "Respon Transaction Today : " + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    final boolean status = jsonObject.getBoolean("status");
                    final int code = jsonObject.getInt("res_code");
                    final String message = jsonObject.getString("message");
                    if (status) {
                        // Only a true status persists the new value to the session.
                        session.updateAutoCheckOut(autoCheckOut);
                        // On success the fragment is replaced with a new Profile, which reloads
                        // the user from the server, unless the user has already left it.
                        Fragment newFragment = new Profile();
                        if (isAdded())
                            getFragmentManager().beginTransaction().replace(R.id.fragment, newFragment).commitAllowingStateLoss();
                    } else {
                        new FunctionApp().alertError(activity, message);
                        // A rejected update shows the server message and restores the last loaded
                        // value.
                        checkAutoCheckOut();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkAutoCheckOut();
                }
                new FunctionApp().setEnable(true, contentLayout, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error enables the screen again and puts back the saved state.
                new FunctionApp().setEnable(true, contentLayout, rootView);
                checkAutoCheckOut();
                Log.e(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("AutoCheckOut", autoCheckOut);
                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the profile with the same three ids and fills the views on a true status. A false
     * status or an unparsable reply leaves the views as they were, and the content layout is
     * enabled again in every case.
     */
    private void user() {
        final String url = baseUrl + "android_sales_pro/user";
        final LinearLayout contentLayout = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, contentLayout, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(tag, "Respon Transaction Today : " + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    final boolean status = jsonObject.getBoolean("status");
                    final int code = jsonObject.getInt("res_code");
                    final String message = jsonObject.getString("message");

                    if (status) {
                        final String Name = jsonObject.getString("Name");
                        final String Email = jsonObject.getString("Email");
                        final String Phone = jsonObject.getString("Phone");
                        final String type = jsonObject.getString("Type");
                        final String VehicleNo = jsonObject.getString("VehicleNo");
                        autoCheckOut = jsonObject.getString("AutoCheckOut");
                        // The loaded value becomes the restore point for failed updates and is
                        // also written to the session below.
                        autoCheckOutSaved = autoCheckOut;
                        final String StatusAccount = jsonObject.getString("StatusAccount");
                        String ExpireAccount = jsonObject.getString("ExpireAccount");
                        // The server sends the text "null" when there is no expiry, which is shown
                        // as an empty date. Otherwise the value plus a trailing space goes to
                        // conversionDate.
                        if (!ExpireAccount.equals("null")) {
                            ExpireAccount = new FunctionApp().conversionDate(ExpireAccount + " ", activity);
                        }else{
                            ExpireAccount="";
                        }

                        txtVehicleNo.setText(VehicleNo);
                        // The vehicle number is hidden only for type "employee".
                        if (type.equals("employee")){
                            txtVehicleNo.setVisibility(View.GONE);
                        }else{
                            txtVehicleNo.setVisibility(View.VISIBLE);
                        }

                        session.updateAutoCheckOut(autoCheckOut);
                        txtName.setText(Name);
                        txtEmail.setText(Email);
                        txtPhone.setText(Phone);
                        // Exceptions from these two lines are caught, so the switch below is still
                        // set.
                        try {
                            txtStatus.setText(activity.getString(R.string.statusAccount)+" "+ StatusAccount);
                            txtExpire.setText(activity.getString(R.string.expire) +" "+ ExpireAccount);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The switch is only ever checked here, never unchecked, so a "0" leaves
                        // it in its layout state.
                        if (autoCheckOut.equals("1"))
                            switchCheckOut.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true, contentLayout, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, contentLayout, rootView);
                Log.e(tag, "Error.Response " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                Log.d(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Logout resets the saved language to "US", ends the session and closes the activity.
        if (v == btnLogout) {
            new LocaleLanguage(context).saveLanguage("US");
            new SessionMeneger(activity, "user").logout();
            activity.finish();
        }

        // Switch taps go through the confirmation dialog instead of sending at once.
        if (v == switchCheckOut) {
            setSwitch();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile, container, false);

        activity = getActivity();
        context = getContext();
        tag = new FunctionApp().getTAG(activity);

        baseUrl = activity.getString(R.string.base_url);

        requestQueue = Volley.newRequestQueue(activity);
        session = new SessionMeneger(activity, "user");
        deviceId = new FunctionApp().DeviceID(activity);
        companyId = session.getCompanyID();
        // The branch id sent to the server is the session's user id.
        branchId = session.getUserID();

        txtName = rootView.findViewById(R.id.txt_name);
        txtEmail = rootView.findViewById(R.id.txt_email);
        txtPhone = rootView.findViewById(R.id.txt_phone);
        txtStatus = rootView.findViewById(R.id.txt_status);
        txtExpire = rootView.findViewById(R.id.txt_expire);
        txtVersion = rootView.findViewById(R.id.txt_version);
        txtVehicleNo = rootView.findViewById(R.id.txt_vehicleno);
        btnLogout = rootView.findViewById(R.id.btn_logout);
        switchCheckOut = rootView.findViewById(R.id.swc_checkOut);
        final Spinner spinner = rootView.findViewById(R.id.spinner);


        btnLogout.setOnClickListener(this);
        switchCheckOut.setOnClickListener(this);



        // The profile request is queued before the spinner is set up, and its reply arrives later
        // through the Volley queue.
        user();

        // Array of choices
        String languages[] ;
        final int flags[] ;

        locale = new LocaleLanguage(context).getStr_Locale();
        // The current language is put first, so the spinner's initial selection at position 0
        // matches locale and does not trigger a language change.
        if (locale.equals("in")) {
             languages = new String[]{activity.getString(R.string.indonesian),activity.getString(R.string.english)};
             flags = new int[]{R.drawable.ic_indonesia, R.drawable.ic_usa};
        }else{
             languages = new String[]{activity.getString(R.string.english),activity.getString(R.string.indonesian)};
             flags = new int[]{R.drawable.ic_usa, R.drawable.ic_indonesia};
        }

// Application of the Array to the Spinner
        CustomAdapter customAdapter = new CustomAdapter(activity, languages, flags);
        spinner.setAdapter(customAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The label is normalised and then mapped to a code: a label equal to "English" or
                // "Inggris" gives "US", and any other gives "in". With locale "in", picking
                // "English" gives "US", which differs, so setLanguage runs.
                String language = languages[position];
                if (language.equals("English")) language = "Inggris";
                else if (language.equals("Indonesian")) language = "Indonesia";

                String locale = language.equals("Inggris")?"US":"in";

                // Profile.this.locale is the field read at creation, shadowed here by the local
                // code.
                if (!Profile.this.locale.equals(locale))
                setLanguage(locale);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtVersion.setText(new FunctionApp().getVersionName(activity));

        // The session's stored auto check-out value is only logged here.
        String aoutoCheckOut = new SessionMeneger(activity, "user").getAoutoCheckOut();
        new FunctionApp().addLogD(tag, "kode auto checkout " + aoutoCheckOut);

        new FunctionApp().GoogleAnalityct(activity, tag);
        return rootView;
    }
}
