/*
 * Lets the user pick a date and build a list of customers to visit on it, then submits that list
 * to the server as one schedule. Tapping the customer field opens a dialog that list_customer
 * fills through getCustomer. A tap on a row stores the vendor id, name and address, then check_add
 * appends an entry to scheduledAdapter and clears those inputs. check_save shows the save button
 * only while that adapter has entries, and check_process_save posts the adapter's serialized
 * schedule with the chosen date, handing control back through FunctionApp.successIntent on
 * success. The chosen date lives in static fields that onCreate resets to today, and both requests
 * go through one Volley queue that is stopped in onDestroy.
 */
package com.rc.sales_pro.Schedule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rc.sales_pro.Fragment.AddCheckIn.CustomerAdapter;
import com.rc.sales_pro.Fragment.AddCheckIn.CustomerPojo;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAdd extends AppCompatActivity implements View.OnClickListener {

    Activity activity = this;

    String tag, baseUrl, companyId, userId, deviceId;
    RequestQueue requestQueue;
    View rootView;

    TextView startDateText, customerNameText, timeText, addressText;
    Button addButton, checkInHereButton, saveButton;

    ListView scheduledListView, customerListView;
    CustomerAdapter scheduledAdapter, customerAdapter;
    /**
     * Vendor id of the customer picked in the dialog. Empty means nothing is picked, which
     * check_add rejects; it is set back to empty after every successful add.
     */
    String selectedVendorId = "";

    int dialogYear, dialogMonth, dialogDay;
    /**
     * Static, so these values outlive this instance and are shared by every ScheduleAdd; onCreate
     * overwrites them with today's date each time the screen opens. Months are zero-based, as
     * Calendar and DatePicker report them.
     */
    static int   startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * Selector values for showDateDialog; onClick only ever passes START_DATE_DIALOG.
     */
    static int END_DATE_DIALOG = 2;
    static int START_DATE_DIALOG = 1;
    DatePickerDialog datePickerDialog;

    AlertDialog customerDialog;
    View customerDialogView;
    EditText searchEditText;

    /**
     * Appends the currently picked customer as one schedule entry, or alerts when none is picked.
     * The entry takes its id from selectedVendorId and its name, address and time from the
     * screen's text views, with the type schedule and an empty last field. check_save runs on both
     * branches, so the save button always matches the list size afterwards.
     */
    private void check_add(){
        if(selectedVendorId.isEmpty()) {
            new FunctionApp().alertInformation(activity, activity.getString(R.string.selectCustomer));
        } else{
            String address              = addressText.getText().toString();
            String customerName         = customerNameText.getText().toString();
            String time                 = timeText.getText().toString();

            ArrayList<CustomerPojo.Item> items     = new ArrayList<>();
            items.add(new CustomerPojo.EntryItem(selectedVendorId, customerName, address, time, "schedule", ""));

            scheduledAdapter.AddItem(items);
            scheduledListView.setAdapter(scheduledAdapter);

            //CLEAR DATA
            selectedVendorId    = "";
            // Clearing the text fields together with the id forces a fresh pick from the dialog
            // before the next add.
            addressText.setText("");
            customerNameText.setText("");
            timeText.setText("");
        }

        check_save();
    }

    /**
     * Posts the whole scheduled list to SaveSchedule, or alerts when the list is empty. The
     * schedule string is taken from the adapter when save is tapped, while the date is read from
     * startDateText later, when Volley builds the request body. Status true leaves through
     * successIntent; any other status shows the server's message, which is replaced by the
     * localized date message when res_code is 11.
     */
    private void check_process_save(){
        if(scheduledAdapter.getCount() <= 0) {
            new FunctionApp().alertInformation(activity, activity.getString(R.string.selectCustomer));
        } else {
            final String url          = baseUrl+"android_sales_pro/SaveSchedule";
            final String data         = scheduledAdapter.getSchedule();
            final LinearLayout ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);

            // The content stays disabled until a response or an error arrives; every listener path
            // re-enables it.
            new FunctionApp().setDisabled(true, ll_content, rootView);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String ServerResponse) {
                            new FunctionApp().addLogD(tag, "Respon Transaction : "+ServerResponse);
                            try {
                                // A malformed reply, or one missing status, res_code or message,
                                // raises JSONException, which is shown to the user as an error
                                // alert carrying the parser's message.
                                JSONObject object           = new JSONObject(ServerResponse);

                                Boolean status              = object.getBoolean("status");
                                int res_code                = object.getInt("res_code");
                                String message              = object.getString("message");

                                if (status){
                                    new FunctionApp().successIntent(getIntent(), activity);
                                }else{
                                    if(res_code == 11){
                                        message = activity.getString(R.string.dateValidate);
                                    }
                                    new FunctionApp().alertError(activity, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new FunctionApp().alertError(activity, e.getMessage());
                            }

                            new FunctionApp().setEnable(true, ll_content, rootView);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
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
                    params.put("Data", data);
                    params.put("Date", startDateText.getText().toString());
                    // The endpoint url itself is also sent in the body, next to the schedule data
                    // and the date.
                    params.put("url", url);

                    //SHOWING DATA
                    new FunctionApp().addLogD(tag, "Data yang akan dikirim "+params);
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Shows the save button only while the scheduled list has at least one entry. With zero
     * entries it uses GONE, so the button takes no space. Called at startup and after each add
     * attempt.
     */
    private void check_save(){
        if(scheduledAdapter.getCount() > 0){
            saveButton.setVisibility(View.VISIBLE);
        }else{
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads every customer (page all) into the picker dialog view passed in. The no-data panel,
     * progress bar and content are looked up inside that dialog view, not the activity. On status
     * true each record needs VendorID, Name, Address, Lat, Lng and Radius; one missing key aborts
     * the loop and shows an error before any adapter is set. res_code 2 shows the no-data panel,
     * and any other failure shows the server message.
     */
    private void getCustomer(final View dialog) {
        final List<CustomerPojo> item = new ArrayList<>();
        String url              = baseUrl+"android_sales_pro/customer";
        final LinearLayout noDataView       = (LinearLayout) dialog.findViewById(R.id.ll_no_data);
        final LinearLayout ll_progressbar   = (LinearLayout) dialog.findViewById(R.id.ll_progresbar);
        final LinearLayout ll_content       = (LinearLayout) dialog.findViewById(R.id.ll_content);

        ll_progressbar.setVisibility(View.VISIBLE);
        // The dialog's content is disabled while the request runs; both listeners re-enable it.
        new FunctionApp().setDisabled(true, ll_content, dialog);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        new FunctionApp().addLogD(tag, "Respon get Customer : "+ServerResponse);
                        try {
                            JSONObject object       = new JSONObject(ServerResponse);

                            Boolean status          = object.getBoolean("status");
                            int res_code            = object.getInt("res_code");
                            String message          = object.getString("message");

                            if(status){
                                // A successful reply hides the no-data panel and shows the list
                                // before any rows are parsed.
                                goneContent(noDataView, customerListView);
                                ArrayList<CustomerPojo.Item> items     = new ArrayList<>();

                                JSONArray dataArray     = object.getJSONArray("data");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    object = dataArray.getJSONObject(i);

                                    String ID           = object.getString("VendorID");
                                    String Name         = object.getString("Name");
                                    String Address      = object.getString("Address");
                                    String Lat          = object.getString("Lat");
                                    String Lng          = object.getString("Lng");
                                    String Radius       = object.getString("Radius");

                                    // Lat, Lng and Radius are passed on as the raw strings from
                                    // the reply.
                                    items.add(new CustomerPojo.EntryItem(ID, Name, Address, Lat, Lng, Radius));
                                }

                                //SHOW DATA
                                customerAdapter = new CustomerAdapter(activity, items);
                                // A new adapter replaces any earlier one, so the search filter and
                                // row taps act on the freshly loaded list.
                                customerListView.setAdapter(customerAdapter);
                            }else{
                                // res_code 2 is treated as an empty result: the no-data panel
                                // shows and the list is hidden, with no alert.
                                if(res_code == 2){
                                    visibleContent(noDataView, customerListView);
                                }else{
                                    new FunctionApp().alertError(activity, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new FunctionApp().alertError(activity, e.getMessage());
                        }

                        //GONE LOADING
                        new FunctionApp().setEnable(true, ll_content, dialog);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        new FunctionApp().setEnable(true, ll_content, dialog);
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
                params.put("page", "all");

                //SHOWING DATA
                new FunctionApp().addLogD(tag, "Data yang akan dikirim ke "+url+" "+params);
                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Shows mainContent and hides noDataView; visibleContent does the reverse.
     */
    private void goneContent(View noDataView, View mainContent){
        noDataView.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and shows a fresh customer picker dialog on each call. It rebinds searchEditText,
     * customerListView and checkInHereButton to the new dialog's views and starts getCustomer for
     * it. Typing filters customerAdapter, and tapping a row copies that row's vendor id, name and
     * address into the screen and cancels the dialog. The check-in button stays hidden in this
     * picker.
     */
    private void list_customer(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        customerDialogView          = View.inflate(activity, R.layout.customer,null);
        final TextView title        = customerDialogView.findViewById(R.id.txt_title);
        searchEditText              = (EditText) customerDialogView.findViewById(R.id.edt_search);
        customerListView            = (ListView) customerDialogView.findViewById(R.id.listview);
        checkInHereButton           = (Button) customerDialogView.findViewById(R.id.btn_checkInHere);

        checkInHereButton.setVisibility(View.GONE);
        title.setText(activity.getString(R.string.ListCustomer));
        getCustomer(customerDialogView);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                // customerAdapter stays null until the first customer response has been handled,
                // so typing before then does nothing.
                if(customerAdapter != null) {
                    customerAdapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(customerAdapter != null){
                    //TAKE ID CUSTOMER
                    selectedVendorId         = customerAdapter.getVendorID(i);

                    //GET NAME & ADDRESS
                    String customerName      = customerAdapter.getName(i);
                    String address           = customerAdapter.getAddress(i);
                    //SET DATA
                    customerNameText.setText(customerName);
                    addressText.setText(address);

                    // Cancelling only closes the dialog; the new selection stays in
                    // selectedVendorId until check_add uses it.
                    customerDialog.cancel();
                }
            }
        });

        //ACTION
        checkInHereButton.setOnClickListener(this);

        builder.setCancelable(true);
        builder.setView(customerDialogView);
        customerDialog = builder.create();
        customerDialog.show();
    }

    /**
     * Opens a date picker seeded from the stored start or end date for dialogType, and on confirm
     * writes the picked date back to those same fields. Only the start type also updates
     * startDateText. The picker reports months zero-based, so populateSetDate receives month plus
     * one: picking the sixth month gives 5 from the picker and 6 for formatting.
     */
    private void showDateDialog (final int dialogType){
        if (dialogType == START_DATE_DIALOG){
            dialogYear   = startYear;
            dialogMonth  = startMonth;
            dialogDay    = startDay;
        }if (dialogType == END_DATE_DIALOG){
            dialogYear   = endYear;
            dialogMonth  = endMonth;
            dialogDay    = endDay;
        }
        datePickerDialog    = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (dialogType == START_DATE_DIALOG){
                    startYear   = year;
                    startMonth  = month;
                    startDay   = day;
                }if (dialogType == END_DATE_DIALOG){
                    endYear      = year;
                    endMonth     = month;
                    endDay       = day;
                }
                populateSetDate(year, month+1, day);
            }

            public void populateSetDate(int year, int month, int day) {
                // The month and day text come from FunctionApp.getMonth and getDay, joined to the
                // year with hyphens.
                String monthOnly        = new FunctionApp().getMonth(month);
                String dayOnly          = new FunctionApp().getDay(day);

                if (dialogType == START_DATE_DIALOG) {
                    startDateText.setText(year + "-" + monthOnly + "-" + dayOnly);
                }
            }
        }, dialogYear, dialogMonth, dialogDay);

        datePickerDialog.show();
    }

    private void visibleContent(View noDataView, View mainContent){
        noDataView.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
    }

    /**
     * Applies the saved app locale to this screen's resources before onCreate runs.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, new LocaleLanguage(newBase).getLocale()));
    }

    @Override
    public void onBackPressed() {
        // Back is routed through FunctionApp.cancelIntent with the launching intent instead of the
        // default behaviour.
        new FunctionApp().cancelIntent(getIntent(), activity);
    }

    /**
     * Dispatches by view identity: the date text opens the start-date picker, the customer text
     * opens the picker dialog, add appends the selection and save submits the list. Clicks on any
     * other view, including the dialog's hidden check-in button, fall through with no action.
     */
    @Override
    public void onClick(View view) {
        if (view == startDateText){
            showDateDialog(START_DATE_DIALOG);
        }
        if (view == customerNameText){
            list_customer();
        }
        if (view == addButton){
            check_add();
        }
        if (view == saveButton){
            check_process_save();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.createSchedule));

        baseUrl                     = getString(R.string.base_url);
        requestQueue                = Volley.newRequestQueue(activity);
        rootView                    = getWindow().getDecorView().getRootView();
        tag                         = ScheduleAdd.class.getSimpleName();
        SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
        companyId                   = sessionMeneger.getCompanyID();
        String activation           = sessionMeneger.getActivation();
        String companyName          = sessionMeneger.getCompanyName();
        userId                      = sessionMeneger.getUserID();
        deviceId                    = new FunctionApp().DeviceID(activity);

        //INIT YEAR, MONTH DAA
        Calendar cal = Calendar.getInstance();
        startYear    = cal.get(Calendar.YEAR);
        startMonth   = cal.get(Calendar.MONTH);
        startDay     = cal.get(Calendar.DATE);
        endYear      = startYear;
        endMonth     = startMonth;
        endDay       = cal.get(Calendar.DATE);

        //INIT
        startDateText                   = (TextView) rootView.findViewById(R.id.txt_start_date);
        customerNameText                = (TextView) rootView.findViewById(R.id.txt_customer);
        addressText                     = (TextView) rootView.findViewById(R.id.txt_address);
        timeText                        = (TextView) rootView.findViewById(R.id.txt_time);
        addButton                       = (Button) rootView.findViewById(R.id.btn_add);
        saveButton                      = (Button) rootView.findViewById(R.id.btn_save);
        scheduledListView               = (ListView) rootView.findViewById(R.id.listview);

        //SET DATA
        ArrayList<CustomerPojo.Item> items     = new ArrayList<>();
        // The scheduled list starts empty, so the check_save call below hides the save button.
        scheduledAdapter    = new CustomerAdapter(activity, items);
        scheduledListView.setAdapter(scheduledAdapter);

        check_save();
        // The initial date text uses the end fields, which equal today at this point; Calendar
        // months are zero-based, hence the plus one before formatting.
        startDateText.setText(endYear+"-"+new FunctionApp().getMonth(endMonth + 1)+"-"+new FunctionApp().getDay(endDay));

        //ACTION
        startDateText.setOnClickListener(this);
        customerNameText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity, tag);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed, so no further queued
        // requests are sent.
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
