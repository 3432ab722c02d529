/*
 * Lets the user edit the notes and "meet with" text of one transaction and manage that
 * transaction's photo attachments on a server. On creation it reads session values and intent
 * extras, builds a three-column grid over a shared list of Image items, and fetches the attachment
 * list. Every network call is a Volley form POST that disables the ll_content layout while it runs
 * and re-enables it on a response or an error. Camera or gallery photos are scaled, watermarked
 * with the stored location and confirmed in a dialog before upload, after which the list is
 * reloaded. Long-pressing thumbnails toggles selection, which drives the delete menu item, and
 * submitting the texts returns to the Index screen on success.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.NotesCustome.GalleryAdapter;
import com.rc.sales_pro.NotesCustome.Image;
import com.rc.sales_pro.NotesCustome.SlideshowDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notes extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Shared with GalleryAdapter and handed to the slideshow; getAttachment clears and refills
     * this same list object rather than replacing it, so every adapter built over it sees the new
     * contents.
     */
    private ArrayList<Image> images;
    private GalleryAdapter mAdapter;
    EditText edt_MeetWith, edt_Notes;
    Button btn_sumbit;
    /**
     * Both come from the "user" session; userID is sent under the BranchID key in every request.
     */
    String companyID, userID;
    View rootView;
    /**
     * transactionID comes from the intent extras and identifies the record in every request; notes
     * and meetWith hold the field texts captured at submit time.
     */
    String baseUrl, deviceID,tag,latlng,transactionID,notes,meetWith;
    RequestQueue requestQueue;
    /**
     * Request codes for onActivityResult; the full-size camera capture uses the literal code 3
     * instead of either of these.
     */
    int GALLERY = 1, CAMERA = 2;
    SessionMeneger session,gpsSession;
    /**
     * Alias for this, used as the Context inside the anonymous listeners and dialogs.
     */
    Activity activity = this;
    /**
     * Null until onPrepareOptionsMenu runs; checkSelected and deleteData toggle its visibility.
     */
    MenuItem deleteItem;


    /**
     * Wires up the session, views, grid and touch handling, prefills the texts when opened from
     * home, then loads the existing attachments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(activity.getString(R.string.notes));
        rootView = getWindow().getDecorView().getRootView();
        tag = new FunctionApp().getTAG(activity);
        baseUrl = getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        deviceID = new FunctionApp().DeviceID(activity);
        session = new SessionMeneger(activity, "user");
        gpsSession = new SessionMeneger(activity, "gps");
        companyID = session.getCompanyID();
        userID = session.getUserID();
        // Read once here; every photo attached during this visit is watermarked with this value.
        latlng = gpsSession.getLatlng();

        edt_MeetWith = (EditText) findViewById(R.id.edt_MeetWith);
        edt_Notes = (EditText) findViewById(R.id.edt_Notes);
        btn_sumbit = (Button)findViewById(R.id.btn_sumbit);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view) ;

        // The screen expects extras; when status is false, transactionID stays null and the text
        // fields are not prefilled.
        Bundle bundle= getIntent().getExtras();
        if(bundle.getBoolean("status")){
            String from = bundle.getString("from");
            transactionID = bundle.getString("transactionID");
            // Only the "home" caller has its texts copied into the fields; other callers supply
            // just the transaction ID.
            if (from.equals("home")){
                edt_MeetWith.setText(new FunctionApp().checkNull(bundle.getString("meet_with")));
                edt_Notes.setText(new FunctionApp().checkNull(bundle.getString("notes")));
            }
        }

        images = new ArrayList<>();
        // The adapter starts over the still-empty list and is replaced each time getAttachment
        // gets a response.
        mAdapter = new GalleryAdapter(activity,images);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // A tap opens the slideshow at that position, and a long press toggles the item's
        // selection.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(activity, recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Bundle bundle = new Bundle();
                // The whole list goes to the slideshow together with the tapped index, so it opens
                // on that image.
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");

            }

            @Override
            public void onLongClick(View view, int position) {

                ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
                // Selection lives on the Image itself; padding 2 over a red background draws a red
                // frame, and clearing the padding removes that frame.
                if (images.get(position).isSelected() == true) {
                    images.get(position).setSelected(false);
                    imageView.setPadding(0, 0, 0, 0);

                } else {
                    images.get(position).setSelected(true);
                    imageView.setPadding(2, 2, 2, 2);
                    imageView.setBackgroundColor(Color.RED);

                }
                // Recomputed after every toggle so the delete item shows exactly while at least
                // one image is selected.
                checkSelected();
            }
        }));
        getAttachment();
        btn_sumbit.setOnClickListener(this);

        new FunctionApp().GoogleAnalityct(activity,tag);
    }
    /**
     * Fetches the attachment entries for transactionID and rebuilds the grid: each string in the
     * response's data array becomes one unselected Image whose large value is that string.
     */
    private void getAttachment(){
        final String URL= baseUrl+"android_sales_pro/get_attachment";
        final LinearLayout ll_list = (LinearLayout) rootView.findViewById(R.id.ll_content) ;
        new FunctionApp().setDisabled(true,ll_list,rootView);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag, "Respon get Attachment : " + response);

                // The old adapter's remove() runs and a new adapter bound to the same images list
                // takes its place before the list is refilled; with the selection gone, the menu
                // is prepared again, which hides the delete item.
                if (mAdapter != null)
                {
                    mAdapter.remove();
                    mAdapter = new GalleryAdapter(activity,images);

                    recyclerView.setAdapter(mAdapter);
                    invalidateOptionsMenu();

                }

                // Emptied before parsing, so a false status or a malformed response leaves the
                // grid with no items.
                images.clear();
                try {

                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    boolean status= jObj.getBoolean("status");
                    if(status){

                        // For example, a data array of ["a.jpg","b.jpg"] yields two Images with
                        // large set to "a.jpg" and "b.jpg", both unselected.
                        JSONArray  jsonArray = jObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Image image = new Image();
                            image.setLarge(jsonArray.getString(i));
                            image.setSelected(false);

                            images.add(image);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached whether parsing succeeded or failed, so the layout is not left disabled.
                new FunctionApp().setEnable(true,ll_list,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,ll_list,rootView);
                Log.e(tag, "Error.Response " + error);
            }
        }){
            // Volley calls this when it builds the request body, reading the fields as they are at
            // that moment.
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();
                params.put("DeviceID",deviceID);
                params.put("CompanyID",companyID );
                params.put("BranchID",userID );
                params.put("ID",transactionID );
                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(request);

    }

    /**
     * Leaves this screen for Index; used by the home button, the back button and a successful
     * submit.
     */
    private void finishNote(){
        new FunctionApp().intentFinish(activity, Index.class);
    }

    private void intent(Class target){

    }

    /**
     * Sends the edited texts for transactionID; on a true status the screen closes, otherwise the
     * server message is shown in an error alert.
     */
    private void proccessNote(){

        // Copied into fields because getParams runs later, when Volley builds the request, and
        // reads them from there.
        meetWith = edt_MeetWith.getText().toString();
        notes = edt_Notes.getText().toString();

        final String URL= baseUrl+"android_sales_pro/notes";
        final LinearLayout ll_list = (LinearLayout) rootView.findViewById(R.id.ll_content) ;
        new FunctionApp().setDisabled(true,ll_list,rootView);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag, "Respon Transaction Today : " + response);

                try {

                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("status");
                    // getInt throws when res_code is missing, so such a response goes to the catch
                    // block and neither closes the screen nor shows the message.
                    int res_code = jObj.getInt("res_code");
                    String message = jObj.getString("message");
                    if(success){
                        finishNote();
                    }else{
                       new FunctionApp().alertError(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after finishNote as well, re-enabling the layout on the screen being left.
                new FunctionApp().setEnable(true,ll_list,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,ll_list,rootView);
                Log.e(tag, "Error.Response " + error);
            }
        }){
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();
                params.put("CompanyID",companyID);
                params.put("DeviceID", deviceID);
                params.put("BranchID",userID);
                // This endpoint receives the transaction under the lowercase key "id", while the
                // attachment endpoints use "ID".
                params.put("id",transactionID);
                params.put("notes",notes);
                params.put("meet_with",meetWith);

                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(request);

    }

    /**
     * Home and back both go to Index; syncron reloads the attachments, attachment opens the photo
     * source picker, and delete asks for confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishNote();
                return true;

            case R.id.syncron:
                getAttachment();
                return true;
            case R.id.attachment:
                selectImage();
                return true;
            case R.id.delete:
                alertDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Scales the photo with a limit of 600, stamps latlng onto it with a size argument of 15, and
     * shows the result in a dialog that cannot be dismissed by tapping outside; Submit uploads
     * that stamped bitmap, and the negative button discards it.
     */
    private void alertAttachment(Bitmap source) {
         Bitmap bitmap = new FunctionApp().scaleDown(source,600, true);
         // Final so the Submit listener can pass the same stamped bitmap to upload.
         final Bitmap bitmap_watermark = new FunctionApp().waterMark(bitmap,15,latlng);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,R.style.alertDialog);
        LayoutInflater li = activity.getLayoutInflater();
        View dialogView = li.inflate(R.layout.attachment, null);
        alertDialog.setView(dialogView);
        ImageView attachment = (ImageView) dialogView.findViewById(R.id.img_attachment);

      attachment.setImageBitmap(bitmap_watermark);

        alertDialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                dialog.cancel();
                upload(bitmap_watermark);
           }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                dialog.cancel();
            }
        });
        alertDialog.setCancelable(false);
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Shows a bitmap in the attachment layout with only a cancel button; unlike alertAttachment,
     * this dialog can be dismissed by tapping outside it.
     */
    private void showImage(final Bitmap bitmap_watermark) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.alertDialog);
        LayoutInflater li = activity.getLayoutInflater();
        View dialogView = li.inflate(R.layout.attachment, null);
        alertDialog.setView(dialogView);
        ImageView attachment = (ImageView) dialogView.findViewById(R.id.img_attachment);

        attachment.setImageBitmap(bitmap_watermark);

        alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                dialog.cancel();
            }
        });
        alertDialog.setCancelable(true);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Posts the bitmap, encoded to a string by BitMapToString, as the photo field for
     * transactionID; on a true status the attachment list is fetched again so the new image
     * appears in the grid.
     */
    private void upload(final Bitmap bitmap){
        final String URL= baseUrl+"android_sales_pro/attachment";
        final LinearLayout ll_list = (LinearLayout) rootView.findViewById(R.id.ll_content) ;
        new FunctionApp().setDisabled(true,ll_list,rootView);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag, "Respon Upload Photo : " + response);

                try {

                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    boolean status = jObj.getBoolean("status");
                    if (status){
                     getAttachment();
                    }else{
                        // A false status leaves the grid unchanged and shows the server message.
                        new FunctionApp().alertError(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true,ll_list,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,ll_list,rootView);
                Log.e(tag, "Error.Response " + error);
            }
        }){
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();
                params.put("DeviceID",deviceID);
                params.put("CompanyID",companyID );
                params.put("BranchID",userID );
                params.put("ID",transactionID );
                params.put("photo",new FunctionApp().BitMapToString(bitmap));

                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Offers camera, gallery or cancel; the camera choice takes the full-size capture path, and
     * the gallery choice opens a picker limited to images with the GALLERY request code.
     */
    private void selectImage() {

        final CharSequence[] options = {"Camera", "Gallery", activity.getString(R.string.cancel)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(options[item].equals("Camera"))
                {
                    dispatchTakePictureIntent();
                }
                else if(options[item].equals("Gallery"))
                {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Attachment"), GALLERY);
                }
                else if(options[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    /**
     * Set by dispatchTakePictureIntent just before the capture starts, and read back when result
     * code 3 arrives.
     */
    Uri cameraImageUri;
    /**
     * Each handled request code turns its result into a Bitmap and passes it to alertAttachment;
     * cancelled or failed results are ignored because each branch requires RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY && resultCode == RESULT_OK) {

            // A gallery pick returns a content Uri, which is decoded into a full bitmap through
            // the content resolver.
            Uri imageUri = data.getData();
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                alertAttachment(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
                new FunctionApp().alertError(activity,e.getMessage());
            }

        }

        if (requestCode == CAMERA && resultCode == RESULT_OK) {

            // This branch reads the small bitmap that the capture activity puts in the "data"
            // extra.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            alertAttachment(bitmap);

        }


        // full-size photo taken through dispatchTakePictureIntent
        if (requestCode == 3 && resultCode == RESULT_OK) {
                try {
                    // Loads the full image written to cameraImageUri, stores it again through
                    // getImageUri, resolves that Uri to a file path, and passes the file Uri to
                    // handleSamplingAndRotationBitmap; that method's result goes to the
                    // confirmation dialog.
                    Bitmap   bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), cameraImageUri);
                    Uri tempUri = new FunctionApp().getImageUri(activity, bitmap);
                    File finalFile = new File(new FunctionApp().getRealPathFromURI(activity,tempUri));
                    Uri imageUri = Uri.fromFile(finalFile);
                    Bitmap mBitmap = new FunctionApp().handleSamplingAndRotationBitmap(activity,imageUri);
                    alertAttachment(mBitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

    }

    /**
     * Creates a MediaStore image entry first and passes its Uri as EXTRA_OUTPUT, so the camera
     * writes the full-size photo there instead of returning only a thumbnail.
     */
    private void dispatchTakePictureIntent() {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "NEW Pictures");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        cameraImageUri = activity.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 3);

    }


    /**
     * Runs before onCreate, so every getString call in this activity, including the menu and
     * dialog texts, resolves against the wrapped context and the locale from LocaleLanguage.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, new LocaleLanguage(newBase).getLocale() ));
    }


    /**
     * Replaces the default back behaviour so back navigation also goes to Index through
     * finishNote.
     */
    @Override
    public void onBackPressed() {
        finishNote();
    }

    /**
     * The activity is the click listener only for the submit button, so any other view is ignored.
     */
    @Override
    public void onClick(View view) {
        if(view ==btn_sumbit ){
        proccessNote();
        }
    }

    /**
     * Inflates three menu resources into the same menu, giving sync, attachment and delete actions
     * side by side.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater1=getMenuInflater();
        inflater1.inflate(R.menu.menu_syncron, menu);
        MenuInflater inflater2=getMenuInflater();
        inflater2.inflate(R.menu.menu_attachment, menu);
        MenuInflater inflater3=getMenuInflater();
        inflater3.inflate(R.menu.menu_delete, menu);

        return true;
    }

    /**
     * Caches the delete item and hides it each time the menu is prepared, so any later menu
     * refresh hides it again until checkSelected runs.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        deleteItem=menu.findItem(R.id.delete);
        deleteItem.setVisible(false);
        return true;
    }

    /**
     * Asks for confirmation and shows how many attachments are selected; with 2 selected the
     * message reads deleteData text followed by "(2 " plus the attachment text and ")". Yes calls
     * deleteData.
     */
    private void alertDelete(){
        String message = activity.getString(R.string.deleteData);
        String attachment = activity.getString(R.string.attachment);
        int count= mAdapter.CountSelected();

        AlertDialog.Builder alertDialog= new AlertDialog.Builder(activity,R.style.alertDialog);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                dialog.cancel();
                deleteData();
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                dialog.cancel();

            }
        });
        alertDialog.setTitle(activity.getString(R.string.information));
        alertDialog.setMessage(message+"("+String.valueOf(count)+" "+attachment+")");
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Takes the adapter's selection string before the request is queued and sends it as the data
     * field; on success the delete item is hidden and the list is fetched again, which rebuilds
     * the adapter with every item unselected.
     */
    private void deleteData(){
        final String data =  mAdapter.getData();
        final String URL= baseUrl+"android_sales_pro/delete_attachment";
        final LinearLayout ll_list = (LinearLayout) rootView.findViewById(R.id.ll_content) ;
        new FunctionApp().setDisabled(true,ll_list,rootView);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new FunctionApp().addLogD(tag, "Respon delete Attachment : " + response);
                try {

                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    boolean status = jObj.getBoolean("status");
                    if (status){
                        deleteItem.setVisible(false);
                        getAttachment();
                    }else{
                      // Failure here uses alertMessage, whereas the other requests use alertError.
                      new FunctionApp().alertMessage(activity,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true,ll_list,rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true,ll_list,rootView);
                Log.e(tag, "Error.Response " + error);
            }
        }){
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();
                params.put("DeviceID",deviceID);
                params.put("CompanyID",companyID );
                params.put("BranchID",userID );
                params.put("ID",transactionID );
                params.put("data",data);
                new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Shows the delete item while the adapter reports one or more selected images and hides it at
     * zero; deleteItem must already be set by onPrepareOptionsMenu.
     */
    private  void checkSelected(){
        if(mAdapter.CountSelected()>0){
            deleteItem.setVisible(true);

        }else{
            deleteItem.setVisible(false);

        }
    }
}
