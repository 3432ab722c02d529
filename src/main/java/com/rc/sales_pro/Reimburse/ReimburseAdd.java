/*
 * Collects a reimbursement and posts it in one request. Photos arrive in onActivityResult from the
 * camera or the gallery chooser, are encoded with FunctionApp.BitMapToString and pass through
 * addImage, which appends the string to attachment and an Image of type 2 to images, so the two
 * grow in step; GalleryAdapter shows the same images list. The picked date lives in three int
 * fields that seed the picker and are shown in edtDate, which save reads as text. Save runs only
 * after validate passes and disables the form until the response or error listener re-enables it.
 */
package com.rc.sales_pro.Reimburse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.NotesCustome.GalleryAdapter;
import com.rc.sales_pro.NotesCustome.Image;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new reimbursement: date, expense type, amount, remark and up to 6 photos (camera or
 * gallery). Save posts everything to SaveReimburse in one request and returns status true to
 * Reimburse through successIntent; up and back return status false through cancelIntent.
 */
public class ReimburseAdd extends AppCompatActivity implements View.OnClickListener{
    Activity activity =this;
    View rootView;
    EditText edtDate,edtType,edtAmount,edtRemark;
    ImageView imgAddImage;
    Button btnSave;
    RequestQueue requestQueue;
    String tag, companyId,branchId,deviceId,baseUrl;
    /**
     * These codes tell the two picker results apart in onActivityResult.
     */
    int galleryRequestCode = 11,cameraRequestCode = 12;
    /**
     * Picked date; month is 0-based as Calendar and DatePicker use it.
     */
    int selectedYear,selectedMonth,selectedDay;
    private GalleryAdapter mAdapter;
    private RecyclerView recyclerView;
    private ArrayList<Image> images;
    /**
     * Encoded photos in the order they were added, sent as the Attachment JSON array.
     */
    JSONArray attachment = new JSONArray();

