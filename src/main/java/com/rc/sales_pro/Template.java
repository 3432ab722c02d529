/*
 * Loads a company's templates from the server into a spinner, turns the selected template's fields
 * into label and input pairs, and posts the edited values back. get_template sends a POST to
 * SelectTemplate and hands the returned data array to set_spinner. Each spinner selection goes
 * through displayUserData, which rebuilds the form and sets selectedTemplateId and contentArray.
 * The save button runs save_template, which reads the form back through get_value_template, posts
 * it to SaveTemplate and, on success, calls get_template again. The content area is disabled while
 * a request is pending and enabled again in both the response and the error handler.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.rc.sales_pro.Spinner.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a named Context so the anonymous listeners and request classes below can pass the
     * activity, where this would mean the inner object.
     */
    Activity activity  = this ;
    /**
     * recordId comes from the intent extra "id" and stays null when there are no extras; it is
     * sent as the "id" parameter with both requests.
     */
    String deviceId, companyId, userId, baseUrl, logTag, recordId ;
    View rootView ;
    RequestQueue requestQueue;

    //action button
    Button saveButton ;
    /**
     * itemContainer receives the generated label and input views, and itemLayout wraps it;
     * itemLayout is made visible only when the selected template has at least one field.
     */
    LinearLayout itemContainer, itemLayout ;
    private Spinner spinnerOfferType;
    /**
     * contentArray is the Content array of the selected template; a selectedTemplateId of 0 means
     * the placeholder entry is selected.
     */
    JSONArray contentArray;
    int selectedTemplateId ;

    /**
     * Wraps the base context with the locale from LocaleLanguage before the activity is created,
     * so resource strings such as TemplateSelect and successTemplate resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        LocaleLanguage localeLanguage = new LocaleLanguage(newBase);
        Locale locale = localeLanguage.getLocale();
        super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.template);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Template");

        // The session values and recordId must be set before get_template at the end of onCreate,
        // because getParams reads them when the request is sent.
        baseUrl = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        // rootView is passed to FunctionApp.setDisabled and setEnable and is used to find
        // ll_content.
        rootView = this.getWindow().getDecorView().getRootView();
        logTag =  Template.class.getSimpleName() ;

        SessionMeneger sesM = new SessionMeneger(activity, "user");
        companyId= sesM.getCompanyID();
        String activation = sesM.getActivation();
        String companyName = sesM.getCompanyName();
        userId = sesM.getUserID() ;
        deviceId = new FunctionApp().DeviceID(activity);

        //mendapatkan id Transaction
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            recordId  = extras.getString("id");
        }

        // Inisialisasi elemen-elemen UI
        saveButton  = (Button) findViewById(R.id.btn_save);

        itemContainer = findViewById(R.id.ll_add_item);
        itemLayout = findViewById(R.id.ll_item);
        spinnerOfferType = (Spinner) findViewById(R.id.spinnerOfferType);
        // This also receives the selection that set_spinner makes after loading, so the form is
        // rebuilt each time the list is reloaded, including after a save.
        spinnerOfferType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mendapatkan item yang dipilih
                Item selectedUser = (Item) parent.getSelectedItem();

                // Tampilkan isian template yang dipilih
                displayUserData(selectedUser);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Tidak ada tindakan ketika tidak ada yang dipilih
            }
        });

        get_template();
        // Atur onClick listener untuk tombol simpan
        saveButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the form from whatever the spinner currently shows, the same way the selection
     * listener does.
     */
    public void getSelectedUser(View view) {
        // Mendapatkan item yang dipilih
        Item selectedUser = (Item) spinnerOfferType.getSelectedItem();

        // Tampilkan isian template yang dipilih
        displayUserData(selectedUser);
    }


    /**
     * Clears the old fields and hides itemLayout first, so switching templates never leaves fields
     * from the previous one; choosing the placeholder leaves the form empty.
     */
    private void displayUserData(Item selectedUser) {
        selectedUser.getName();
        selectedTemplateId  = selectedUser.getID();
        contentArray  = selectedUser.getValue();
        itemContainer.removeAllViews();
        itemLayout.setVisibility(View.GONE);
        if (selectedTemplateId != 0 ) {
            // Each Content entry must have Name, Type and Value strings; a missing key throws, the
            // catch below ends the loop, and only the fields added up to that point remain.
            try {
                // Mendapatkan panjang array
                int arrayLength = contentArray.length();

                // For example, a Content array with two entries makes itemLayout visible and adds
                // four children: label, input, label, input.
                if (arrayLength > 0) {
                    itemLayout.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject jsonObject = contentArray.getJSONObject(i);
                    String templateName = jsonObject.getString("Name");
                    String templateType = jsonObject.getString("Type");
                    String templateValue = jsonObject.getString("Value");

                    EditText input = new EditText(this);
                    TextView txtView = new TextView(this);

                    // get_value_template reads TYPE_CLASS_NUMBER back as "number".
                    int inputType ;
                    // Any Type other than "number" is handled as text.
                    if (templateType.equals("number")) {
                        inputType = InputType.TYPE_CLASS_NUMBER;
                        new FunctionApp().addLogD(logTag, "tipe number : "+inputType);
                    } else {
                        inputType = InputType.TYPE_CLASS_TEXT;
                        new FunctionApp().addLogD(logTag, "tipe text : "+inputType);
                    }

                    // The input fills the row width, while the label takes only its own text
                    // width.
                    LinearLayout.LayoutParams layoutParamsInput = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    LinearLayout.LayoutParams layoutParamsTxtView = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    input.setLayoutParams(layoutParamsInput);
                    txtView.setLayoutParams(layoutParamsTxtView);

                    input.setText(templateValue);
                    txtView.setText(templateName);
                    // For "text" fields the EditText keeps its default input type, which is never
                    // TYPE_CLASS_NUMBER, so it still reads back as "text".
                    if (!templateType.equals("text")) {
                        input.setInputType(inputType);
                    }
                    // The label must be added before its input: get_value_template opens a new
                    // JSON object at each TextView and completes it at the following EditText.
                    itemContainer.addView(txtView);
                    itemContainer.addView(input);

                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Requests the template list; a true status passes data to set_spinner, and any other status
     * shows the server message in an error alert.
     */
    private void get_template() {

        // The full URL is also sent as the "url" parameter.
        final String url = baseUrl + "android_sales_pro/SelectTemplate";

        LinearLayout lyt_parent = (LinearLayout) rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, lyt_parent, rootView);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(logTag,"Respon Transaction : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // A missing status, res_code or message key throws JSONException, which is
                    // printed; the spinner then stays as it was.
                    Boolean status = jsonObj.getBoolean("status");
                    int res_code = jsonObj.getInt("res_code");
                    String message = jsonObj.getString("message");

                    if (status){
                        set_spinner(jsonObj.getJSONArray("data"));
                    } else {
                        new FunctionApp().alertError(activity, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the content area is enabled again even when the
                // response cannot be parsed.
                new FunctionApp().setEnable(true, lyt_parent, rootView);

            }}, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, lyt_parent, rootView);

                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();

                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                // BranchID is filled with the session user ID, in both this request and the save
                // request.
                params.put("BranchID", userId);
                params.put("id", recordId);
                params.put("url", url);

                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " +params);

                return params;
            }
        };

        // Menambahkan permintaan ke antrian permintaan
        requestQueue.add(strReq);
    }
    /**
     * Walks the container's children in order and rebuilds the template content as a JSON string.
     * For example, the children label "Qty", number input "5", label "Note", text input "ok" give
     * [{"Name":"Qty","Type":"number","Value":"5"},{"Name":"Note","Type":"text","Value":"ok"}].
     */
    private String get_value_template() {

        // Mendapatkan jumlah elemen dalam LinearLayout
        int childCount = itemContainer.getChildCount();


        // Buat array JSON
        JSONArray jsonArray = new JSONArray();
        // This first object is used only if the first child is an EditText; otherwise the first
        // label replaces it.
        JSONObject jsonObject = new JSONObject();

        // Iterasi melalui elemen-elemen di dalam LinearLayout
        for (int i = 0; i < childCount; i++) {

            try {


                // Mendapatkan elemen pada indeks ke-i
                View childView = itemContainer.getChildAt(i);
                String value = "";
                int inputType = 0;
                int typeFlag = 0; // 0 for TextView, 1 for EditText

                // Matches the exact simple class name, so a child of any other class keeps value
                // "" and typeFlag 0, and starts a new object with an empty Name.
                String viewType = childView.getClass().getSimpleName();

                if (viewType.equals("TextView")) {
                    TextView textView = (TextView) childView;
                    value = textView.getText().toString().trim();
                } else if (viewType.equals("EditText")) {
                    EditText editText = (EditText) childView;
                    inputType = editText.getInputType();
                    value = editText.getText().toString().trim();
                    typeFlag = 1;
                }
                String type = "";
                // An exact comparison: only an input type of exactly TYPE_CLASS_NUMBER is reported
                // as "number", and all other input types, including a TextView's 0, become "text".
                if (inputType == InputType.TYPE_CLASS_NUMBER) {
                    type = "number";
                } else {
                    type = "text";
                }
                if (typeFlag == 0) {
                    // Mulai objek JSON baru dengan nama isian
                    jsonObject = new JSONObject();
                    jsonObject.put("Name", value);
                } else {
                    // Lengkapi objek JSON dengan nilai dan tipe lalu tambahkan ke array
                    jsonObject.put("Type", type);
                    jsonObject.put("Value", value);
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Stops at the first failing child and returns only the objects that were
                // completed before it.
                break; // Stop processing if an exception occurs
            }
        }
        // With the placeholder selected the container is empty and the result is "[]".
        return jsonArray.toString();
    }

    /**
     * Builds the spinner list with a placeholder of ID 0 and an empty content array at index 0,
     * followed by one Item per data entry in server order.
     */
    private void set_spinner(JSONArray contentTemplate) {
        JSONArray categoryExpense;
        categoryExpense = new JSONArray();

        // Siapkan daftar template
        List<Item> itemList = new ArrayList<>();
        itemList.add(new Item(0, activity.getString(R.string.TemplateSelect),categoryExpense));

        JSONObject jsonObject;
        int selectedTemplate = 0;

        try {
            for (int i = 0; i < contentTemplate.length(); i++) {
                jsonObject = contentTemplate.getJSONObject(i);

                int id = jsonObject.getInt("ID");
                int routeTemplate = jsonObject.getInt("RouteTemplate");
                String name = jsonObject.getString("Name");
                JSONArray value = jsonObject.getJSONArray("Content");

                itemList.add(new Item(id, name, value));

                // Picks the entry whose RouteTemplate equals its own ID, shifted by one for the
                // placeholder; for IDs 3 and 7 with RouteTemplate 0 and 7, selectedTemplate
                // becomes 2. If several entries match, the last one wins; if none match, the
                // placeholder stays selected.
                if (routeTemplate == id) {
                    selectedTemplate = i+1;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // ArrayAdapter shows each Item in the spinner through its toString.
        ArrayAdapter<Item> itemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itemList);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerOfferType.setAdapter(itemAdapter);

        spinnerOfferType.setSelection(selectedTemplate);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        if (v == saveButton) {
            save_template();
        }
    }

    /**
     * Does not call super; closing is left to FunctionApp.cancelIntent, the same as the home
     * button does.
     */
    @Override
    public void onBackPressed() {
        Intent intent = this.getIntent();
        new  FunctionApp().cancelIntent(intent, activity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_syncron, menu);
        return true;
    }



    /**
     * The sync item reloads the template list from the server, and the home arrow closes the
     * activity the same way the back button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        switch (item.getItemId()) {
            case R.id.syncron:
                get_template();
                return true;
            case android.R.id.home:
                Intent intent = getIntent();
                new  FunctionApp().cancelIntent(intent, activity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the selected template ID, which is 0 when the placeholder is selected, together with
     * the serialized form; on success it shows a confirmation and reloads the list.
     */
    public void save_template() {
        //untuk mendapatkan nilai dari formulir lalu ditambahkan ke dalam array list

        String dataValue = get_value_template();
        // dataValue is read from the form before the request is built, so getParams sends the
        // values as they were at the moment of the click.
        final String url = baseUrl + "android_sales_pro/SaveTemplate";

        LinearLayout lyt_parent = (LinearLayout) rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, lyt_parent, rootView);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(logTag,"Respon Transaction : " + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    Boolean status = jsonObj.getBoolean("status");
                    int res_code = jsonObj.getInt("res_code");
                    String message = jsonObj.getString("message");

                    if (status){
                        new FunctionApp().alertInformation(activity, activity.getString(R.string.successTemplate));
                        // Reloading rebuilds the spinner and selects the entry again through
                        // RouteTemplate, so the form then shows the values the server returns.
                        get_template();

                    } else {
                        new FunctionApp().alertError(activity, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Enables the content area again whatever the status was, and also after a parse
                // failure.
                new FunctionApp().setEnable(true, lyt_parent, rootView);

            }}, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, lyt_parent, rootView);

                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();

                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", userId);
                params.put("id", recordId);
                params.put("TemplateID", String.valueOf(selectedTemplateId));
                params.put("data", dataValue);

                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " +params);

                return params;
            }
        };

        // Menambahkan permintaan ke antrian permintaan
        requestQueue.add(strReq);

    }

}
