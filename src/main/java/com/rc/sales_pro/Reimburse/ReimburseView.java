/*
 * Shows one reimbursement record loaded from the server by the "ID" extra of the launching intent,
 * and lets the user add or delete its image attachments. onCreate reads session values, wires a
 * grid of thumbnails backed by the shared images list, and calls get_detail; set_data renders the
 * response into the text views and refills that list. Camera or gallery picks arrive in
 * onActivityResult, which encodes each bitmap to a string and sends the batch through
 * upload_attachment. Long-pressing thumbnails selects them and reveals the delete item that leads
 * to deleteData; successful uploads and deletes reload through get_detail, and isUpdated decides
 * whether leaving reports success or cancel to the caller.
 */
package com.rc.sales_pro.Reimburse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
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
import com.rc.sales_pro.NotesCustome.SlideshowDialogFragment;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseView extends AppCompatActivity implements View.OnClickListener{
    /**
     * Alias of this, used as the Context inside anonymous listeners where this would mean the
     * listener.
     */
    Activity activity =this;
    View rootView;
    TextView tvCode,tvDate,tvType, tvAmount,tvRemark,tvStatus,tvRemarkApprove;
    RequestQueue requestQueue;
    /**
     * companyId, branchId, deviceId and reimburseId are set once in onCreate and sent with every
     * request in this class.
     */
    String tag, companyId,branchId,deviceId,baseUrl,reimburseId;
    /**
     * Assigned only in onPrepareOptionsMenu; checkSelected and the delete response use it, so they
     * rely on the menu having been prepared first.
     */
    MenuItem menuDelete;
    LinearLayout llApprove;
    ImageView imgAddImage;
    /**
     * These codes are the only way onActivityResult tells a gallery result from a camera result.
     */
    int galleryRequestCode = 11,cameraRequestCode = 12;
    private GalleryAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to every GalleryAdapter created here; set_data clears and
     * refills it in place, so the adapter and the slideshow see current data.
     */
    private ArrayList<Image> images;
    /**
     * Set after an upload response or a successful delete; read by onBackPressed and the up button
     * to choose the result sent back.
     */
    Boolean isUpdated = false;

    /**
     * Wraps the base context with the locale from LocaleLanguage before the activity uses it, so
     * getString and inflated layouts resolve in that language.
     */
    @Override
    protected void attachBaseContext( Context newBase) {
        LocaleLanguage localeLanguage = new LocaleLanguage(newBase);
        Context ctx = ContextWrapper.wrap(newBase,localeLanguage.getLocale());
        super.attachBaseContext(ctx);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery result: one or many images may come back, depending on how many the user picked.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            ClipData cd = data.getClipData();
            if (cd == null && data.getData() != null) {
                // a single picked image comes back as data instead of clip data
                cd = ClipData.newRawUri(null, data.getData());
            }
            new FunctionApp().addLogD(tag,"datanya : "+cd.getItemCount());
            JSONArray array = new JSONArray();
            // Worked example: the adapter holds 4 and the user picks 3; i=0 gives 4+0+1=5, i=1
            // gives 4+1+1=6, i=2 gives 7, so the alert shows and only 2 images are sent.
            for (int i=0;i<cd.getItemCount();i++){
                Uri uri = cd.getItemAt(i).getUri();
                // Limit of 6 attachments counts what the adapter already holds and the images
                // queued in this loop, so one pick cannot push the total past 6.
                if (mAdapter.getItemCount()+array.length()+1 > 6){
                    new FunctionApp().alertInformation(activity,getString(R.string.imageMax));
                    break;
                }else {
                    try {
                        // The full image is loaded from its content Uri, passed through scaleDown,
                        // and only the scaled copy is encoded and queued.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        Bitmap scaleBit = new FunctionApp().scaleDown(bitmap,600,true);
                        String str = new FunctionApp().BitMapToString(scaleBit);

                        array.put(str);

                    } catch (IOException e) {
                        // A failing image is reported and skipped; the loop goes on, and since
                        // array only grows on success, a failure does not count toward the limit.
                        e.printStackTrace();
                        new FunctionApp().alertError(activity,e.getMessage());
                    }
                }
            }
            // All queued strings go out in one request, whatever the array holds, including none.
            upload_attachment(array);
        }
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK){
            // With no output Uri set on the capture intent, the camera returns the photo as a
            // Bitmap in the "data" extra; it is encoded without scaling.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            JSONArray array = new JSONArray();
            // Same limit as the gallery: with 6 already attached, 6+1 exceeds 6 and nothing is
            // sent.
            if (mAdapter.getItemCount()+1 > 6){
                new FunctionApp().alertInformation(activity,getString(R.string.imageMax));
            }else {
                String str = new FunctionApp().BitMapToString(photo);
                array.put(str);
                upload_attachment(array);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the up button share this rule: any change made here returns success, otherwise
        // cancel.
        if (isUpdated){
            new FunctionApp().successIntent(getIntent(),activity);
        }else{
            new FunctionApp().cancelIntent(getIntent(),activity);
        }
    }

    @Override
    public void onClick(View view) {
        // Only imgAddImage registers this activity as its click listener.
        if (view == imgAddImage){
            selectImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reimburse_view);
        // Requires a theme with an action bar; getSupportActionBar would otherwise return null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.reimbursement));

        baseUrl = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        rootView = getWindow().getDecorView().getRootView();
        tag = ReimburseView.class.getSimpleName();
        SessionMeneger meneger = new SessionMeneger(activity,"user");
        companyId = meneger.getCompanyID();
        meneger.getActivation();meneger.getCompanyName();
        branchId = meneger.getUserID();
        deviceId = new FunctionApp().DeviceID(activity);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with an "ID" entry; bundle is used without a null
        // check.
        reimburseId = bundle.getString("ID");

        tvCode = (TextView) rootView.findViewById(R.id.edt_code);
        tvDate = (TextView) rootView.findViewById(R.id.edt_date);
        tvType = (TextView) rootView.findViewById(R.id.edt_type);
        tvAmount = (TextView) rootView.findViewById(R.id.edt_amout);
        tvRemark = (TextView) rootView.findViewById(R.id.edt_remark);
        tvStatus = (TextView) rootView.findViewById(R.id.edt_status);
        tvRemarkApprove = (TextView) rootView.findViewById(R.id.edt_remark_approve);
        llApprove = (LinearLayout) rootView.findViewById(R.id.ll_aprove);
        LinearLayout llAttach = (LinearLayout) rootView.findViewById(R.id.ll_attach);
        LinearLayout llAttach2 = (LinearLayout) rootView.findViewById(R.id.ll_attach2);
        imgAddImage = (ImageView) rootView.findViewById(R.id.img_add_image);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        images = new ArrayList<>();
        mAdapter = new GalleryAdapter(activity, images);

        // Six columns match the six-attachment limit, so all thumbnails fit on one row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity,6);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // A tap opens the slideshow at that image; a long press toggles its selection for
        // deletion.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(activity, recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The whole list and the tapped index go to the dialog, so it can page through
                // every attachment starting from the one touched.
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Create and show the dialog.
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View view, int position) {
                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                Boolean selected = images.get(position).isSelected();
                // Selecting adds 2 px padding over a red background to draw a red frame;
                // deselecting removes the padding so the image covers the background again.
                if (selected){
                    images.get(position).setSelected(false);
                    thumbnail.setPadding(0,0,0,0);
                }else {
                    images.get(position).setSelected(true);
                    thumbnail.setPadding(2,2,2,2);
                    thumbnail.setBackgroundColor(Color.RED);
                }
                // Keeps the delete menu item in step with the selection after every toggle.
                checkSelected();
            }
        }));
        imgAddImage.setOnClickListener(this);
        get_detail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources inflate into the same menu, giving the refresh and delete items side
        // by side.
        getMenuInflater().inflate(R.menu.menu_syncron, menu);
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending Volley responses from being delivered to this destroyed
        // activity.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home :
                if (isUpdated){
                    new FunctionApp().successIntent(getIntent(),activity);
                }else{
                    new FunctionApp().cancelIntent(getIntent(),activity);
                }

                return true;
            case R.id.syncron:
                // Manual refresh; the same request runs on start and after each successful change.
                get_detail();
                return true;
            case R.id.delete:
                alertDelete();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuDelete = menu.findItem(R.id.delete);
        // Hidden each time the menu is prepared; afterwards only checkSelected and a successful
        // delete change its visibility.
        menuDelete.setVisible(false);
        return true;
    }
    /**
     * Asks for confirmation, showing the selected count as message+"("+count+" "+attachment+")";
     * only Yes proceeds to deleteData.
     */
    private void alertDelete(){
        int count = mAdapter.CountSelected();
        String message = activity.getString(R.string.deleteData);
        String alertMessage = activity.getString(R.string.attachment);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,R.style.alertDialog);
        // Not cancelable, so the dialog closes only through Yes or No.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        deleteData();
                    }
                });
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setTitle(activity.getString(R.string.information));
        alertDialogBuilder.setMessage(message+"("+String.valueOf(count)+" "+alertMessage+")");
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    private void checkSelected(){
        if (mAdapter.CountSelected()>0){
            menuDelete.setVisible(true);
        }else{
            menuDelete.setVisible(false);
        }
    }
    private void deleteData(){
        // The adapter's getData builds this string; it is posted unchanged as the data field.
        String data = mAdapter.getData();
        String url = baseUrl +"android_sales_pro/DeleteAttachmentReimburse";
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // Content is disabled while the request runs; the response and error paths both enable it
        // again.
        new FunctionApp().setDisabled(true,content,rootView);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon delete Attachment : "+response);
                try {
                    JSONObject json = new JSONObject(response);
                    String message = json.getString("message");
                    boolean status = json.getBoolean("status");
                    // On success the delete item is hidden and the record reloaded, which builds a
                    // fresh adapter whose images all start unselected.
                    if (status){
                        menuDelete.setVisible(false);
                        isUpdated = true;
                        get_detail();
                    }else{
                        new FunctionApp().alertMessage(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true,content,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,content,rootView);
                Log.e(tag, "Error.Response "+error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("DeviceID", deviceId);
                params.put("CompanyID", companyId);
                params.put("BranchID", branchId);
                params.put("ID",reimburseId);
                params.put("data",data);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim "+params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void get_detail(){
        String url = baseUrl +"android_sales_pro/DetailReimburse";
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true,content,rootView);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon Transaction : "+response);
                try {
                    JSONObject json = new JSONObject(response);
                    // getBoolean, getInt and getString throw if a key is missing; the catch below
                    // shows that as an error alert.
                    Boolean status = json.getBoolean("status");
                    int res_code = json.getInt("res_code");
                    String message = json.getString("message");
                    if (status){
                        JSONObject data = json.getJSONObject("data");
                        set_data(data);
                    }else{
                        new FunctionApp().alertError(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new FunctionApp().alertError(activity,e.getMessage());
                }
                new FunctionApp().setEnable(true,content,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                params.put("ID",reimburseId);
                // The request URL itself is also posted as a field.
                params.put("url",url);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim "+params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void selectImage() {
        // Only the cancel label comes from resources; Camera and Gallery are fixed strings, and
        // the click handler compares against those literals.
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
                    // which onActivityResult loops over.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent,"Select Attachment"), galleryRequestCode);

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Adds an in-memory bitmap as an unselected image of type 2 and refreshes the grid.
     */
    private void setBitmap(Bitmap bitmap){
        Image image = new Image();
        image.setSelected(false);
        image.setBitmap(bitmap);
        image.setType(2);
        images.add(image);
        mAdapter.notifyDataSetChanged();
    }

    private void set_data(JSONObject json){
        // Every key is read before any view changes, so one missing key leaves the screen
        // untouched and shows an error instead.
        try {
            String code = json.getString("Code");
            String date = json.getString("Date");
            String name = json.getString("Name");
            String amount = json.getString("Amount");
            String remark = json.getString("Remark");
            String approveStatus = json.getString("ApproveStatus");
            String approveRemark = json.getString("ApproveRemark");
            String status = json.getString("Status");
            JSONArray attachment = json.getJSONArray("Attachment");
            tvCode.setText(code);
            tvDate.setText(date);
            tvType.setText(name);
            tvAmount.setText(amount);
            tvRemark.setText(remark);
            // ApproveStatus "1" means waiting, "2" approved, anything else rejected; Status "0"
            // then overrides with canceled, so ApproveStatus "2" with Status "0" shows canceled.
            if (approveStatus.equals("1")){tvStatus.setText(activity.getString(R.string.waiting));}
            else if (approveStatus.equals("2")){tvStatus.setText(activity.getString(R.string.approved));}
            else {tvStatus.setText(activity.getString(R.string.rejected));}

            if (status.equals("0")){tvStatus.setText(activity.getString(R.string.canceled));}

            tvRemarkApprove.setText(approveRemark);

            // The approval remark row shows only when the remark is non-empty.
            if (approveRemark.length() > 0){
                llApprove.setVisibility(View.VISIBLE);
            }else {
                llApprove.setVisibility(View.GONE);
            }

            // A new adapter over the same images list replaces the old one, after which the list
            // is cleared and refilled from the response.
            if (mAdapter != null){
                mAdapter.remove();
                mAdapter = new GalleryAdapter(activity,images);
                recyclerView.setAdapter(mAdapter);
            }
            images.clear();
            // Each attachment string becomes an unselected Image through setLarge, keeping the
            // server's order.
            for (int i = 0;i<attachment.length();i++){
                String img = attachment.getString(i);
                Image image = new Image();
                image.setSelected(false);
                image.setLarge(img);
                images.add(image);
            }
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            new FunctionApp().alertError(activity,e.getMessage());
        }
    }

    /**
     * Posts the encoded images for this record; a true status reloads the details so the grid
     * shows what the server now holds.
     */
    private void upload_attachment(JSONArray data){
        String url = baseUrl +"android_sales_pro/UploadReimburse";
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true,content,rootView);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag,"Respon Transaction : "+response);
                try {
                    // Set before parsing, so any response, even a failed status or malformed JSON,
                    // marks the record as changed.
                    isUpdated = true;
                    JSONObject json = new JSONObject(response);
                    Boolean status = json.getBoolean("status");
                    int res_code = json.getInt("res_code");
                    String message = json.getString("message");
                    if (status){
                        get_detail();
                    }else{
                        new FunctionApp().alertError(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true,content,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                params.put("ID",reimburseId);
                // The array is sent as its JSON text in a single Attachment field.
                params.put("Attachment",data.toString());
                params.put("url",url);
                new FunctionApp().addLogD(tag,"Data yang akan dikirim "+params);
                return params;
            }
        };
        requestQueue.add(request);
    }

}
