/*
 * Shows the signed-in user's visit history for a date range and lets them export it as a
 * spreadsheet. The user picks dates in a bottom sheet, which uses date pickers. On Search,
 * loadData posts the dates to the server, and setData groups the returned visits by date into an
 * expandable list. Tapping a visit opens a detail dialog with its fields, template values and
 * attachment slideshow. Export writes the last loaded data to an XLS file on external storage,
 * then offers to open it or email it through the server. Each request disables the content view
 * and re-enables it when the request or the follow-up choice ends.
 */
package com.rc.sales_pro.Fragment.History;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LruCache;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.NewCustomer;
import com.rc.sales_pro.NotesCustome.Image;
import com.rc.sales_pro.NotesCustome.SlideshowDialogFragment;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends Fragment implements View.OnClickListener {
    /**
     * These are static so the static nested SelectDateFragment can read and write them.
     * onCreateView resets the date parts, and filter rebinds the text views, each time the
     * fragment builds its view.
     */
    static TextView startDateText, endDateText,filterText,exportText,newCustomerText;
    /**
     * These codes tell a SelectDateFragment which end of the range it edits. The value is kept in
     * the picker's arguments.
     */
    static int startDateCode = 1;
    static int endDateCode = 2;
    /**
     * The month parts are zero-based, as from Calendar and DatePicker, so each formatting step
     * adds 1. startDay is only used to seed the start picker; the start text that filter writes
     * uses day 01.
     */
    static int startYear,startMonth, startDay, endYear,endMonth, endDay;

    View rootView;
    Activity activity;
    Context context;
    String logTag,baseUrl,deviceId,companyId,userId;
    RequestQueue requestQueue;
    SessionMeneger session;
    Button exportButton,searchButton;
    BottomSheetDialog filterDialog;
    File reportFile;
    ImageView closeImageView;
    EditText emailEditText;
    String emailAddress;
    FunctionApp.EmailValidator emailValidator = new FunctionApp.EmailValidator();
    private Button btn_attachment;
    /**
     * Holds the visits from the last load that reported success. loadData resets it to null at the
     * start of every response, so export sees null when the latest load failed.
     */
    JSONArray dataArray = null;
    /**
     * Holds the whole last successful response, so saveExcelFile can read the route totals from
     * it.
     */
    JSONObject responseObject = null;
    /**
     * Holds the attachments of the detail dialog opened last; showAttachment hands them to the
     * slideshow.
     */
    private ArrayList<Image> images;
    private MyExpandableListAdapter myExpandableListAdapter;
    /**
     * Maps each group label to its group, while deptList holds the same groups in insertion order.
     * The adapter and the child click handler use deptList positions, so the two must be filled
     * together.
     */
    private LinkedHashMap<String, GroupItemsInfo> dataList = new LinkedHashMap<>();
    private ArrayList<GroupItemsInfo> deptList = new ArrayList<>();
    private ExpandableListView simpleExpandableListView;

    /**
     * Finds the group for this date label or creates and registers it, then appends one child
     * built from the visit fields. It returns the group's position in deptList. For example, two
     * visits with the same label share one group, which then has two children.
     */
    private int addList(String date,String ID, String Customer, String duration, String cin, String cout, String address, String cinAddress, String coutAddress, String image, String notes,JSONArray dataAttachment,JSONArray dataValue,String templateName) {
        GroupItemsInfo headerInfo = dataList.get(date);
        if (headerInfo == null) {
            headerInfo = new GroupItemsInfo();
            headerInfo.setName(date);
            dataList.put(date, headerInfo);
            deptList.add(headerInfo);
        }

        ArrayList<ChildItemsInfo> dataChild = headerInfo.getList();
        int listSize = dataChild.size();
        ChildItemsInfo detail = new ChildItemsInfo();
        detail.setID(ID);
        detail.setName(Customer);
        detail.setDuration(duration);
        detail.setCheckIn(cin);
        detail.setCheckOut(cout);
        detail.setAddress(address);
        detail.setCheckInAddress(cinAddress);
        detail.setCheckOutAddress(coutAddress);
        detail.setImage(image);
        detail.setNotes(notes);
        detail.setAttachment(dataAttachment);
        detail.setTemplate(dataValue);
        detail.setTemplateName(templateName);
        dataChild.add(detail);
        headerInfo.setList(dataChild);
        return deptList.indexOf(headerInfo);
    }

    /**
     * Builds a bordered cell style with thin bottom, left and right borders and a medium dashed
     * top border. Any exception during creation yields null instead.
     */
    private CellStyle ambilBorder(Workbook wb){
        CellStyle cellStyle;
        try{
            cellStyle = wb.createCellStyle();
            cellStyle.setBorderBottom(BorderStyle.THIN);
            cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellStyle.setBorderLeft(BorderStyle.THIN);
            cellStyle.setLeftBorderColor(IndexedColors.GREEN.getIndex());
            cellStyle.setBorderRight(BorderStyle.THIN);
            cellStyle.setRightBorderColor(IndexedColors.BLUE.getIndex());
            cellStyle.setBorderTop(BorderStyle.MEDIUM_DASHED);
            cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
            return cellStyle;
        }
        catch (Exception ex){
            cellStyle = null;
            return cellStyle;
        }

    }

    /**
     * Builds a Volley ImageLoader backed by an LruCache holding up to 10 bitmaps, counted by
     * entry. Each call makes a new loader and cache, so cached images last only for the dialog
     * that asked for them.
     */
    private ImageLoader checkImageSales(){
        ImageLoader imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
        return imageLoader;
    }

    /**
     * Writes the file only after a load that reported success. A successful load with an empty
     * data array still sets dataArray, so the result is a sheet with headers and totals only.
     */
    private void createExcell(){
        if (dataArray != null){
            saveExcelFile(activity, "EmployeeVisitingTime.xls");
        }
        else {
            FunctionApp function = new FunctionApp();
            function.alertInformation(activity,activity.getString(R.string.noData));
        }
    }

    /**
     * Stores the typed text in emailAddress even when it is invalid, and marks the field with an
     * error in that case. sendEmail later reads emailAddress for both the request and the
     * confirmation message.
     */
    private Boolean emailValidate() {
        emailAddress = emailEditText.getText().toString();
        Boolean validateEmail = false;

        boolean validate = emailValidator.validate(emailEditText.getText().toString());
        if (!validate) {
            emailEditText.setError("format email invalid");
            validateEmail = false;
        }
        else {
            validateEmail = true;
        }

        return validateEmail;
    }

    /**
     * Prefills the address from the session. Submit closes the dialog and sends only when the
     * address passes validation; Cancel just closes it.
     */
    private void enterEmail(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog2);
        builder.setCancelable(true);
        View v = View.inflate(activity, R.layout.input, null);
        emailEditText = (EditText) v.findViewById(R.id.edt_email);
        emailEditText.setText(session.getEmail());

        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (emailValidate()) sendEmail();
            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setView(v);
        builder.create().show();
    }

    private void export(){
        createExcell();
    }

    /**
     * Replaces the list's contents with one Image per attachment string, each used as the large
     * URL. If a JSON error occurs, the images added before it are kept.
     */
    private void fetchImages(JSONArray attachment) {
        images.clear();
        try {
            for (int i = 0; i < attachment.length(); i++) {
                Image image = new Image();
                image.setLarge(attachment.getString(i));
                images.add(image);
            }
        }   catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the filter bottom sheet without showing it; a tap on filterText shows it later.
     * Search inside the sheet calls loadData, which reads the two date texts this method fills.
     */
    private void filter(){
        filterDialog = new BottomSheetDialog(context);
        View v = View.inflate(activity, R.layout.history_filter, null);
        startDateText = (TextView) v.findViewById(R.id.txt_start_date);
        endDateText = (TextView) v.findViewById(R.id.txt_end_date);
        closeImageView = (ImageView) v.findViewById(R.id.img_cancel);
        searchButton = (Button) v.findViewById(R.id.btn_search);

        // getMonth receives a 1-based month. For example, startMonth 2 is passed as 3. The start
        // text always begins at day 01, while the end text uses endDay.
        startDateText.setText(startYear+"-"+new FunctionApp().getMonth(startMonth+1)+"-"+"01");
        endDateText.setText(endYear+"-"+new FunctionApp().getMonth(endMonth+1)+"-"+new FunctionApp().getDay(endDay));

        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        filterDialog.setContentView(v);
    }

    private void goneContent(View v){
        v.setVisibility(View.GONE);
    }

    /**
     * Builds and shows a detail dialog for one visit from a freshly inflated layout. It shows the
     * visit image, addresses, notes, an attachment button and a row for each template field.
     */
    private void historyDetail(ChildItemsInfo dataChild){
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(activity, R.style.alertDialog);
        alert.setCancelable(true);
        View v = View.inflate(activity, R.layout.history_detail, null);
        TextView customerAddress = (TextView) v.findViewById(R.id.txt_customerAddress);
        TextView checkInAddress = (TextView) v.findViewById(R.id.txt_checkInAddress);
        TextView checkOutAddress = (TextView) v.findViewById(R.id.txt_checkOutAddress);
        TextView customerPlace = (TextView) v.findViewById(R.id.txt_customer_place);
        TextView notes = (TextView) v.findViewById(R.id.txt_notes);
        TextView TemplateName = (TextView) v.findViewById(R.id.TemplateName);
        NetworkImageView img_sales = (NetworkImageView) v.findViewById(R.id.img_sales);
        btn_attachment = (Button) v.findViewById(R.id.btn_attachment);
        LinearLayout ll_content_template = (LinearLayout) v.findViewById(R.id.ll_content_template);
        LinearLayout container = (LinearLayout) v.findViewById(R.id.ll_item);

        // A JSON null for ImgSales arrives from getString as the text "null". In that case no
        // image load starts and the customer place view is hidden.
        if (!dataChild.getImage().equals("null")){
            img_sales.setImageUrl(dataChild.getImage(),checkImageSales());
            customerPlace.setVisibility(View.VISIBLE);
        }
        else {
            customerPlace.setVisibility(View.GONE);
        }

        customerAddress.setText(dataChild.getAddress());
        checkInAddress.setText(dataChild.getCheckInAddress());
        checkOutAddress.setText(dataChild.getCheckOutAddress());
        // Empty notes are shown as "-".
        notes.setText(dataChild.getNotes().equals("") ? "-" : dataChild.getNotes());
        // A fresh list for each dialog ensures the slideshow shows only this visit's attachments.
        images = new ArrayList<>();
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);

        // The attachment button only appears, and only gets its listener, when the visit has at
        // least one attachment.
        if (dataChild.getAttachment() != null && dataChild.getAttachment().length() > 0){
            fetchImages(dataChild.getAttachment());
            btn_attachment.setVisibility(View.VISIBLE);
            btn_attachment.setOnClickListener(this);
        }
        else {
            btn_attachment.setVisibility(View.GONE);
        }

        container.removeAllViews();

        // Each template entry becomes a horizontal row of name, colon and value. If any entry is
        // missing Name, Type or Value, the rows added before it stay and the dialog still opens.
        if (dataChild.getTemplate() != null && dataChild.getTemplate().length() > 0){
            ll_content_template.setVisibility(View.VISIBLE);
            JSONArray jsonArray = dataChild.getTemplate();
            try{
                TemplateName.setText(dataChild.getTemplateName());
                for(int x = 0; x <  jsonArray.length();x++){
                    JSONObject jsonObject = jsonArray.getJSONObject(x);

                    String name = jsonObject.getString("Name");
                    String type = jsonObject.getString("Type");
                    String value = jsonObject.getString("Value");

                    LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    LinearLayout.LayoutParams paramsColon = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    // This width is a raw pixel count, 230 px, so the name column's width varies
                    // with screen density.
                    LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(
                            230,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    LinearLayout newLL = new LinearLayout(activity);
                    TextView textName = new TextView(activity);
                    TextView textColon = new TextView(activity);
                    TextView textValue = new TextView(activity);


                    textName.setLayoutParams(paramsName);
                    textColon.setLayoutParams(paramsColon);
                    textValue.setLayoutParams(paramsValue);

                    textName.setText(name);
                    textColon.setText(":");
                    textValue.setText(value);

                    // setTextSize with a single argument uses sp units, while the paddings below
                    // are in pixels.
                    textName.setTextSize(11);
                    textColon.setTextSize(11);
                    textValue.setTextSize(11);
                    textColon.setPadding(10,0,10,0);

                    newLL.setPadding(10,10,10,10);
                    newLL.setLayoutParams(paramsValue);
                    newLL.setOrientation(LinearLayout.HORIZONTAL);
                    newLL.addView(textName);
                    newLL.addView(textColon);
                    newLL.addView(textValue);

                    container.addView(newLL);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }
        else {
            ll_content_template.setVisibility(View.GONE);
        }


        alert.setView(v);
        alert.create().show();
    }

    /**
     * Closes the filter sheet, so filter must already have run, as it does in onCreateView. It
     * then disables the content and posts the date range. The response handler clears the old list
     * and dataArray before parsing, so a failed reload leaves nothing stale to export.
     */
    private void loadData(){
        filterDialog.cancel();
        String url = baseUrl + "android_sales_pro/history";
        LinearLayout l = rootView.findViewById(R.id.ll_content);
        LinearLayout no = rootView.findViewById(R.id.ll_no_data);
        FunctionApp functionApp = new FunctionApp();
        functionApp.setDisabled(true, l, rootView);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                new FunctionApp().addLogD(logTag, "Respon History : "+s);
                // Parsing json object response
                // response will be a json object
                try {
                    // Any exception while clearing the old adapter is only printed, so parsing of
                    // the new response still goes ahead.
                    if (myExpandableListAdapter != null) myExpandableListAdapter.remove();
                    dataArray = null;
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObj = new JSONObject(s);
                    Boolean status = jsonObj.getBoolean("status");
                    int res_code = jsonObj.getInt("res_code");
                    String messages = jsonObj.getString("message");

                    // If status is true, the no-data view is hidden and the list is rebuilt. If
                    // status is false, res_code 2 shows the no-data view and res_code 3 shows the
                    // date alert; other codes change nothing visible.
                    if (status) {
                        JSONArray data = jsonObj.getJSONArray("data");
                        goneContent(no);
                        responseObject = jsonObj;
                        setData(data);
                    } else {
                        if (res_code == 2) visibleContent(no);
                        if (res_code == 3)new FunctionApp().alertInformation(activity,activity.getString(R.string.alertDate));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line sits after the catch, so the content is re-enabled even when the
                // response is not valid JSON.
                new FunctionApp().setEnable(true, l, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, l, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            /**
             * Passing the request parameters
             */

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the dates are read from
                // the text views at send time. The user id is sent under the BranchID key.
                HashMap<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", userId);
                params.put("start_date", startDateText.getText().toString());
                params.put("end_date", endDateText.getText().toString());
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params.toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a notification whose tap opens the exported file through a FileProvider-style URI from
     * FunctionApp.provider. The fixed notification id 2 means each new export replaces the
     * previous notification.
     */
    private void notification(String textNote){
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent target = new Intent(Intent.ACTION_VIEW);
        // The file data is attached first, so that an app that views its type can be found; read
        // permission is granted only when one is.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SalesPro";
        File applicationDirectory = new File(root, "EmployeeVisitingTime.xls");
        String path = applicationDirectory.getAbsolutePath();
        target.setDataAndType(new FunctionApp().provider(activity, applicationDirectory),"application/*");
        if (target.resolveActivity(activity.getPackageManager()) != null){
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each export.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, target, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(activity)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Notification")
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentText(textNote)
                .setColor(Color.GRAY)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(2,mNotifyBuilder.build());
    }

    /**
     * Builds the workbook in memory, then replaces any earlier file of the same name with it. Row
     * 0 holds 13 headers and record i goes to row i+1. Each column's width, in 1/256-character
     * units, grows with the longest value seen so far.
     */
    private boolean saveExcelFile(Context context, String fileName) {
        boolean success = false;
        LinearLayout l = rootView.findViewById(R.id.ll_content);
        FunctionApp functionApp = new FunctionApp();
        // The content stays disabled while the user chooses. It is re-enabled by the email or
        // cancel choice, or by onActivityResult after opening the file, or at the end when the
        // file could not be written.
        functionApp.setDisabled(true, l, rootView);
        //New Workbook
        Workbook wb = new HSSFWorkbook();

        JSONObject item;
        Cell cell = null;

        Sheet sheet1 = null;
        sheet1 = wb.createSheet("Sales Visiting Time");

        //Now column and row
        //0
        Row row = sheet1.createRow(0);
        //A
        cell = row.createCell(0);
        cell.setCellValue("No");

        cell = row.createCell(1);
        cell.setCellValue("Transaction");

        cell = row.createCell(2);
        cell.setCellValue("Date");

        cell = row.createCell(3);
        cell.setCellValue("Employee");

        cell = row.createCell(4);
        cell.setCellValue("Employee Note");

        cell = row.createCell(5);
        cell.setCellValue("Customer");

        cell = row.createCell(6);
        cell.setCellValue("Customer Address");

        cell = row.createCell(7);
        cell.setCellValue("Check In Address");

        cell = row.createCell(8);
        cell.setCellValue("Check Out Address");

        cell = row.createCell(9);
        cell.setCellValue("Check In Time");

        cell = row.createCell(10);
        cell.setCellValue("Check Out Time");

        cell = row.createCell(11);
        cell.setCellValue("Duration");

        cell = row.createCell(12);
        cell.setCellValue("Meet With");

        // incrementNumber counts the records written and is also the row index of the last one.
        // The max_length values are the longest values seen per column and act as width
        // thresholds.
        int incrementNumber = 0;
        int max_length_code = 0;
        int max_length_date = 0;
        // Starting this threshold at 2700 means the Meet With column keeps its default width
        // unless a value is longer than 2700 characters.
        int max_length_meetwith = 2700;
        int max_length_employee = 0;
        int max_length_remark = 0;
        int max_length_customer = 0;
        int max_length_address = 0;
        int max_length_cinAddress = 0;
        int max_length_coutAddress = 0;
        int max_length_cin = 0;
        int max_length_cout = 0;
        int max_length_duration = 0;

        try {
            for (int i = 0; i < dataArray.length(); i++){
                item = dataArray.getJSONObject(i);

                incrementNumber++;
                String Code = item.getString("Code");
                String Customer = item.getString("customer");
                String Duration = item.getString("duration");
                String Checkin = item.getString("checkIn");
                String Checkout = item.getString("checkOut");
                String Date = item.getString("date");
                String Address = item.getString("Address");
                String CheckInAddress = item.getString("CheckInAddress");
                String CheckOutAddress = item.getString("CheckOutAddress");
                String RemarkSales = item.getString("RemarkSales");
                String MeetWith = item.getString("MeetWith");

                String CheckIn = new FunctionApp().conversionTime(Checkin);
                String CheckOut = new FunctionApp().conversionTime(Checkout);
                String Duration_code = new FunctionApp().checkTimeNull(Duration);

                Row row_content = sheet1.createRow(incrementNumber);
                //DATA A
                cell = row_content.createCell(0);
                cell.setCellValue(String.valueOf(incrementNumber));
                // A fixed width of 15*336 = 5040 units, about 19 characters, is set for the number
                // column on every row.
                sheet1.setColumnWidth(0, (15 * 336));

                //DATA B
                cell = row_content.createCell(1);
                cell.setCellValue(Code);
                if (Code.length() > max_length_code) {
                    max_length_code = Code.length();
                    // Most columns use 300 units per character. For example, a 10-character code
                    // gives a width of 3000, about 11 characters.
                    sheet1.setColumnWidth(1, (20 * 15) * max_length_code);
                }

                //DATA C
                cell = row_content.createCell(2);
                cell.setCellValue(Date);
                if (Date.length() > max_length_date) {
                    max_length_date = Date.length();
                    sheet1.setColumnWidth(2, (20 * 15) * max_length_date);
                }

                cell = row_content.createCell(3);
                cell.setCellValue(session.getName());
                // The first row seeds the employee column at 1250 units with a threshold of 5.
                // From then on, a name longer than 5 characters sets 300 units per character.
                if (max_length_employee == 0){
                    sheet1.setColumnWidth(3, (25 * 50));
                    max_length_employee = 5;
                }

                if (session.getName().length() > max_length_employee) {
                    max_length_employee = session.getName().length();
                    sheet1.setColumnWidth(3, (20 * 15) * max_length_employee);
                }

                cell = row_content.createCell(4);
                cell.setCellValue(RemarkSales);
                // The remark column starts at 13*250 = 3250 units with a threshold of 13. Remarks
                // up to 225 characters get 250 units per character, for example 100 characters
                // gives 25000. Longer ones get only 10 per character, so 300 characters gives
                // 3000.
                if (max_length_remark == 0){
                    sheet1.setColumnWidth(4, (13 * 250));
                    max_length_remark = 13;
                }
                // A failure while widening this column is logged, and the row continues with the
                // remaining cells.
                try{
                    if (RemarkSales.length() > max_length_remark) {
                        max_length_remark = RemarkSales.length();
                        if (max_length_remark > 225){
                            sheet1.setColumnWidth(4, 10 * max_length_remark);
                        }
                        else {
                            sheet1.setColumnWidth(4, 250 * max_length_remark);
                        }

                    }
                }
                catch (Exception e){
                    new FunctionApp().addLogE(logTag,"error character : "+e.toString());
                }


                cell = row_content.createCell(5);
                cell.setCellValue(Customer);
                if (Customer.length() > max_length_customer) {
                    max_length_customer = Customer.length();
                    sheet1.setColumnWidth(5, (20 * 15) * max_length_customer);
                }

                cell = row_content.createCell(6);
                cell.setCellValue(Address);
                if (Address.length() > max_length_address) {
                    max_length_address = Address.length();
                    // The three address columns use 225 units per character, narrower than the 300
                    // used elsewhere.
                    sheet1.setColumnWidth(6, (15 * 15) * max_length_address);
                }

                cell = row_content.createCell(7);
                cell.setCellValue(CheckInAddress);
                if (CheckInAddress.length() > max_length_cinAddress) {
                    max_length_cinAddress = CheckInAddress.length();
                    sheet1.setColumnWidth(7, (15 * 15) * max_length_cinAddress);
                }

                cell = row_content.createCell(8);
                cell.setCellValue(CheckOutAddress);
                if (CheckOutAddress.length() > max_length_coutAddress) {
                    max_length_coutAddress = CheckOutAddress.length();
                    sheet1.setColumnWidth(8, (15 * 15) * max_length_coutAddress);
                }

                cell = row_content.createCell(9);
                cell.setCellValue(CheckIn);
                if (CheckIn.length() > max_length_cin) {
                    max_length_cin = CheckIn.length();
                    sheet1.setColumnWidth(9, (20 * 15) * max_length_cin);
                }

                cell = row_content.createCell(10);
                cell.setCellValue(CheckOut);
                if (CheckOut.length() > max_length_cout) {
                    max_length_cout = CheckOut.length();
                    sheet1.setColumnWidth(10, (20 * 15) * max_length_cout);
                }

                cell = row_content.createCell(11);
                cell.setCellValue(Duration_code);
                if (Duration_code.length() > max_length_duration) {
                    max_length_duration = Duration_code.length();
                    sheet1.setColumnWidth(11, (20 * 15) * max_length_duration);
                }

                cell = row_content.createCell(12);
                cell.setCellValue(MeetWith);
                if (MeetWith.length() > max_length_meetwith) {
                    max_length_meetwith = MeetWith.length();
                    sheet1.setColumnWidth(12, (20 * 15) * max_length_meetwith);
                }

            }

            // The totals start two rows after the last record, leaving one blank row. For example,
            // 3 records fill rows 1 to 3, row 4 stays empty and the four totals take rows 5 to 8.
            int TotalRoute = incrementNumber + 2;

            Row row_route = sheet1.createRow(TotalRoute);
            String total_route = responseObject.getString("total_route");
            //DATA A
            cell = row_route.createCell(0);
            cell.setCellValue("Total Route");

            cell = row_route.createCell(1);
            cell.setCellValue(":");

            cell = row_route.createCell(2);
            cell.setCellValue(total_route);


            Row row_TotalPlanningRoute = sheet1.createRow(incrementNumber + 3);
            String total_route_planning_ = responseObject.getString("total_route_planning");
            //DATA A
            cell = row_TotalPlanningRoute.createCell(0);
            cell.setCellValue("Total Planned Route");

            cell = row_TotalPlanningRoute.createCell(1);
            cell.setCellValue(":");

            cell = row_TotalPlanningRoute.createCell(2);
            cell.setCellValue(total_route_planning_);


            Row row_MissTotalRoute = sheet1.createRow(incrementNumber + 4);
            String total_route_miss = responseObject.getString("total_route_miss");
            //DATA A
            cell = row_MissTotalRoute.createCell(0);
            cell.setCellValue("Total Missed Route");

            cell = row_MissTotalRoute.createCell(1);
            cell.setCellValue(":");

            cell = row_MissTotalRoute.createCell(2);
            cell.setCellValue(total_route_miss);


            Row row_UnPlanningRoute = sheet1.createRow(incrementNumber + 5);
            String total_route_not_planning = responseObject.getString("total_route_not_planning");
            //DATA A
            cell = row_UnPlanningRoute.createCell(0);
            cell.setCellValue("Total Unplanned Route");

            cell = row_UnPlanningRoute.createCell(1);
            cell.setCellValue(":");

            cell = row_UnPlanningRoute.createCell(2);
            cell.setCellValue(total_route_not_planning);




        }
        catch (final JSONException e) {
            e.printStackTrace();
        }

        // The same fixed path is rebuilt in notification, sendEmail and viewReport, so the file
        // name passed here must match theirs.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SalesPro";
        reportFile = new File(root, fileName);
        reportFile.getParentFile().mkdirs();

        // An existing file is deleted before writing. A failed delete is only printed, and
        // FileOutputStream then overwrites the file anyway.
        if (reportFile.exists()){

            if (reportFile.delete()){
                System.out.println("file Deleted :" + root);
            }else{
                System.out.println("file not Deleted :" + root);
            }
        }


        FileOutputStream os = null;

        try {
            os = new FileOutputStream(reportFile);
            wb.write(os);
            Log.w("FileUtils", "Writing file" + reportFile);
            success = true;

            // Only a completed write leads to the choice dialog and the notification. Otherwise
            // the content is unlocked at the end of the method.
            if (success){
                selectAction();
                notification("Sales Visiting Time");

            }
        } catch (IOException e) {
            Log.w("FileUtils", "Error writing " + reportFile, e);
        } catch (Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            // The stream is closed whether or not the write worked, and any error during close is
            // ignored.
            try {
                if (null != os)
                    os.close();
            } catch (Exception ex) {
            }
        }

        if (!success) functionApp.setEnable(true, l, rootView);
        return success;

    }

    /**
     * Offers open, email or cancel in a dialog that the back key cannot dismiss, so one of the
     * three choices must end the disabled state. Open leaves the content disabled until
     * onActivityResult; the other two re-enable it at once. Choices are matched by their label
     * text.
     */
    private void selectAction(){
        final CharSequence[] items = { activity.getString(R.string.openFile), activity.getString(R.string.sendEmail), activity.getString(R.string.cancel) };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(activity.getString(R.string.openFile))) {
                    viewReport();
                }
                else {
                    if (items[item].equals(activity.getString(R.string.sendEmail))) {
                        LinearLayout l = rootView.findViewById(R.id.ll_content);
                        FunctionApp functionApp = new FunctionApp();
                        functionApp.setEnable(true, l, rootView);
                        enterEmail();
                    } else {
                        if (items[item].equals(activity.getString(R.string.cancel))) {
                            LinearLayout l = rootView.findViewById(R.id.ll_content);
                            FunctionApp functionApp = new FunctionApp();
                            functionApp.setEnable(true, l, rootView);
                            dialog.dismiss();
                        }
                    }
                }
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reads the exported file from disk again and encodes it with FunctionApp.FileToString. An
     * empty result counts as a read failure and only shows a toast. Otherwise it posts the file
     * with the address and date range to the server and re-enables the content when the response
     * or error arrives.
     */
    private void sendEmail(){
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SalesPro";
        File reportFile = new File(root, "EmployeeVisitingTime.xls");
        String fileBase64 = new FunctionApp().FileToString(reportFile);
        if (!fileBase64.equals("")) {
            String url = baseUrl + "android_sales_pro/send_file";
            LinearLayout l = rootView.findViewById(R.id.ll_content);
            LinearLayout no = rootView.findViewById(R.id.ll_no_data);
            FunctionApp functionApp = new FunctionApp();
            functionApp.setDisabled(true, l, rootView);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    new FunctionApp().addLogD(logTag, "Respon Send File : " + s);
                    // Parsing json object response
                    // response will be a json object
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        Boolean status = jsonObj.getBoolean("status");
                        int res_code = jsonObj.getInt("res_code");
                        String messages = jsonObj.getString("message");

                        // On success the alert names the address the file was sent to; on failure
                        // it shows the server's message.
                        if (status) {
                            new FunctionApp().alertInformation(activity, activity.getString(R.string.sent) + " " + emailAddress);
                        } else {
                            new FunctionApp().alertInformation(activity, messages);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new FunctionApp().setEnable(true, l, rootView);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new FunctionApp().setEnable(true, l, rootView);
                    Log.e(logTag, "Error.Response " + error);
                }
            }) {

                /**
                 * Passing the request parameters
                 */

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("CompanyID", companyId);
                    params.put("DeviceID", deviceId);
                    params.put("BranchID", userId);
                    params.put("email", emailAddress);
                    // These keys differ from the start_date and end_date keys used by loadData.
                    params.put("startDate", startDateText.getText().toString());
                    params.put("endDate", endDateText.getText().toString());
                    params.put("File", fileBase64);
                    params.put("FileName", "EmployeeVisitingTime.xls");
                    new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params.toString());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }else {
            new FunctionApp().showToast(activity, "File error");
        }
    }

    /**
     * Replaces the map and list on every load, so groups from earlier loads never mix with new
     * ones. Groups follow the order in which each date label first appears. For example, visits
     * dated D1, D2, D1 give group D1 with two children and then group D2 with one. A JSON error
     * stops the loop before any adapter is set, though dataArray already holds the data for
     * export.
     */
    private void setData(JSONArray data){
        try{
            dataList = new LinkedHashMap<>();
            deptList = new ArrayList<>();
            dataArray = data;
            // Parsing json

            for (int i = 0; i < data.length(); i++) {
                // Get the current visit (json object) data
                JSONObject obj = data.getJSONObject(i);

                String ID = obj.getString("ID");
                String Customer = obj.getString("customer");
                String Duration = obj.getString("duration");
                String Checkin= obj.getString("checkIn");
                String Checkout = obj.getString("checkOut");
                String Date = obj.getString("date");
                String Address = obj.getString("Address");
                String CheckInAddress = obj.getString("CheckInAddress");
                String CheckOutAddress = obj.getString("CheckOutAddress");
                String ImgSales = obj.getString("ImgSales");
                String Notes = obj.getString("Notes");
                String TemplateName = obj.getString("TemplateName");
                // getJSONArray throws if either array is missing or null, and that aborts the
                // whole list.
                JSONArray TemplateValue = obj.getJSONArray("TemplateValue");
                JSONArray Attachment = obj.getJSONArray("Attachment");
                String getDate = new FunctionApp().conversionDate(Date,activity);
                String CheckIn = new FunctionApp().conversionTime(Checkin);
                String CheckOut = new FunctionApp().conversionTime(Checkout);
                String Duration_code = new FunctionApp().checkTimeNull(Duration);

                // The group label is the localized date word followed by the converted date, so
                // visits whose converted dates match share a group.
                addList(activity.getString(R.string.date)+" "+ getDate ,ID,Customer,Duration_code,CheckIn,CheckOut,Address,CheckInAddress,CheckOutAddress,ImgSales,Notes,Attachment,TemplateValue,TemplateName);
            }
            myExpandableListAdapter = new MyExpandableListAdapter(activity,
                    deptList);
            // setting list adapter
            simpleExpandableListView
                    .setAdapter(myExpandableListAdapter);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the slideshow at the first attachment of the visit last shown in historyDetail. It
     * uses getFragmentManager, the manager that holds this fragment, not its child manager.
     */
    private void showAttachment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", images);
        bundle.putInt("position", 0);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "slideshow");
    }

    /**
     * Showing the picker through the child fragment manager ties it to this fragment's lifecycle.
     */
    private void showDialog(int DateCode){
        DialogFragment newFragment = new SelectDateFragment(DateCode);
        newFragment.show(getChildFragmentManager(), "DatePicker");
    }

    /**
     * Static so the system can recreate it without an enclosing History instance. It works only
     * through the outer static date fields and text views.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        int pickerYear;
        int pickerMonth;
        int pickerDay;
        int pickerType;

        /**
         * The public no-argument constructor is what the system calls when it recreates the
         * dialog; pickerType then comes from the saved arguments.
         */
        public SelectDateFragment(){
        }

        public SelectDateFragment(int DateCode){
            // Kept in the arguments, so a picker the system makes again (after a rotation or a
            // restore) still knows its end.
            Bundle arguments = new Bundle();
            arguments.putInt("pickerType", DateCode);
            setArguments(arguments);
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on the stored date for its end. A code matching neither end leaves
            // year, month and day at 0.
            this.pickerType = getArguments().getInt("pickerType");

            if(pickerType == startDateCode){
                this.pickerYear = startYear;
                this.pickerMonth = startMonth;
                this.pickerDay = startDay;
            }

            if(pickerType == endDateCode){

                this.pickerYear = endYear;
                this.pickerMonth = endMonth;
                this.pickerDay = endDay;
            }


            return new DatePickerDialog(getActivity(), this, pickerYear, pickerMonth, pickerDay);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

            // The stored date is updated first, so reopening the picker starts from the chosen
            // date.
            if(pickerType == startDateCode){
                startYear = year;
                startMonth = month;
                startDay = dayOfMonth;
            }

            if(pickerType == endDateCode){
                endYear = year;
                endMonth = month;
                endDay = dayOfMonth;
            }

            // DatePicker months are zero-based, but populateSetDate expects 1-based months, hence
            // month+1.
            populateSetDate(year, month+1, dayOfMonth);
        }


        /**
         * Writes the chosen date as year-month-day into the matching text view. The list does not
         * reload here; loadData reads these texts when Search is pressed.
         */
        public void populateSetDate(int year, int month, int day) {

            String getMonth = new FunctionApp().getMonth(month);
            String getDay = new FunctionApp().getDay(day);

            if(pickerType == startDateCode){
                startDateText.setText(year+"-"+getMonth+"-"+getDay);
            }

            if(pickerType == endDateCode){
                endDateText.setText(year+"-"+getMonth+"-"+getDay);
            }
        }
    }

    /**
     * Sends the file to a chooser with request code 112, so onActivityResult can re-enable the
     * content when the user returns. The read permission flag is set only when some app can handle
     * the intent.
     */
    private void viewReport() {
        Intent target = new Intent(Intent.ACTION_VIEW);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SalesPro";
        File applicationDirectory = new File(root, "EmployeeVisitingTime.xls");
        target.setDataAndType(new FunctionApp().provider(activity, applicationDirectory),"application/*");
        if (target.resolveActivity(activity.getPackageManager()) != null){
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intent = Intent.createChooser(target, "Select Attachment");
            startActivityForResult(intent, 112);
        } else {
            // No app can open it, so no result comes back to unlock the content.
            new FunctionApp().setEnable(true, rootView.findViewById(R.id.ll_content), rootView);
        }
    }

    private void visibleContent(View v){
        v.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 112 re-enables the content, including a cancelled chooser.
        if (requestCode == 112){
            LinearLayout l = rootView.findViewById(R.id.ll_content);
            FunctionApp functionApp = new FunctionApp();
            functionApp.setEnable(true, l, rootView);
        }
    }

    /**
     * Views are matched by identity, and a click matches at most one of the fields below.
     */
    @Override
    public void onClick(View v) {
        if (v == exportButton) export();
        if (v == exportText) export();
        if (v == startDateText) showDialog(startDateCode);
        if (v == endDateText) showDialog(endDateCode);
        if (v == searchButton) loadData();
        if (v == filterText) filterDialog.show();
        if (v == closeImageView) filterDialog.cancel();
        if (v == btn_attachment) showAttachment();
        if (v == newCustomerText) new FunctionApp().intentFinish(activity, NewCustomer.class);

    }

    /**
     * Setup order matters. The session and device ids must exist before loadData builds its
     * parameters, and the date defaults must be set before filter formats them. filter must also
     * run before loadData, which cancels the filter sheet and reads its date texts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history, container, false);
        activity = getActivity();
        context = getContext();
        logTag = new FunctionApp().getTAG(activity);
        baseUrl = activity.getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        session = new SessionMeneger(activity, "user");
        deviceId = new FunctionApp().DeviceID(activity);
        companyId = session.getCompanyID();
        userId = session.getUserID();

        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH);
        // the start date defaults to the first day of the current month
        startDay = 1;
        endYear = startYear;
        endMonth = startMonth;
        // The end date defaults to today, so the first load covers the current month up to today.
        endDay = now.get(Calendar.DATE);

        filterText = (TextView) rootView.findViewById(R.id.txt_filter);
        exportText = (TextView) rootView.findViewById(R.id.txt_export);
        newCustomerText = (TextView) rootView.findViewById(R.id.txt_new_customer);
        filter();
        simpleExpandableListView = (ExpandableListView) rootView.findViewById(R.id.simpleExpandableListView);
        loadData();

        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view,
                                        int groupPosition, int childPosition, long id) {

                // Group and child positions index deptList directly, since the adapter was built
                // from that same list. Returning false leaves the click unconsumed.
                ChildItemsInfo childItemsInfo = deptList.get(groupPosition).getList()
                        .get(childPosition);
                historyDetail(childItemsInfo);
                return false;
            }
        });
        exportText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        newCustomerText.setOnClickListener(this);
        new FunctionApp().GoogleAnalityct(activity,logTag);

        return rootView;
    }
}
