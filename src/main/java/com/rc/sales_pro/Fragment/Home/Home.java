/*
 * Builds the home screen. On creation it reads user and device identifiers from the session and
 * FunctionApp and posts them to get_transaction_today, then fills a list of today's transactions
 * from the reply. The same reply drives an update prompt, the date and time header, a no-data
 * panel, and an expiry check that can replace the activity with Voucher. After that reply is
 * parsed, a second request to get_checkIn looks for an open check-in; if one exists, it is stored
 * and this fragment is replaced with Transaction. The Volley callbacks and getParams read the
 * fragment's fields, so onCreateView must set them before getTransactionToday runs.
 */
package com.rc.sales_pro.Fragment.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rc.sales_pro.DB.ModelTransaction;
import com.rc.sales_pro.Fragment.Maps;
import com.rc.sales_pro.Fragment.Transaction;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Notes;
import com.rc.sales_pro.R;
import com.rc.sales_pro.Reimburse.Reimburse;
import com.rc.sales_pro.Schedule.Schedule;
import com.rc.sales_pro.SessionMeneger;
import com.rc.sales_pro.SessionTransaction;
import com.rc.sales_pro.Voucher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements View.OnClickListener {

    /**
     * Created only in setDataTransaction after a successful reply; the item click listener reads
     * it, and the list has no rows to tap before then.
     */
    HomeAdapter adapter;
    ListView listView;
    Button checkInButton,reimburseButton,scheduleButton;
    TextView checkinTimeView, checkinDateView, expireView;

    String
            tag,
            baseUrl,
            deviceId,
            companyId,
            branchId,
            imei, expireAccount,
            versionName,firebaseToken
            ;
    /**
     * Codes that FunctionApp.intentResult receives with the Reimburse and Schedule launches, to
     * tell their results apart.
     */
    int  versionCode,reimburseRequestCode = 119, scheduleRequestCode = 120;

    View rootView;
    Context context;
    Activity activity;

    RequestQueue requestQueue;
    SessionMeneger session;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home, container, false);
        activity = getActivity();
        context = getContext();
        tag = new FunctionApp().getTAG(activity);

        baseUrl = activity.getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);

        session = new SessionMeneger(activity,"user");


        deviceId = new FunctionApp().DeviceID(activity);
        imei = new FunctionApp().imei(activity);
        // A null or empty IMEI is sent as "0", so the Imei parameter always has a value.
        if(imei == null || imei.length() == 0){
            imei = "0";
        }

        companyId = session.getCompanyID();
        // The session's user ID is stored as branchId and sent as BranchID in both requests.
        branchId = session.getUserID();
        expireAccount = session.getExpireAccount();
        firebaseToken = session.getFirebaseToken();



        final FragmentManager fm = getFragmentManager();
        checkinTimeView = (TextView) rootView.findViewById(R.id.txt_checkin_time);
        checkinDateView = (TextView) rootView.findViewById(R.id.txt_checkin_date);
        expireView = (TextView) rootView.findViewById(R.id.txt_expire);

        checkInButton = (Button) rootView.findViewById(R.id.btn_checkIn);
        reimburseButton = (Button) rootView.findViewById(R.id.btn_reimburse);
        scheduleButton = (Button) rootView.findViewById(R.id.btn_schedule);

        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setTextFilterEnabled(true);
        // Only queues the request; its callbacks run after onCreateView returns, by which time the
        // click listeners below are set.
        getTransactionToday();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The id of the tapped view chooses the action: txt_notes opens Notes, and any
                // other id opens Maps for that transaction.
                final long getID =  view.getId();
                // Taps on rows for which adapter.cekHeader returns true are ignored.
                Boolean check = adapter.cekHeader(position);
                if (!check) {

                    if(getID == R.id.txt_notes){
                        Intent i = new Intent(activity, Notes.class);
                        Bundle b = new Bundle();
                        b.putBoolean("status", true);
                        b.putString("from", "home");
                        b.putString("notes", adapter.getNotes(position));
                        b.putString("meet_with", adapter.getMeetWith(position));
                        b.putString("transactionID", adapter.getTransactionID(position));

                        i.putExtras(b);
                        // The hosting activity is finished before Notes starts, so going back from
                        // Notes does not return to it.
                        activity.finish();
                        startActivity(i);
                        FunctionApp funcApp = new FunctionApp();
                        funcApp.anim_enter(activity);

                    }else {

                        Bundle bundle = new Bundle();
                        bundle.putString("transactionID",adapter.getTransactionID(position));
                        bundle.putInt("index",adapter.getIndex(position));
                        bundle.putString("status",adapter.getStatus(position));


                        Fragment mapsFragment = new Maps();
                        mapsFragment.setArguments(bundle);
                        // Replaces the content of R.id.fragment with Maps, carrying this row's ID,
                        // index and status; the change is not added to the back stack.
                        fm.beginTransaction().replace(R.id.fragment, mapsFragment).commit();
                    }
                }

            }
        });

        // A stored expiry equal to the text "null" leaves the label unchanged; otherwise a
        // trailing space is added to the date before conversionDate formats it.
        if(!expireAccount.equals("null")) {
            String transLogin;
            transLogin = getString(R.string.expire) + " " + new FunctionApp().conversionDate(expireAccount+" ",activity);
            expireView.setText(transLogin);
        }
        checkInButton.setOnClickListener(this);
        reimburseButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);

        FunctionApp func = new FunctionApp();
        func.GoogleAnalityct(activity,tag);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by reference with the buttons found in onCreateView.
        if (v == checkInButton) {

            checkIn();

        }else if(v == reimburseButton) {
            Bundle b = new FunctionApp().bundleNull();
            new FunctionApp().intentResult(activity, Reimburse.class, b, reimburseRequestCode);

        }else if(v == scheduleButton){
            Bundle b = new FunctionApp().bundleNull();
            new FunctionApp().intentResult(activity, Schedule.class, b, scheduleRequestCode);

        }
    }

    /**
     * Reads StatusAccount, ExpireAccount, Expire and Selisih from the get_transaction_today reply;
     * a missing key throws JSONException, which is only printed, so no redirect or warning
     * happens. If Expire is true, FunctionApp.intentFinish opens Voucher. Otherwise, when
     * session.getExpire() is true, session.InActive() is called whether or not a warning follows.
     */
    private void checkExpire(JSONObject jsonObject){
        try {
            String statusAccount = jsonObject.getString("StatusAccount");
            String expireDate = jsonObject.getString("ExpireAccount");
            Boolean checkExpire = jsonObject.getBoolean("Expire");
            int selisih = jsonObject.getInt("Selisih");
            if(checkExpire){
                new FunctionApp().intentFinish(activity, Voucher.class);

            }else {
                if(session.getExpire()){
                    session.InActive();
                    // Warns only when Selisih is 5 or less. For example, Selisih 3 on a non-trial
                    // account shows the yourApplication and willBe text with the converted date
                    // and "(3 days )", while Selisih 6 shows nothing.
                    if (selisih <= 5) {
                        String Date = new FunctionApp().conversionDate(expireDate+" ",activity);
                        if (!statusAccount.equals("trial")) {
                            new FunctionApp().alertError(activity, activity.getString(R.string.yourApplication) + " " + activity.getString(R.string.willBe) + " "+Date+" ("
                                    + selisih + " " + activity.getString(R.string.days) + " )");
                        } else {
                            // Trial accounts get the yourApplicationTrial text; otherwise the
                            // message matches the branch above except for the space before the
                            // closing bracket.
                            new FunctionApp().alertError(activity, activity.getString(R.string.yourApplicationTrial) + " " + activity.getString(R.string.willBe) + " "+Date+" ("
                                    + selisih + " " + activity.getString(R.string.days) + ")");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * Opens Maps with no arguments, unlike a tap on a list row, which passes transactionID, index
     * and status.
     */
    private void checkIn() {
        Fragment mapsFragment = new Maps();
        getFragmentManager().beginTransaction().replace(R.id.fragment,mapsFragment).commit();
    }

    /**
     * Tries two calendar content URIs in turn and returns the base of the first one whose
     * managedQuery returns a cursor, or null if neither does. An exception from either query is
     * ignored and treated as no cursor.
     */
    private String getCalendarUriBase(Activity act) {

        String calendarUriBase = null;
        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;
        try {
            managedCursor = act.managedQuery(calendars, null, null, null, null);
        } catch (Exception e) {
        }
        if (managedCursor != null) {
            calendarUriBase = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = act.managedQuery(calendars, null, null, null, null);
            } catch (Exception e) {
            }
            if (managedCursor != null) {
                calendarUriBase = "content://com.android.calendar/";
            }
        }
        return calendarUriBase;
    }

    /**
     * Sends company, device, version and token data to get_transaction_today and updates the
     * screen from the reply. The content layout is disabled until a reply or error arrives.
     */
    private void getTransactionToday(){

        firebaseToken = session.getFirebaseToken();
        // With no stored token, a new one is fetched asynchronously. The request below does not
        // wait for it, so the first call may still send an empty token.
        if(firebaseToken == null || firebaseToken.length() < 1){
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(tag, "getInstanceId failed", task.getException());
                                return;
                            }


                            String newToken = task.getResult().getToken();

                            String msg = "berhasil mendapatkan token baru "+newToken;
                            Log.d(tag, msg);
                            firebaseToken = newToken;
                            session.updateFirebaseToken(newToken);

                        }
                    });
        }

        // getParams reads this field only when Volley builds the request body, so a token that the
        // listener above stores before then is sent instead of this value.
        firebaseToken = new FunctionApp().checkNull(session.getFirebaseToken());
        String url = baseUrl + "android_sales_pro/get_transaction_today";
        final LinearLayout linearLayout =  (LinearLayout) rootView.findViewById(R.id.ll_content);
        final LinearLayout visibleView =  (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        // Both the success and the error listener re-enable the layout. In the success path,
        // setEnable sits after the catch, so a JSONException still re-enables it.
        new FunctionApp().setDisabled(true, linearLayout,rootView);
        // Must run before the request is queued, because getParams reads versionName and
        // versionCode.
        getVersionInfo();
        StringRequest sendLogin = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String ResponLogin) {
                        new FunctionApp().addLogD(tag,"Respon Transaction Today : " + ResponLogin);
                        try {

                            String message = "";
                            JSONObject jsonRootObject = new JSONObject(ResponLogin);
                            Boolean status = jsonRootObject.getBoolean("status");
                            int res_code = jsonRootObject.getInt("res_code");
                            message = jsonRootObject.getString("message");


                            // Version arrives as a JSON object encoded inside a string, so it is
                            // parsed a second time; a res_code of 0 inside it opens the update
                            // dialog.
                            JSONObject version = new JSONObject(jsonRootObject.getString("Version"));
                            if (version.getInt("res_code") == 0) {
                                new FunctionApp().alertUpdate(activity, version);

                            }
                            new FunctionApp().addLogD(tag, "Array Version : " + version);
                            // When status is true, the list is filled and the no-data panel
                            // hidden. Otherwise, res_code 2 shows the no-data panel with the
                            // server date, res_code 3 changes nothing on screen, and any other
                            // code shows the server message with the device's current time. For
                            // example, status false with res_code 5 gives an error dialog.
                            if (status) {
                                String date = jsonRootObject.getString("date");


                                JSONArray jsonArray = jsonRootObject.getJSONArray("data");

                                goneContent(visibleView);
                                setDataTransaction(jsonArray);
                                setDate(date);

                            } else {
                                if (res_code != 3) {
                                    if (res_code == 2) {
                                        String date = jsonRootObject.getString("date");

                                        visibleContent(visibleView);
                                        setDate(date);

                                    } else {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String currentDateandTime = sdf.format(new Date());

                                        setDate(currentDateandTime);
                                        new FunctionApp().alertError(activity, message);
                                    }

                                }

                            }
                            // Runs for every reply that parses, whatever its status; a
                            // JSONException earlier in the block skips both the expiry check and
                            // the get_checkIn request.
                            checkExpire(jsonRootObject);
                            get_checkIn();



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FunctionApp().setEnable(true, linearLayout,rootView);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                new FunctionApp().setEnable(true, linearLayout,rootView);

                // On a network error the header shows the device clock, formatted in the pattern
                // that setDate parses.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                setDate(currentDateandTime);



                Log.e(tag,"Error.Response " + error);


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("VersionName", versionName);
                params.put("VersionCode", String.valueOf(versionCode));
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("Imei", imei);
                params.put("FirebaseToken", firebaseToken);
                params.put("BranchID", branchId);

                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };

        requestQueue.add(sendLogin);

    }

    /**
     * Falls back to "0" and 0 when the package lookup throws NameNotFoundException.
     */
    private void getVersionInfo() {
        versionName = "0";
        versionCode = 0;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks the server for an open check-in for this company, device and branch, and acts only when
     * status is true. ID and checkIn come from the first element of data; an empty data array
     * throws JSONException, which is printed and ignored.
     */
    private void get_checkIn() {

        String url = baseUrl + "android_sales_pro/get_checkIn";
        StringRequest sendRegister = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String ResponLogin) {
                        new FunctionApp().addLogD(tag,"Respon Transaction Today get Check in: " + ResponLogin);
                        try {
                            JSONObject jsonRootObject = new JSONObject(ResponLogin);
                            Boolean status = jsonRootObject.getBoolean("status");
                            // The res_code and message values are read and discarded, so a reply
                            // missing either key is handled like a parse error.
                            jsonRootObject.getInt("res_code");
                            jsonRootObject.getString("message");
                            if (status) {
                                JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                                JSONObject jo = jsonArray.getJSONObject(0);

                                String ID = jo.getString("ID");
                                String CheckIn = jo.getString("checkIn");

                                // Stores the open check-in locally before switching to the
                                // Transaction screen. A Home already left (another tab, or its
                                // activity finished for Voucher) only stores it.
                                new SessionTransaction(context).checkIn(ID,"customer",CheckIn);
                                if (!isAdded()) return;
                                Fragment transactionFragment = new Transaction();
                                // commitAllowingStateLoss lets the replacement go through even
                                // after the activity has saved its state, which a plain commit
                                // would reject.
                                getFragmentManager().beginTransaction().replace(R.id.fragment,transactionFragment).commitAllowingStateLoss();
                                FunctionApp funcApp = new FunctionApp();
                                funcApp.anim_enter(activity);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

                Log.e(tag,"Error.Response " + error);


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);

                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };

        requestQueue.add(sendRegister);

    }

    private void goneContent(View v){
        v.setVisibility(View.GONE);
    }
    private void visibleContent(View v){
        v.setVisibility(View.VISIBLE);
    }


    /**
     * Rebuilds local storage and the list from the data array. The ModelTransaction table is
     * cleared once, then each element is passed to checkTableTransaction and turned into an
     * EntryItem built from index, ID, customer, status, remarkSales and MeetWith. A missing key
     * throws JSONException before the adapter is set, so the list keeps its old content while the
     * table has already been cleared and partly refilled. An empty array clears the table and
     * shows an empty list.
     */
    private void setDataTransaction(JSONArray jsonArray){
        try {
            String transactionID, customerName,notes, status,meet_with;
            int index;


            JSONObject jo;
            ArrayList<HomePojo.Item> items = new ArrayList<HomePojo.Item>();
            ModelTransaction db = new ModelTransaction(activity);
            db.clearData();
            for(int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);
                index = jo.getInt("index");
                transactionID = jo.getString("ID");
                customerName = jo.getString("customer");
                status = jo.getString("status");
                notes = jo.getString("remarkSales");
                meet_with = jo.getString("MeetWith");
                // A new ModelTransaction is made for each element, separate from db, which is used
                // only for clearData.
                ModelTransaction modelTransaction = new ModelTransaction(context);
                modelTransaction.checkTableTransaction(jo);

                items.add(new HomePojo.EntryItem(index, transactionID, customerName, status,notes,meet_with));



            }
            adapter = new HomeAdapter(activity, items);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss. The parsed date is formatted back into that pattern before
     * conversionDate, and the time view gets hours and minutes only, so a value at 14:05:30 shows
     * 14:05. Text that fails to parse leaves both views unchanged.
     */
    private void setDate(String getDate){
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date date = formatDate.parse(getDate);
            checkinDateView.setText(new FunctionApp().conversionDate(formatDate.format(date),activity));
            checkinTimeView.setText(timeFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
