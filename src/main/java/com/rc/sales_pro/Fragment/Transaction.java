/*
 * Shows one open sales visit and drives it through to check-out. onCreateView reads ids from the
 * sessions, fills the customer fields from a local cursor, then asks the server for the visit
 * detail, which overwrites those fields, stores the row through ModelTransaction and starts an
 * elapsed-time ticker. Buttons save the notes, add or delete image attachments (picked or shot,
 * scaled, watermarked with latlng, uploaded, then the list is reloaded) and check out, where
 * validate compares the GPS position with the customer location and radius before checkOut posts.
 * Each POST to baseUrl disables ll_content while it runs and enables it again in both the success
 * and the error listener.
 */
package com.rc.sales_pro.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.rc.sales_pro.DB.ModelTransaction;
import com.rc.sales_pro.Fragment.Home.Home;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.NotesCustome.GalleryAdapter;
import com.rc.sales_pro.NotesCustome.Image;
import com.rc.sales_pro.NotesCustome.SlideshowDialogFragment;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;
import com.rc.sales_pro.SessionTransaction;
import com.rc.sales_pro.Template;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick compares the clicked view by identity with the stored buttons
 * and the address text.
 */
public class Transaction extends Fragment implements View.OnClickListener {

    //komponent
    View rootView;
    /**
     * activity and context are set in onCreateView and are used by every dialog, toast and request
     * built later.
     */
    Activity activity;
    Context context;

    //LOG
    String logTag = "TRANSACTION";

    //session
    String transactionId;
    /**
     * Identity values filled in onCreateView; branchId takes the user session's getUserID value.
     * All three go with every POST, together with transactionId.
     */
    String baseUrl, branchId, deviceId, companyId;
    /**
     * Customer position, set from the local cursor or from getTransaction; while it is still null,
     * validate counts the distance as 0.
     */
    LatLng location;
    /**
     * GPS position as a "lat,lng" string from the gps session. validate splits it on the comma,
     * and it is also printed on attachment watermarks and sent with check-out.
     */
    String latlng;
    /**
     * Set by getAddress from the formatted_address of the first geocode result.
     */
    String address;

    /**
     * A single queue per view, created in onCreateView and stopped in onDestroyView.
     */
    RequestQueue requestQueue;

    //session
    SessionTransaction sessionTransaction;
    /**
     * validate goes on only when this session's getStatusGps returns 1.
     */
    SessionMeneger sessionGps;

    TextView txtCustomer, txtAddress, txtNotes, txtCheckInDate, txtDay, txtHour, txtMinute, txtSecond,txtSecondAlt;
    EditText edtMeetWith, edtNotes;
    ProgressBar progressBar;
    LinearLayout dayLayout;
    Button btnCheckOut, btnSaveNote, btnAttachment, btnAttachmentDelete, btnTemplate;
    /**
     * Allowed distance in the same unit as SphericalUtil's result (metres); it is compared with
     * distance in validate.
     */
    int radius;
    /**
     * Measured metres between the GPS fix and the customer location, set in validate and posted by
     * checkOut.
     */
    double distance;
    String notes, meetWith;
    /**
     * Either "good" or "not good", decided in validate and posted as the "title" parameter.
     */
    String distanceStatus;

    //attachment
    int galleryRequestCode = 1;
    /**
     * onActivityResult handles code 2 by reading a bitmap from the "data" extra. The camera launch
     * in dispatchTakePictureIntent uses code 3 with a MediaStore output uri.
     */
    int cameraRequestCode = 2;
    /**
     * Adapter over the images list. getAttachment swaps it for a new instance on the same list.
     */
    private GalleryAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Shared by the adapter, the slideshow dialog and the long-press handler. Each Image carries
     * its own selected flag, and getAttachment rebuilds the whole list.
     */
    private ArrayList<Image> images;

    //template
    int templateRequestCode = 12;

    //timer
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created when the fragment is constructed; the ticker runnable is posted on it, so the view
     * updates run on that handler's looper.
     */
    private Handler handler = new Handler();
    /**
     * The server "checkIn" value, which sdf must be able to parse (yyyy-MM-dd HH:mm:ss). If it is
     * empty, no ticker starts.
     */
    String checkInTime;
    private Runnable runnable;
    /**
     * Rewritten on every tick as hours:minutes:seconds with whole days dropped, so 1 day 2 h 3 min
     * 4 s gives "02:03:04". checkOut posts it, and it stays "00:00:00" if the ticker never ran.
     */
    String duration = "00:00:00";


