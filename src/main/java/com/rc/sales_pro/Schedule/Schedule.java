/*
 * Shows today's scheduled visits from the server as an expandable list grouped by a date header,
 * and opens ScheduleAdd to create new ones. loadData posts the company, device and user ids with
 * today's date. Its response handler passes the data array to setData, which rebuilds the group
 * map and group list through addList and then installs a new adapter. The same reload runs at
 * creation, from the sync menu item, and after ScheduleAdd returns extras holding status true. The
 * Volley queue is built in onCreate before the first loadData call and is stopped in onDestroy.
 */
package com.rc.sales_pro.Schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rc.sales_pro.Fragment.History.ChildItemsInfo;
import com.rc.sales_pro.Fragment.History.GroupItemsInfo;
import com.rc.sales_pro.Fragment.History.MyExpandableListAdapter;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends AppCompatActivity implements View.OnClickListener {

    Activity activity = this;

    FloatingActionButton addButton;

    /**
     * Request code passed to ScheduleAdd through FunctionApp.intentResult; onActivityResult only
     * considers results that come back with this code.
     */
    int ADD_REQUEST_CODE     = 119;

    private ExpandableListView simpleExpandableListView;
    private MyExpandableListAdapter myExpandableListAdapter;

    RequestQueue requestQueue;
    View rootView;

    String tag, baseUrl, companyId, userId, deviceId;
    JSONArray dataArray;
    JSONObject responseObject;

    /**
     * Maps each group header text to its group, so records sharing a header land in one group;
     * iteration follows the order in which headers first appeared.
     */
    private LinkedHashMap<String, GroupItemsInfo> dataList  = new LinkedHashMap<>();
    /**
     * Holds the same groups as dataList, in display order; the adapter and the child-click handler
     * index into this list by group position, so both collections must be replaced together, as
     * setData does.
     */
    private ArrayList<GroupItemsInfo> deptList              = new ArrayList<>();

    /**
     * Finds the group for headerList by exact string, creating it and registering it in both
     * dataList and deptList the first time that header appears, then appends a child built from
     * the record with type 2. Returns the group's position in deptList: for headers A, B, A in
     * that order, the calls return 0, 1, 0. Headers that differ in any character, even spacing,
     * form separate groups.
     */
    private int addList(String headerList, String ID, String name, String duration, String checkIn, String checkOut, String address, String checkInAddress, String checkOutAddress, String imageUrl, String notes, JSONArray attachment, JSONArray template, String TemplateName, LatLng location) {
        GroupItemsInfo headerInfo = dataList.get (headerList);

        if (headerInfo == null) {
            headerInfo = new GroupItemsInfo();

            headerInfo.setName(headerList);
            dataList.put(headerList, headerInfo);
            deptList.add (headerInfo);
        }

        ArrayList<ChildItemsInfo> childList = headerInfo.getList ();
        int listSize    = childList.size ();
        ChildItemsInfo detailInfo = new ChildItemsInfo();

        detailInfo.setID(ID);
        detailInfo.setName(name);
        detailInfo.setDuration(duration);
        detailInfo.setCheckIn(checkIn);
        detailInfo.setCheckOut(checkOut);
        detailInfo.setAddress(address);
        detailInfo.setCheckInAddress(checkInAddress);
        detailInfo.setCheckOutAddress(checkOutAddress);
        detailInfo.setImage(imageUrl);
        detailInfo.setNotes(notes);
        detailInfo.setAttachment(attachment);
        detailInfo.setTemplate(template);
        detailInfo.setTemplateName(TemplateName);
        detailInfo.setType(2);

        childList.add (detailInfo);
        headerInfo.setList (childList);

        return deptList.indexOf (headerInfo);
    }

    /**
     * Wraps the base context with the saved app locale before any resources are read, so getString
     * in onCreate and afterwards returns text in the chosen language.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, new LocaleLanguage(newBase).getLocale()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result whose extras hold status true triggers a reload; any other result leaves
        // the current list as it is.
        if (requestCode == ADD_REQUEST_CODE || requestCode == ADD_REQUEST_CODE){
            if (data.getExtras().getBoolean("status")){
                loadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is routed through FunctionApp.cancelIntent with the launching intent
        // instead of the default behaviour.
        new FunctionApp().cancelIntent(getIntent(), activity);
    }

    @Override
    public void onClick(View view) {
        if (view == addButton){
            // Starts ScheduleAdd for a result, passing the bundle from bundleNull; its answer
            // arrives in onActivityResult under ADD_REQUEST_CODE.
            new FunctionApp().intentResult(activity, ScheduleAdd.class, new FunctionApp().bundleNull(), ADD_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.Schedule));
        baseUrl                     = getString(R.string.base_url);
        requestQueue                = Volley.newRequestQueue(activity);
        rootView                    = getWindow().getDecorView().getRootView();
        tag                         = Schedule.class.getSimpleName();
        // The company id, user id and device id read here are put into every history request that
        // loadData builds.
        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        companyId                   = sessionMeneger.getCompanyID();
        String activation           = sessionMeneger.getActivation();
        String companyName          = sessionMeneger.getCompanyName();
        userId                      = sessionMeneger.getUserID();
        deviceId                    = new FunctionApp().DeviceID(activity);

        addButton                   = (FloatingActionButton) rootView.findViewById(R.id.btn_add);
        simpleExpandableListView    = (ExpandableListView) rootView.findViewById(R.id.simpleExpandableListView);

        // The first load is queued before the listeners are set; Volley delivers the response on
        // the main thread, so it cannot arrive until onCreate has returned.
        loadData();

        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                GroupItemsInfo group                 = deptList.get(groupPosition);
                ArrayList<ChildItemsInfo> children   = group.getList();
                ChildItemsInfo child                 = children.get(childPosition);

                // Returning false reports the child click as not handled by this listener, so the
                // list view's default handling still applies.
                return false;
            }
        });

        addButton.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity, tag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_syncron, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further queued requests are sent once the activity
        // is being destroyed.
        requestQueue.stop();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                new FunctionApp().cancelIntent(getIntent(), activity);
                return true;
            // The sync menu item re-runs the same request as the initial load.
            case R.id.syncron:
                loadData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadData() {
        String url              = baseUrl+"android_sales_pro/history";
        final LinearLayout noDataView = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
        final LinearLayout ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);

        // Disables the content area while the request is in flight; the success listener and the
        // error listener both re-enable it.
        new FunctionApp().setDisabled(true, ll_content, rootView);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        new FunctionApp().addLogD(tag, "Respon History : "+ServerResponse);

                        try {
                            //REFRESH EXPANDABLE LIST WHEN DATA BEEN CHANGE
                            if (myExpandableListAdapter != null){
                                // The previous adapter is told to remove its contents before the
                                // reply is parsed, even when the reply later turns out to carry
                                // status false.
                                myExpandableListAdapter.remove();
                            }
                            dataArray = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject object       = new JSONObject(ServerResponse);

                            // getBoolean, getInt and getString throw when status, res_code or
                            // message is missing, which jumps to the catch without calling
                            // setData.
                            Boolean status          = object.getBoolean("status");
                            int res_code            = object.getInt("res_code");
                            String message          = object.getString("message");

                            if(status){
                                JSONArray dataArray = object.getJSONArray("data");
                                responseObject      = object;

                                setData(dataArray);

                            }else{
                                // A false status with res_code 3 shows the date alert; any other
                                // failure code shows nothing.
                                if(res_code == 3){
                                    new FunctionApp().alertInformation(activity, activity.getString(R.string.alertDate));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //GONE LOADING
                        new FunctionApp().setEnable(true, ll_content, rootView);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and HTTP errors only re-enable the content and log; the list
                        // keeps whatever the earlier handling left on screen.
                        new FunctionApp().setEnable(true, ll_content, rootView);
                        Log.e(tag, "Error.Response " + volleyError);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", userId);
                // Volley calls getParams when it builds the body, so "today" is taken at send
                // time. Locale.US keeps the digits ASCII under any app locale, and both bounds
                // receive the same yyyy-MM-dd value, which limits the range to a single day.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                params.put("start_date", today);
                params.put("end_date", today);
                params.put("p1", "schedule");

                //SHOWING DATA
                new FunctionApp().addLogD(tag, "Data yang akan dikirim "+params);
                return params;
            }

        };

        // Only queues the request; the listeners run later on the main thread.
        requestQueue.add(stringRequest);
    }

    /**
     * Replaces the grouping state with fresh collections so a reload never appends to old groups.
     * Any missing key aborts the whole build. A lat or lng that is missing, empty or not numeric
     * reads as NaN, so that record is still listed.
     */
    private void setData(JSONArray data) {
        try {
            dataList    = new LinkedHashMap<>();
            deptList    = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);

                String ID                   = object.getString("ID");
                String customer             = object.getString("customer");
                String duration             = object.getString("duration");
                String checkIn              = object.getString("checkIn");
                String checkOut             = object.getString("checkOut");
                String date                 = object.getString("date");
                String address              = object.getString("Address");
                String checkInAddress       = object.getString("CheckInAddress");
                String checkOutAddress      = object.getString("CheckOutAddress");
                String imageUrl             = object.getString("ImgSales");
                String notes                = object.getString("Notes");
                String templateName         = object.getString("TemplateName");
                String time_visit           = object.getString("TimeVisit");
                JSONArray templat           = object.getJSONArray("TemplateValue");
                JSONArray attachment        = object.getJSONArray("Attachment");
                LatLng location             = new LatLng(object.optDouble("lat"), object.optDouble("lng"));
                // The group header is the localized date label followed by conversionDate's text
                // for this record's date, so records whose dates convert to the same text share
                // one group.
                String dayOnly              = new FunctionApp().conversionDate(date, activity);

                // TimeVisit, rather than the duration key read above, is what the child receives
                // as its duration.
                addList( activity.getString(R.string.date)+" "+dayOnly, ID, customer, time_visit, checkIn, checkOut, address, checkInAddress, checkOutAddress, imageUrl, notes, attachment, templat, templateName, location);
            }
            // The adapter is only built after every record has parsed; a JSONException partway
            // through the loop skips this, leaving the previous adapter on the view.
            myExpandableListAdapter = new MyExpandableListAdapter(activity, deptList);

            // setting list adapter to expandable list view
            simpleExpandableListView.setAdapter (myExpandableListAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