    @Override
    protected void attachBaseContext( Context newBase) {
        LocaleLanguage localeLanguage = new LocaleLanguage(newBase);
        // The stored language is read from the base context, since the activity's own resources
        // are not ready this early.
        Context ctx = ContextWrapper.wrap(newBase,localeLanguage.getLocale());
        super.attachBaseContext(ctx);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            // Several picks come back as ClipData, and the loop below handles one or many the same
            // way.
            ClipData cd = data.getClipData();
            if (cd == null && data.getData() != null) {
                // a single picked image comes back as data instead of clip data
                cd = ClipData.newRawUri(null, data.getData());
            }
            // Neither clip data nor a single URI: nothing to add.
            if (cd == null) return;
            for (int i=0;i<cd.getItemCount();i++){
                Uri uri = cd.getItemAt(i).getUri();
                // Photos added in this loop are already in the list, so the limit holds within one
                // pick too.
                if (images.size()+1 > 6){
                    new FunctionApp().alertInformation(activity,getString(R.string.imageMax));
                    break;
                }else {
                    try {
                        // The full image is decoded, then scaleDown(…, 600, true) makes the copy
                        // that is both encoded for the request and shown as the thumbnail.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        Bitmap scaleBit = new FunctionApp().scaleDown(bitmap,600,true);
                        addImage(scaleBit,new FunctionApp().BitMapToString(scaleBit));
                    } catch (IOException e) {
                        e.printStackTrace();
                        new FunctionApp().alertError(activity,e.getMessage());
                    }
                }
            }
        }
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK){
            // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail in "data".
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The camera adds at most one photo per result, so a single check is enough.
            if (images.size()+1 > 6){
                new FunctionApp().alertInformation(activity,getString(R.string.imageMax));
            }else {
                addImage(photo,new FunctionApp().BitMapToString(photo));
            }
        }
    }

    @Override
    public void onBackPressed() {
        new FunctionApp().cancelIntent(getIntent(),activity);
    }

    @Override
    public void onClick(View view) {
        if (view == edtDate){
            showDateDialog();
        }
        if (view == imgAddImage){
            selectImage();
        }
        if (view == btnSave){
            if (validate()){
                save();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reimburse_add);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Reimbursement");

        baseUrl = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        rootView = getWindow().getDecorView().getRootView();
        // The log and analytics tag is the plain class name.
        tag = ReimburseAdd.class.getSimpleName();
        SessionMeneger meneger = new SessionMeneger(activity,"user");
        companyId = meneger.getCompanyID();
        branchId = meneger.getUserID();
        deviceId = new FunctionApp().DeviceID(activity);

        edtDate = (EditText) rootView.findViewById(R.id.edt_date);
        edtType = (EditText) rootView.findViewById(R.id.edt_type);
        edtAmount = (EditText) rootView.findViewById(R.id.edt_amount);
        edtRemark = (EditText) rootView.findViewById(R.id.edt_remark);
        imgAddImage = (ImageView) rootView.findViewById(R.id.img_add_image);
        btnSave = (Button) rootView.findViewById(R.id.btn_save);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The date starts as today.
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // +1 turns Calendar's 0-based month into the 1-based month setDate expects, so MONTH 0 is
        // shown as month 1.
        setDate(selectedYear,selectedMonth+1,selectedDay);

        images = new ArrayList<>();
        mAdapter = new GalleryAdapter(activity, images);
        // Six columns, so the six allowed photos fit on one row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity,6);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        edtDate.setOnClickListener(this);
        imgAddImage.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }

    @Override
    protected void onDestroy() {
        // The queue created in onCreate is stopped with the activity, so requests still waiting in
        // it are not dispatched afterwards.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                new FunctionApp().cancelIntent(getIntent(),activity);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addImage(Bitmap bitmap,String str){
        // attachment and images are appended together, so entry i of one matches entry i of the
        // other.
        attachment.put(str);
        Image image = new Image();
        image.setSelected(false);
        image.setBitmap(bitmap);
        // Type 2 makes GalleryAdapter and the slideshow show the bitmap instead of loading large,
        // which stays unset.
        image.setType(2);
        images.add(image);
        // The adapter shares the images list, so a notify is enough to show the new row.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * month is 1-based here; shown and sent as yyyy-MM-dd.
     */
    private void setDate(int year,int month,int day){
        edtDate.setText(year+"-"+new FunctionApp().getMonth(month)+"-"+new FunctionApp().getDay(day));
    }

    private void showDateDialog(){
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                selectedYear = year;
                // The 0-based month is kept so the next dialog opens on the same date.
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;
                setDate(year,monthOfYear+1,dayOfMonth);
            }
        }, selectedYear, selectedMonth, selectedDay);
        datePicker.show();
    }

    private void selectImage() {
        // Choices are matched by label text, so the third entry, the localised cancel, falls
        // through to dismiss.
        final CharSequence[] options = {"Camera", "Gallery", activity.getString(R.string.cancel)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Camera")) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePicture, cameraRequestCode);

                } else if (options[item].equals("Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // EXTRA_ALLOW_MULTIPLE lets the picker return several images as ClipData,
                    // which onActivityResult handles.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent,"Select Attachment"), galleryRequestCode);

                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Expense type and amount are required; all errors show at once.
     */
    private Boolean validate(){
        // The date always has a value from onCreate, and remark and photos are optional, so only
        // these two fields are checked.
        Boolean valid = true;
        if (edtType.getText().toString().isEmpty()){
            edtType.setError("Enter Expense Type");
            valid = false;
        }
        if (edtAmount.getText().toString().isEmpty()){
            edtAmount.setError("Enter Amount");
            valid = false;
        }
        return valid;
    }

    private void save(){
        String url = baseUrl +"android_sales_pro/SaveReimburse";
        // Values are copied into locals before the request, so edits made while it is pending do
        // not change what getParams sends.
        String date = edtDate.getText().toString();
        String name = edtType.getText().toString();
        String amount = edtAmount.getText().toString();
        String remark = edtRemark.getText().toString();
        // attachment is serialised once here; a photo added after this point is not in the
        // request.
        String data = attachment.toString();
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true,content,rootView);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon Save Reimburse : "+response);
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean status = json.getBoolean("status");
                    String message = json.getString("message");
                    if (status){
                        // On success successIntent returns status true to Reimburse; on failure
                        // the server message is shown and the form stays open.
                        new FunctionApp().successIntent(getIntent(),activity);
                    }else{
                        new FunctionApp().alertError(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Re-enabling comes after the try block, so it also runs when parsing throws.
                new FunctionApp().setEnable(true,content,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request re-enables the form and only logs, with no message to the user.
                new FunctionApp().setEnable(true,content,rootView);
                Log.e(tag, "Error.Response "+error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("Date", date);
                params.put("Name", name);
                params.put("Amount", amount);
                params.put("Remark", remark);
                params.put("Attachment", data);
                // the encoded photos are kept out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("Attachment");
                new FunctionApp().addLogD(tag,"Data yang akan dikirim "+logParams);
                return params;
            }
        };
        requestQueue.add(request);
    }

}