    private void FuncToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs latlng in the "lat,lng" form: without a comma, splitValue[1] throws, and non-numeric
     * parts make parseDouble throw. Whether the fix is inside or outside the radius, checkOut is
     * still posted; the result only sets distanceStatus.
     */
    private void validate() {
        if (sessionGps.getStatusGps() == 1) {
            latlng = sessionGps.getLatlng();

            String[] splitValue = latlng.split(",");

            String myLatitude = splitValue[0];
            String myLongitude = splitValue[1];
            LatLng myLatLng = new LatLng(Double.parseDouble(myLatitude), Double.parseDouble(myLongitude));
            distance = 0;

            if (location != null) {
                distance = SphericalUtil.computeDistanceBetween(location, myLatLng);
            }
            // Equality counts as inside. With radius 100, a distance of 100.0 gives "good" and
            // 150.3 gives "not good".
            if (distance <= radius) {
                distanceStatus = "good";
            } else {
                distanceStatus = "not good";
            }
            checkOut();
        } else {
            FuncToast(activity.getString(R.string.currentNot));
        }
    }

    /**
     * Two modes. "CheckOut", from the button, asks for confirmation, and yes runs validate.
     * "CheckOutAuto", from the ticker, shows the alertOutsite text, and yes goes straight to Index
     * without posting a check-out. In either mode, no only closes the dialog.
     */
    private void alertCheckOut(final String targets) {
        int message = R.string.alertCheckOut;

        if (targets.equals("CheckOutAuto")) {
            message = R.string.alertOutsite;
        }

        String msg = activity.getString(message);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.alertDialog);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (targets.equals("CheckOutAuto")) {
                            intent(Index.class);
                        } else {
                            validate();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Only the manual mode can be dismissed with back or an outside tap; the auto prompt has
        // to be answered with a button.
        boolean cancel;
        if (targets.equals("CheckOut"))
            cancel = true;
        else
            cancel = false;

        alertDialogBuilder.setCancelable(cancel);
        alertDialogBuilder.setTitle(activity.getString(R.string.information));
        alertDialogBuilder.setMessage(msg);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Yes starts the geocode chain: getMyAddress, then getAddress, which calls checkOut once an
     * address is parsed.
     */
    private void alertDistance() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.alertDialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getMyAddress();
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setTitle("Information");
        alertDialogBuilder.setMessage("Are you sure want to Check In outside the Business Partner's Location?");
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Previews and uploads the same bitmap. It is scaled by FunctionApp.scaleDown with 600, then
     * stamped with the current latlng by waterMark with 15. The watermarked copy is final so that
     * the Submit listener can pass it to uploadx.
     */
    private void alertAttachment(Bitmap image) {
        Bitmap bitmapImage = new FunctionApp().scaleDown(image, 600, true);
        final Bitmap watermark = FunctionApp.waterMark(bitmapImage, 15, latlng);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.alertDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.attachment, null);
        alertDialogBuilder.setView(dialogView);

        ImageView img = dialogView.findViewById(R.id.img_attachment);
        img.setImageBitmap(watermark);

        alertDialogBuilder.setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        uploadx(watermark);
                    }
                });

        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void alertDeleteAttachment() {
        // The count is read when the dialog is built, so the message shows something like
        // "deleteData(3 attachment)" using the resource strings.
        int count = mAdapter.CountSelected();

        String message = activity.getString(R.string.deleteData);
        String att = activity.getString(R.string.attachment);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.alertDialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        deleteDataAttachment();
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
        alertDialogBuilder.setMessage(message + "(" + count + " " + att + ")");
        alertDialogBuilder.create().show();
    }

    /**
     * Opens turn-by-turn navigation to the customer location in the Google Maps app. Any exception
     * is caught and ignored, for example no activity for that package or a null location, so the
     * tap then does nothing.
     */
    private void route() {
        try {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + location.latitude + "," + location.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the given activity with status=true, from="transaction" and the current transaction
     * id, and finishes the hosting activity.
     */
    private void intent(Class where) {
        Intent index = new Intent(activity, where);

        Bundle mBundle = new Bundle();
        mBundle.putBoolean("status", true);
        mBundle.putString("from", "transaction");
        mBundle.putString("transactionID", transactionId);
        index.putExtras(mBundle);
        activity.finish();
        startActivity(index);
    }

    /**
     * Runs after a successful check-out or when the server already reports the visit as complete.
     * It clears the transaction session, stops the ticker, swaps in Home and then leaves for
     * Index.
     */
    private void CheckOutAction() {
        sessionTransaction.checkOut();
        // The ticker must be removed here; otherwise its posted runnable keeps writing to this
        // fragment's views after it has been replaced.
        handler.removeCallbacks(runnable);

        Fragment fragment = new Home();
        getFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        intent(Index.class);
        new FunctionApp().anim_enter(activity);
    }

    /**
     * getData is read when the call is made, before the request is queued, so the selection at
     * that moment is what the server receives. On success the buttons are reset and getAttachment
     * reloads the list, which also drops every selection flag.
     */
    private void deleteDataAttachment() {
        String data = mAdapter.getData();
        String urlDelAtt = baseUrl + "android_sales_pro/delete_attachment";

        // Kept in a local so that both listeners can enable the same layout again after the
        // request.
        LinearLayout ll_main_linear = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, ll_main_linear, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlDelAtt,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FunctionApp().addLogD(logTag, "Respon delete Attachment : " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String message = jObj.getString("message");
                            Boolean status = jObj.getBoolean("status");

                            if (status) {
                                btnAttachmentDelete.setVisibility(View.GONE);
                                btnAttachment.setVisibility(View.VISIBLE);
                                getAttachment();
                            } else {
                                new FunctionApp().alertMessage(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The layout is enabled again after a success, a failure status or
                        // unparseable JSON alike.
                        new FunctionApp().setEnable(true, ll_main_linear, rootView);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, ll_main_linear, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("DeviceID", deviceId);
                params.put("CompanyID", companyId);
                params.put("BranchID", branchId);
                params.put("ID", transactionId);
                params.put("data", data);
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the values left by validate (latlng, distance, distanceStatus) and by the ticker
     * (duration). A reply missing status, res_code or message throws JSONException, which is only
     * printed, so the screen stays as it is.
     */
    private void checkOut() {
        String url = baseUrl + "android_sales_pro/checkOut";

        LinearLayout ll_main_linear = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, ll_main_linear, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FunctionApp().addLogD(logTag, "Respon Transaction CheckOut : " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Boolean status = jObj.getBoolean("status");
                            int res_code = jObj.getInt("res_code");
                            String message = jObj.getString("message");
                            if (status) {
                                CheckOutAction();
                            } else {
                                new FunctionApp().alertError(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FunctionApp().setEnable(true, ll_main_linear, rootView);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, ll_main_linear, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("latlng", latlng);
                params.put("id", transactionId);
                // This carries the measured distance, for example "150.3", not the allowed radius.
                params.put("radius", String.valueOf(distance));
                params.put("title", distanceStatus);
                params.put("duration", duration);
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Only the first element of "data" is read. Its values overwrite whatever onCreateView filled
     * from the local cursor, and the row is passed to ModelTransaction.checkTableTransaction.
     * Radius must be an integer string, and lat and lng decimal strings.
     */
    private void getTransaction() {
        String url = baseUrl + "android_sales_pro/transaction_detail";

        LinearLayout ll_main_linear = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, ll_main_linear, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FunctionApp().addLogD(logTag, "Respon Transaction Detail : " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Boolean status = jObj.getBoolean("status");
                            int res_code = jObj.getInt("res_code");
                            String message = jObj.getString("message");
                            if (status) {
                                JSONArray mArray = jObj.getJSONArray("data");
                                JSONObject mJSONObject = mArray.getJSONObject(0);

                                String customer = mJSONObject.getString("customer");
                                String address = mJSONObject.getString("address");
                                String notes = mJSONObject.getString("remark");
                                String notesSales = mJSONObject.getString("remarkSales");
                                String meetWith = mJSONObject.getString("MeetWith");
                                String radius = mJSONObject.getString("Radius");
                                String latitude = mJSONObject.getString("lat");
                                String longitude = mJSONObject.getString("lng");
                                // Stored in the field rather than a local because the ticker reads
                                // checkInTime on every tick.
                                checkInTime = mJSONObject.getString("checkIn");
                                String checkInText = mJSONObject.getString("checkInText");

                                ModelTransaction modelTransaction = new ModelTransaction(context);
                                modelTransaction.checkTableTransaction(mJSONObject);


                                txtCustomer.setText(customer);
                                txtAddress.setText(address);
                                txtNotes.setText(notes);
                                edtMeetWith.setText(meetWith);
                                edtNotes.setText(notesSales);
                                txtCheckInDate.setText(checkInText);

                                double lat = Double.parseDouble(latitude);
                                double lng = Double.parseDouble(longitude);
                                location = new LatLng(lat, lng);
                                Transaction.this.radius = Integer.parseInt(radius);

                                // An empty check-in time leaves the ticker off, and duration keeps
                                // its last value.
                                if (checkInTime.length() > 0) {
                                    countDownStart();
                                }

                                String StatusTransaction = mJSONObject.getString("StatusTransaction");
                                // A visit the server already marks "complete" is closed on the
                                // device at once through CheckOutAction.
                                if (StatusTransaction.equals("complete")) {
                                    CheckOutAction();
                                }

                            } else {
                                new FunctionApp().alertError(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FunctionApp().setEnable(true, ll_main_linear, rootView);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, ll_main_linear, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("ID", transactionId);
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Copies the two edit texts into fields before queueing, because getParams reads those fields
     * later when Volley builds the body. A success shows nothing; only a false status raises an
     * alert.
     */
    private void SaveNotePost() {
        meetWith = edtMeetWith.getText().toString();
        notes = edtNotes.getText().toString();
        String url = baseUrl + "android_sales_pro/notes";

        LinearLayout ll_main_linear = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, ll_main_linear, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FunctionApp().addLogD(logTag, "Respon Transaction Today : " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Boolean status = jObj.getBoolean("status");
                            int res_code = jObj.getInt("res_code");
                            String message = jObj.getString("message");
                            if (!status) {
                                new FunctionApp().alertError(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FunctionApp().setEnable(true, ll_main_linear, rootView);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, ll_main_linear, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("id", transactionId);
                params.put("meet_with", meetWith);
                params.put("notes", notes);
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * GET against the geocode url. If the reply cannot be parsed or has no results, the same
     * geocode request is built again with the current latlng and sent. A network error is only
     * logged, and checkOut runs only after an address is read.
     */
    private void getAddress(String url) {

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArray = jObj.getJSONArray("results");
                    JSONObject js = jArray.getJSONObject(0);
                    address = js.getString("formatted_address");
                    checkOut();

                } catch (JSONException e) {
                    e.printStackTrace();
                    String url = activity.getString(R.string.maps_url) + "maps/api/geocode/json?latlng=" + latlng + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                    getAddress(url);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error.Response " + error);
            }
        });
        requestQueue.add(stringRequest);
    }

    private void getMyAddress() {
        String url = activity.getString(R.string.maps_url) + "maps/api/geocode/json?latlng=" + latlng + "&key=YOUR_GOOGLE_MAPS_API_KEY";
        getAddress(url);
    }

    /**
     * Keeps the attach and delete buttons mutually exclusive: delete shows while at least one
     * image is selected, attach shows otherwise.
     */
    private void checkSelected() {
        if (mAdapter.CountSelected() > 0) {
            btnAttachmentDelete.setVisibility(View.VISIBLE);
            btnAttachment.setVisibility(View.GONE);
        } else {
            btnAttachmentDelete.setVisibility(View.GONE);
            btnAttachment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply's "data" array holds one string per attachment, each set as an Image's large value
     * with selection off. The list is cleared before parsing, so on a false status or bad JSON it
     * is left empty.
     */
    private void getAttachment() {
        String url = baseUrl + "android_sales_pro/get_attachment";

        LinearLayout ll_main_linear = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, ll_main_linear, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FunctionApp().addLogD(logTag, "Respon get Attachment : " + response);

                        // A fresh adapter over the same list replaces the old one after
                        // mAdapter.remove, so no selection state survives a reload.
                        if (mAdapter != null) {
                            mAdapter.remove();
                            mAdapter = new GalleryAdapter(activity, images);
                            recyclerView.setAdapter(mAdapter);
                        }

                        images.clear();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String message = jObj.getString("message");
                            Boolean status = jObj.getBoolean("status");
                            if (status) {
                                JSONArray jArray = jObj.getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    Image m = new Image();
                                    m.setLarge(jArray.getString(i));
                                    m.setSelected(false);
                                    images.add(m);
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FunctionApp().setEnable(true, ll_main_linear, rootView);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, ll_main_linear, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("DeviceID", deviceId);
                params.put("CompanyID", companyId);
                params.put("BranchID", branchId);
                params.put("ID", transactionId);
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //attachment action
    private void selectImage() {

        final CharSequence[] items = {"Camera", "Gallery", activity.getString(R.string.cancel)};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Camera")) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Gallery")) {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.setType("image/*");

                    startActivityForResult(Intent.createChooser(intent, "Select Attachment"),
                            galleryRequestCode);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }

        });

        builder.show();
    }

    /**
     * The bitmap is converted with FunctionApp.BitMapToString inside getParams, when Volley builds
     * the body. On success the attachment list is fetched again so the new image shows.
     */
    private void uploadx(Bitmap photo) {
        String urlAtt = baseUrl + "android_sales_pro/attachment";

        LinearLayout ll_main_linear = rootView.findViewById(R.id.ll_content);
        new FunctionApp().setDisabled(true, ll_main_linear, rootView);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlAtt,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new FunctionApp().addLogD(logTag, "Respon Upload Photo : " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String message = jObj.getString("message");
                            Boolean status = jObj.getBoolean("status");
                            if (status) {
                                getAttachment();
                            } else {
                                new FunctionApp().alertError(activity, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new FunctionApp().setEnable(true, ll_main_linear, rootView);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new FunctionApp().setEnable(true, ll_main_linear, rootView);
                Log.e(logTag, "Error.Response " + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("DeviceID", deviceId);
                params.put("CompanyID", companyId);
                params.put("BranchID", branchId);
                params.put("ID", transactionId);
                params.put("photo", new FunctionApp().BitMapToString(photo));
                new FunctionApp().addLogD(logTag, "Data yang akan dikirim " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Kept in a field because the camera result arrives later in onActivityResult, which reads the
     * captured image back from this uri.
     */
    Uri photoUri;

    /**
     * Inserts an empty MediaStore image row first so the camera writes its full-size picture there
     * through EXTRA_OUTPUT. The result comes back under request code 3.
     */
    private void dispatchTakePictureIntent() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "NEW Pictures");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, 3);
    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or camera is ignored.
        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            // The picker returns a content uri, which is decoded through the content resolver.
            Uri selectedImage = data.getData();
            try {
                Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                        selectedImage);
                alertAttachment(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // This path receives only the small bitmap in the "data" extra, not a stored file.
            Bitmap bmp = (Bitmap) data.getExtras().get("data");
            alertAttachment(bmp);
        }
        // The full picture is read from photoUri and saved again through getImageUri. That uri is
        // resolved to a file path, and the file is reloaded with handleSamplingAndRotationBitmap
        // before the preview.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap thumbnail = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                Uri return_uri = new FunctionApp().getImageUri(getActivity(), thumbnail);
                String ImagePath = FunctionApp.getRealPathFromURI(getActivity(), return_uri);
                Uri file = Uri.fromFile(new File(ImagePath));
                Bitmap bmp = FunctionApp.handleSamplingAndRotationBitmap(getActivity(), file);
                alertAttachment(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * The template screen is started for a result with templateRequestCode (12) and receives the
     * transaction id.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCheckOut) {
            alertCheckOut("CheckOut");
        } else if (v == txtAddress) {
            route();
        } else if (v == btnSaveNote) {
            SaveNotePost();
        } else if (v == btnAttachment) {
            selectImage();
        } else if (v == btnAttachmentDelete) {
            alertDeleteAttachment();
        } else if (v == btnTemplate) {
            Bundle mBundle = new Bundle();
            mBundle.putString("id", transactionId);
            new FunctionApp().intentResult(activity, Template.class, mBundle, templateRequestCode);
        }
    }

    /**
     * Session ids and requestQueue are set up before any request because getParams reads them.
     * Volley delivers responses on the main thread, so getTransaction's reply can only arrive
     * after this method returns, and its values replace those copied from the cursor below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.transaction, container, false);
        activity = getActivity();
        context = getContext();

        //session
        sessionTransaction = new SessionTransaction(context);
        sessionGps = new SessionMeneger(activity, "gps");
        transactionId = sessionTransaction.getTransactionID();
        baseUrl = activity.getString(R.string.base_url);
        requestQueue = Volley.newRequestQueue(activity);
        SessionMeneger sessionUser = new SessionMeneger(activity, "user");
        branchId = sessionUser.getUserID();
        deviceId = new FunctionApp().DeviceID(activity);
        companyId = sessionUser.getCompanyID();
        //komponent
        dayLayout = (LinearLayout) rootView.findViewById(R.id.ln_day);
        txtDay = (TextView) rootView.findViewById(R.id.txt_day);
        txtSecondAlt = (TextView) rootView.findViewById(R.id.txt_second2);

        txtHour = (TextView) rootView.findViewById(R.id.txt_hour);
        txtMinute = (TextView) rootView.findViewById(R.id.txt_minute);
        txtSecond = (TextView) rootView.findViewById(R.id.txt_second);

        txtCheckInDate = (TextView) rootView.findViewById(R.id.txt_checkin_date);
        TextView txtCheckInTime = (TextView) rootView.findViewById(R.id.txt_checkin_time);
        txtCustomer = (TextView) rootView.findViewById(R.id.txt_customer);
        txtAddress = (TextView) rootView.findViewById(R.id.txt_address);

        txtNotes = (TextView) rootView.findViewById(R.id.txt_notes);
        edtNotes = (EditText) rootView.findViewById(R.id.edt_Notes);

        txtNotes.setMovementMethod(new ScrollingMovementMethod());

        edtMeetWith = (EditText) rootView.findViewById(R.id.edt_MeetWith);

        btnCheckOut = (Button) rootView.findViewById(R.id.btn_checkOut);
        btnSaveNote = (Button) rootView.findViewById(R.id.btn_SaveNote);

        btnAttachment = (Button) rootView.findViewById(R.id.btn_Attachment);
        btnTemplate = (Button) rootView.findViewById(R.id.btn_Template);
        btnAttachmentDelete = (Button) rootView.findViewById(R.id.btn_AttachmentDelete);

        progressBar = (ProgressBar) rootView.findViewById(R.id.circularProgressbar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        ModelTransaction modelTransaction = new ModelTransaction(activity);
        Cursor crs = modelTransaction.TransactionDetail(transactionId);

        // The local cursor is used only when the transaction session's getCustomer returns
        // "customer".
        boolean internal = sessionTransaction.getCustomer().equals("customer");
        getTransaction();
        // Cursor columns as used here: 2 customer, 3 address, 4 latitude, 5 longitude, 6 notes, 8
        // radius.
        if (internal && crs.moveToFirst()) {
            crs.moveToPosition(0);
            // The fill is skipped when txtCustomer's current text is empty.
            if (txtCustomer.length() > 0) {
                txtCustomer.setText(crs.getString(2));
                txtAddress.setText(crs.getString(3));

                String notes = crs.getString(6);
                // A stored literal "null" is shown as blank notes.
                if (notes.equals("null")) {
                    txtNotes.setText("");
                } else {
                    txtNotes.setText(crs.getString(6));
                }

                String radius = crs.getString(8);

                double lat = Double.parseDouble(crs.getString(4));
                double lng = Double.parseDouble(crs.getString(5));
                location = new LatLng(lat, lng);
                Transaction.this.radius = Integer.parseInt(radius);
            }
        }
        crs.close();


        //attachment
        images = new ArrayList<>();
        // The adapter must exist before getAttachment is queued, because its reply calls
        // mAdapter.remove and notifyDataSetChanged. Three columns per row.
        mAdapter = new GalleryAdapter(activity, images);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(activity, recyclerView, new GalleryAdapter.ClickListener() {
            // A tap opens the slideshow over the whole list, starting at the tapped position.
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View view, int pos) {
                ImageView img = view.findViewById(R.id.thumbnail);
                Boolean selected = images.get(pos).isSelected();
                if (selected) {
                    images.get(pos).setSelected(false);
                    img.setPadding(0, 0, 0, 0);
                } else {
                    images.get(pos).setSelected(true);
                    img.setPadding(2, 2, 2, 2);
                    img.setBackgroundColor(Color.RED);
                }
                checkSelected();
            }
        }));
        getAttachment();
        // Read once here for the watermark and the geocode url; validate reads the session again
        // at check-out.
        latlng = sessionGps.getLatlng();
        btnCheckOut.setOnClickListener(this);
        btnSaveNote.setOnClickListener(this);
        btnAttachment.setOnClickListener(this);
        btnAttachmentDelete.setOnClickListener(this);
        txtAddress.setOnClickListener(this);
        btnTemplate.setOnClickListener(this);
        // Records the screen view under the logTag name.
        new FunctionApp().GoogleAnalityct(activity, logTag);
        return rootView;
    }

    /**
     * The ticker and the request queue belong to this view; the next onCreateView starts both
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
        requestQueue.stop();
    }

    /**
     * Starts a once-per-second ticker showing the time elapsed since checkInTime. The runnable is
     * kept in a field so CheckOutAction, the error paths and onDestroyView can remove it from the
     * handler.
     */
    private void countDownStart() {
        runnable = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                try {

                    // The next tick is posted before the work runs, so the ticker keeps going
                    // until removeCallbacks is called. The else branch, the catch block and
                    // onDestroyView call it; without them the loop would never end.
                    handler.postDelayed(this, 1000);


                    if (checkInTime.length() > 0) {

                        // Parsed with sdf in the device's default time zone.
                        Date checkInDate = sdf.parse(checkInTime);
                        Date currentDate = new Date();
                        long difference = currentDate.getTime() - checkInDate.getTime();

                        // 86,400,000 ms per day, then 3,600,000 per hour, 60,000 per minute and
                        // 1,000 per second. For a difference of 93,784,000 ms: 1 day, leaving
                        // 7,384,000; 2 hours, leaving 184,000; 3 minutes, leaving 4,000; so 4
                        // seconds.
                        long daysInMilli = 1000 * 60 * 60 * 24;
                        long hoursInMilli = daysInMilli / 24;
                        long minutesInMilli = hoursInMilli / 60;
                        long secondsInMilli = minutesInMilli / 60;

                        long elapsedDays = difference / daysInMilli;
                        difference = difference % daysInMilli;

                        long elapsedHours = difference / hoursInMilli;
                        difference = difference % hoursInMilli;

                        long elapsedMinutes = difference / minutesInMilli;
                        difference = difference % minutesInMilli;

                        long elapsedSeconds = difference / secondsInMilli;

                        // The day row is only ever made visible here; nothing in this ticker hides
                        // it again.
                        if (elapsedDays > 0) {
                            dayLayout.setVisibility(View.VISIBLE);
                        }

                        txtDay.setText(String.format("%02d", elapsedDays));
                        txtHour.setText(String.format("%02d", elapsedHours));
                        txtMinute.setText(String.format("%02d", elapsedMinutes));
                        txtSecondAlt.setText(String.format("%02d", elapsedSeconds));
                        // Days are dropped, so the posted duration wraps after 24 hours.
                        duration = String.format("%02d", elapsedHours) + ":" + String.format("%02d", elapsedMinutes) + ":" + String.format("%02d", elapsedSeconds);
                        String second = String.valueOf(elapsedSeconds);
                        // Progress follows the seconds of the current minute, 0 to 59.
                        progressBar.setProgress(Integer.parseInt(second));
                        txtSecond.setText(second);
                    } else {
                        // If checkInTime has become empty, the ticker stops and the auto check-out
                        // prompt opens.
                        handler.removeCallbacks(runnable);
                        alertCheckOut("CheckOutAuto");
                    }
                } catch (Exception e) {
                    // A ParseException from sdf or any other failure stops the ticker instead of
                    // retrying every second.
                    e.printStackTrace();

                    handler.removeCallbacks(runnable);

                }
            }
        };
        // The first tick runs without waiting a second, so the timer shows at once.
        handler.postDelayed(runnable, 0);
    }
}
