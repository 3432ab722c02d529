/*
 * Shows the day's check-in targets on a Google map and runs the check-in flows for a sales device.
 * Once the map is ready it either draws one marker from the local transaction row named in the
 * fragment arguments, or fetches today's transactions from the server and draws a marker for each.
 * Tapping a marker opens a detail sheet with driving time and a check-in button. There are three
 * kinds of check-in: at a marked transaction, at a customer picked from a server list, or "here"
 * with no customer. Each kind sets the shared fields action, latLng, distance and checkInStatus,
 * may ask for confirmation, then reverse-geocodes the position; getAddress uses action to choose
 * which POST to send. On success the check-in is stored in SessionTransaction and the fragment is
 * replaced by Transaction.
 */
package com.rc.sales_pro.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.rc.sales_pro.DB.ModelTransaction;
import com.rc.sales_pro.Fragment.AddCheckIn.CustomerAdapter;
import com.rc.sales_pro.Fragment.AddCheckIn.CustomerPojo;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;
import com.rc.sales_pro.SessionTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields act as shared state between dialogs and network callbacks, and each flow overwrites
 * them. action must be set before getMyAddress runs, because getAddress reads it when the
 * geocoding answer arrives, not when the request is made.
 */
public class Maps extends Fragment implements View.OnClickListener {
    String logTag = "MAPS";

    View rootView;
    Context context;
    Activity activity;
    Bundle arguments;
    String baseUrl;

    MapView mapView;
    GoogleMap googleMap;

    LayoutInflater inflater;

    Button addCheckInButton, checkInHereButton;
    /**
     * originAddress is shown in the confirmation dialog and stays empty until a distance-matrix
     * response has arrived. destLat and destLng hold the target of the latest detail sheet and are
     * used for navigation.
     */
    String originAddress = "", destLat, destLng, address;
    /**
     * Check-in radius of the marker in the open detail sheet, read from cursor column 8. It is
     * compared with a distance in meters, so a value of 100 allows check-in within 100 m.
     */
    int radius = 0;
    /**
     * Meters between the current position and the target, from SphericalUtil. It is forced to 0
     * for a "here" check-in and sent as a string, for example 0.0 becomes "0.0".
     */
    Double distance;
    /**
     * Taken from the tapped marker's title when its check-in button is pressed; proccessCheckIn
     * sends it as id and stores it in the session.
     */
    String transactionId;
    /**
     * Current position as a "lat,lng" string from the gps session. Several methods split it on the
     * comma and parse both halves as doubles.
     */
    String latLng;

    BottomSheetDialog detailSheet;
    ImageView cancelImage;
    Button checkInButton;
    TextView addressText, positionText, customerText, notesText, durationText, distanceText;

    /**
     * Root view of the customer dialog, kept so getAddress can pass it on to the customer check-in
     * post.
     */
    View customerView;

    SessionMeneger gpsSession;
    String companyId;
    String branchId;
    String deviceId;
    /**
     * One of "list", "addCheckInCustomer", "addCheckIn", or null; null means no check-in has been
     * asked for.
     */
    String action;
    List<Marker> markers = new ArrayList<>();
    String vendorId;
    /**
     * The customer dialog; the customer and "here" posts cancel it after a successful response.
     */
    AlertDialog alertDialog;
    /**
     * Set to "good" inside the radius and "not good" outside it, then sent as the Title or title
     * parameter.
     */
    String checkInStatus = "";
    EditText  searchInput;
    ListView customerList;
    /**
     * Stays null until getCustomer gets its first successful response, so the search and
     * item-click handlers check it first.
     */
    CustomerAdapter customerAdapter;

    RequestQueue requestQueue;

    /**
     * Short toast shown on the host activity.
     */
    private void FuncToast(String msg){
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The map loads asynchronously, so googleMap is only usable inside this callback; drawing
     * markers and the click listener both wait for it.
     */
    private void MapSycn() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // If neither fine nor coarse location is granted, the callback returns early, so
                // no markers and no click listener are set. This method does not request the
                // permission.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    googleMap.setMyLocationEnabled(true);
                }

                // Markers are drawn only when the gps session reports status 1. With arguments
                // present, only that one transaction is shown; without them, all of today's
                // transactions are fetched.
                if (gpsSession.getStatusGps() == 1) {
                    if (arguments != null) markerOne();
                    else markerAll();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.currentNot), Toast.LENGTH_SHORT).show();
                }

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Finds the tapped marker in markers by equals and opens its detail sheet.
                        // Returning true consumes the tap, so the map's default info window and
                        // camera move do not happen.
                        for (int i = 0; i < markers.size(); i++)
                            if (marker.equals(markers.get(i))) {
                                detail(markers.get(i));
                                break;
                            }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * The "here" check-in never compares against a radius. It sets distance to 0 and the status to
     * "good", and always asks for confirmation before geocoding.
     */
    private void addCheckIn() {
        if (gpsSession.getStatusGps() == 1) {
            action = "addCheckIn";
            latLng = gpsSession.getLatlng();
            distance = Double.valueOf(0);
            checkInStatus = "good";
            alertDistance();
        } else {
            FuncToast(activity.getString(R.string.currentNot));
        }
    }

    /**
     * Sends the customer check-in built from the shared fields. The content layout stays disabled
     * until either listener re-enables it.
     */
    private void addCheckInCustomerPost(final View v) {
        String URL = baseUrl + "android_sales_pro/addCheckIn";
        final RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_content);
        FunctionApp fa = new FunctionApp();
        fa.setDisabled(true, relativeLayout, rootView);
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Respon Transaction CheckIn Customer : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = jsonObject.getBoolean("status");
                    int res_code = jsonObject.getInt("res_code");
                    String message = jsonObject.getString("message");

                    if (status) {
                        // Check-in time is the device's local clock, formatted as year-month-day
                        // hours:minutes:seconds.
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        // The server's TransactionRouteID becomes the session's transaction id. If
                        // the key is missing, a JSONException skips the session write and the
                        // navigation, but the layout is still re-enabled below.
                        String transactionID = jsonObject.getString("TransactionRouteID");
                        alertDialog.cancel();
                        SessionTransaction sessionTransaction = new SessionTransaction(context);
                        sessionTransaction.checkIn(transactionID, "customer", date);
                        // After a successful check-in this fragment is replaced by Transaction,
                        // also when the answer comes after the state was saved (the app in the
                        // background); a fragment already detached only keeps the session.
                        if (isAdded()) getFragmentManager().beginTransaction().replace(R.id.fragment, new Transaction()).commitAllowingStateLoss();
                        FunctionApp fna = new FunctionApp();
                        fna.anim_enter(activity);
                    } else {
                        FunctionApp fna = new FunctionApp();
                        fna.alertError(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, after a rejected status and after a parse failure alike, so
                // the screen is never left disabled by a response.
                new FunctionApp().setEnable(true, relativeLayout, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FunctionApp fa = new FunctionApp();
                fa.setEnable(true, relativeLayout, rootView);
                Log.e(logTag, "Error.Response "+ error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Modul", "CheckInCustomer");
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("Address", address);
                params.put("Latlng", latLng);
                params.put("VendorID", vendorId);
                params.put("Radius", String.valueOf(distance));
                params.put("Title", checkInStatus);

                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Data yang akan dikirim "+ params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Same flow as the customer post, but with Modul CheckInHere and no VendorID; the session
     * stores the check-in with type "not".
     */
    private void addCheckInHerePost() {
        String URL = baseUrl + "android_sales_pro/addCheckIn";
        final RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_content);
        FunctionApp fa = new FunctionApp();
        fa.setDisabled(true, relativeLayout, rootView);
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Respon Transaction CheckIn Customer : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = jsonObject.getBoolean("status");
                    int res_code = jsonObject.getInt("res_code");
                    String message = jsonObject.getString("message");

                    if (status) {
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        String transactionID = jsonObject.getString("TransactionRouteID");
                        alertDialog.cancel();
                        SessionTransaction sessionTransaction = new SessionTransaction(context);
                        sessionTransaction.checkIn(transactionID, "not", date);
                        if (isAdded()) getFragmentManager().beginTransaction().replace(R.id.fragment, new Transaction()).commitAllowingStateLoss();
                        FunctionApp fna = new FunctionApp();
                        fna.anim_enter(activity);
                    } else {
                        FunctionApp fna = new FunctionApp();
                        fna.alertError(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true, relativeLayout, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FunctionApp fa = new FunctionApp();
                fa.setEnable(true, relativeLayout, rootView);
                Log.e(logTag, "Error.Response "+ error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Modul", "CheckInHere");
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("Address", address);
                params.put("Latlng", latLng);
                params.put("Radius", String.valueOf(distance));
                params.put("Title", checkInStatus);

                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Data yang akan dikirim "+ params);
                return params;
            }
        };
        requestQueue.add(request);
    }


    /**
     * Non-cancelable confirmation. Yes geocodes the position, and that leads to the post chosen by
     * action. No only closes the dialog, so nothing is sent and the shared fields keep their
     * values.
     */
    private void alertDistance() {
       AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder.setCancelable(false);

        View view = inflater.inflate(R.layout.alert_distance, null);
        builder.setView(view);

        TextView text = view.findViewById(R.id.txt_alert_distance);
        TextView message = view.findViewById(R.id.txt_message);
        // Uses the origin address from the latest distance-matrix response, or just the label if
        // none has arrived yet.
        message.setText(activity.getString(R.string.myLocation) + " " + originAddress);
        // For a "here" check-in the layout text is replaced with the alertCheckin string; other
        // actions keep the text from the layout.
        if (action.equals("addCheckIn")) text.setText(activity.getString(R.string.alertCheckin));

        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getMyAddress();
            }
        });

        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setTitle(activity.getString(R.string.information));
        builder.create().show();
    }

    /**
     * Check-in at a marked transaction. A great-circle distance in meters is compared with the
     * sheet's radius. With radius 100, a distance of 80 goes straight to geocoding as "good",
     * while 150 becomes "not good" and asks for confirmation first.
     */
    private void checkIn(final Marker marker) {
        if (gpsSession.getStatusGps() == 1) {
            action = "list";
            latLng = gpsSession.getLatlng();
            // Expects "lat,lng". A string with no comma throws ArrayIndexOutOfBoundsException, and
            // a non-numeric part throws NumberFormatException.
            String[] latlng = latLng.split(",");
            double latitude = Double.parseDouble(latlng[0]);
            double longitude = Double.parseDouble(latlng[1]);
            LatLng location = new LatLng(latitude, longitude);

            distance = SphericalUtil.computeDistanceBetween(marker.getPosition(), location);
            if (distance <= radius) {
                checkInStatus = "good";
                getMyAddress();
            } else {
                checkInStatus = "not good"; alertDistance();
            }
        } else {
            FuncToast(activity.getString(R.string.currentNot));
        }
    }

    /**
     * Builds the bottom sheet from the local transaction row whose key is the marker title.
     * Columns used: 1 position, 3 address, 4 and 5 coordinates, 6 notes, 7 check-in flag, 8
     * radius.
     */
    private void detail(final Marker marker) {
        detailSheet = new BottomSheetDialog(context);
        View view = View.inflate(activity, R.layout.maps_detail, null);

        cancelImage = view.findViewById(R.id.img_cancel);
        checkInButton = view.findViewById(R.id.btn_checkIn);
        addressText = view.findViewById(R.id.txt_address);
        positionText = view.findViewById(R.id.txt_position);
        customerText = view.findViewById(R.id.txt_customer);
        notesText = view.findViewById(R.id.txt_notes);
        durationText = view.findViewById(R.id.txt_duration);
        distanceText = view.findViewById(R.id.txt_distance);

        ModelTransaction modelTransaction = new ModelTransaction(context);
        Cursor cursor = modelTransaction.TransactionDetail(marker.getTitle());
        // The result of moveToPosition is not checked, so an empty cursor makes the getString
        // calls below throw.
        cursor.moveToPosition(0);

        radius = Integer.parseInt(cursor.getString(8));
        String status = cursor.getString(6);
        String notes;
        // The literal text "null" stored in column 6 counts as no notes and is shown as a single
        // space.
        if (status.equals("null")) notes = " ";
        else notes = status;

        destLat = cursor.getString(4);
        destLng = cursor.getString(5);

        String dest = destLat + "," + destLng;
        // Asynchronous. With from 1 the response later fills the duration and distance texts. It
        // also refreshes latLng and resets action to null.
        getDuration(dest, 1);

        customerText.setText(marker.getSnippet());
        positionText.setText(activity.getString(R.string.position) + " (" + cursor.getString(1) + ")");
        addressText.setText(cursor.getString(3));
        notesText.setText(notes);

        cancelImage.setOnClickListener(this);
        // When column 7 is 1, the check-in button is hidden and the sheet only shows details.
        if (cursor.getInt(7) == 1) checkInButton.setVisibility(View.GONE);
        // All cursor reads are done by here; the listeners below use only the marker and fields.
        cursor.close();
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailSheet.cancel();
                // Stored for proccessCheckIn, which sends it as id once geocoding succeeds.
                transactionId = marker.getTitle();
                checkIn(marker);
            }
        });

        // Reads destLat and destLng when tapped, so it always navigates to the latest sheet's
        // target.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { route(destLat, destLng); }
        });

        detailSheet.setContentView(view);
        detailSheet.show();
        FunctionApp n = new FunctionApp();
        n.GoogleAnalityct(activity, logTag);
    }

    /**
     * Sends a geocoding GET and, on success, calls the post that matches the current action.
     */
    private void getAddress(String URL) {
        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Respon get address : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    JSONObject object = jsonArray.getJSONObject(0);
                    // Only the first geocoding result is used; its formatted_address becomes the
                    // Address sent with every check-in post. An empty results array throws
                    // JSONException here, so no check-in post is made and, when one was asked
                    // for, "Address not found" is shown.
                    address = object.getString("formatted_address");

                    logD("myaddress " + address + " my from "+ action);
                    // When action is null nothing is posted. For example, after a detail sheet is
                    // opened, getDuration clears action, so its fallback geocode only updates
                    // address.
                    if (action != null) {
                        if (action.equals("list")) proccessCheckIn();
                        else if (action.equals("addCheckInCustomer")) addCheckInCustomerPost(customerView);
                        else if (action.equals("addCheckIn")) addCheckInHerePost();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The not-found toast is shown only when a check-in was asked for.
                    if (action != null) FuncToast(activity.getString(R.string.not_location));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { Log.e(logTag, "Error.Response "+ error); }
        });
        requestQueue.add(request);
    }

    /**
     * Loads the customer list for the dialog and keeps its content disabled until a response or
     * error arrives.
     */
    private void getCustomer(View v) {
        final List<CustomerPojo.Item> rowItemCustomer = new ArrayList<>();
        String URL = baseUrl + "android_sales_pro/customer";
        final Activity myActivity = activity;
        final View myView = v;
        final LinearLayout llNoData = v.findViewById(R.id.ll_no_data);
        final LinearLayout hiddenLayout = v.findViewById(R.id.ll_content);
        LinearLayout visibleLayout = v.findViewById(R.id.ll_progresbar);

        visibleLayout.setVisibility(View.VISIBLE);
        FunctionApp fa = new FunctionApp();
        fa.setDisabled(true, hiddenLayout, v);

        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Respon get Customer : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = jsonObject.getBoolean("status");
                    int res_code = jsonObject.getInt("res_code");
                    String message = jsonObject.getString("message");

                    // status true shows the list and rebuilds it from data; res_code 2 shows the
                    // no-data view; any other response shows the server message.
                    if (status) {
                        goneContent(llNoData, customerList);
                        ArrayList<CustomerPojo.Item> rowItem = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JSONObject object = jsonArray.getJSONObject(count);
                            String id = object.getString("VendorID");
                            String name = object.getString("Name");
                            String address = object.getString("Address");
                            String lat = object.getString("Lat");
                            String lng = object.getString("Lng");
                            String radius = object.getString("Radius");

                            CustomerPojo.Item item = new CustomerPojo.EntryItem(id, name, address, lat, lng, radius);
                            rowItem.add(item);

                        }

                        // A new adapter replaces any earlier one, and the search filter is applied
                        // to it from then on.
                        customerAdapter = new CustomerAdapter(myActivity, rowItem);
                        customerList.setAdapter(customerAdapter);
                    } else if (res_code == 2){
                        visibleContent(llNoData, customerList);
                    }
                    else {
                        FunctionApp fna = new FunctionApp();
                        fna.alertError(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                FunctionApp fna = new FunctionApp();
                fna.setEnable(true, hiddenLayout, myView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FunctionApp fna = new FunctionApp();
                fna.setEnable(true, hiddenLayout, myView);
                Log.e(logTag, "Error.Response "+ error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                // Sends the position held at send time, which alertAddCheckIn or getDuration set
                // from the gps session.
                params.put("Latlng", latLng);

                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Data yang akan dikirim ke "+ URL +" "+ params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    // from == 1 fills the duration and distance of the detail sheet
    private void getDuration(String end, final int from) {
        latLng = gpsSession.getLatlng();
        // A new sheet or customer dialog starts with no check-in asked for, so the fallback below
        // cannot post one left from an earlier flow.
        action = null;
        Log.d(logTag, "Halaman duration"+ latLng +" | "+ end);
        String key = "YOUR_DISTANCE_MATRIX_API_KEY";
        String URL = activity.getString(R.string.maps_url) + "maps/api/distancematrix/json?units=metric&mode=driving&origins=" + latLng + "&destinations=" + end + "&key=" + key;

        FunctionApp fa = new FunctionApp();
        // The key is masked before the URL is logged.
        fa.addLogD(logTag, "url pertama " + URL.replace(key, "***"));
        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Respon get duration : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray originAddresses = jsonObject.getJSONArray("origin_addresses");
                    // Stored for the confirmation dialog message.
                    originAddress = originAddresses.getString(0);

                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    JSONObject object = jsonArray.getJSONObject(0);
                    JSONArray elements = object.getJSONArray("elements");
                    // The texts are preformatted by the API, so they are shown as received.
                    String duration = elements.getJSONObject(0).getJSONObject("duration").getString("text");
                    String distance = elements.getJSONObject(0).getJSONObject("distance").getString("text");
                    // With from 0 only originAddress is wanted; the texts belong to the most
                    // recently built detail sheet.
                    if (from == 1) {
                        durationText.setText(duration);
                        distanceText.setText(" (" + distance + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the response can't be parsed, the code falls back to the geocoding
                    // lookup with the last known latLng. That lookup posts a check-in only if
                    // the user asked for one since this request.
                    getMyAddress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { Log.e(logTag, "Error.Response "+ error); }
        });
        requestQueue.add(request);
    }

    /**
     * Reverse-geocodes the current latLng; getAddress handles the result and any post that
     * follows.
     */
    private void getMyAddress() {
        String key = "YOUR_GEOCODING_API_KEY";
        String URL = activity.getString(R.string.maps_url) + "maps/api/geocode/json?latlng=" + latLng + "&key=" + key;
        getAddress(URL);
    }

    /**
     * Hides the first view and shows the second; visibleContent does the opposite.
     */
    private void goneContent(View view, View views) {
        view.setVisibility(View.GONE);
        views.setVisibility(View.VISIBLE);
    }

    private void logD(String string) {
        new FunctionApp().addLogD(logTag, string);
    }

    /**
     * Fetches today's transactions for markers. The camera is moved right away, without waiting
     * for the response.
     */
    private void markerAll() {
        String URL = baseUrl + "android_sales_pro/get_transaction_today";
        final RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_content);
        FunctionApp fa = new FunctionApp();
        fa.setDisabled(true, relativeLayout, rootView);
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Respon Transaction Today : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final Boolean status = jsonObject.getBoolean("status");
                    int res_code = jsonObject.getInt("res_code");
                    String message = jsonObject.getString("message");

                    // Markers are drawn only when status is true; otherwise nothing is drawn and
                    // the message is not shown.
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        setMarkerAll(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true, relativeLayout, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FunctionApp fa = new FunctionApp();
                fa.setEnable(true, relativeLayout, rootView);
                Log.e(logTag, "Error.Response "+ error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);

                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Data yang akan dikirim "+ params);
                return params;
            }
        };
        requestQueue.add(request);

        // MapSycn calls this only when gps status is 1, so a stored position is expected here.
        String location = gpsSession.getLatlng();
        String[] latlng = location.split(",");
        double latitude = Double.parseDouble(latlng[0]);
        double longitude = Double.parseDouble(latlng[1]);
        LatLng coordinate = new LatLng(latitude, longitude);

        // Zoom 12 centered on the device, the same level markerOne uses on the target.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(coordinate).zoom(12).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Shows one transaction from the fragment arguments: transactionID picks the local row, status
     * "1" gives a green icon and any other value red, and index is the label.
     */
    private void markerOne() {
        ModelTransaction modelTransaction = new ModelTransaction(context);
        Cursor cursor = modelTransaction.TransactionDetail(arguments.getString("transactionID"));
        cursor.moveToPosition(0);
        double latitude = Double.parseDouble(cursor.getString(4));
        double longitude = Double.parseDouble(cursor.getString(5));

        LatLng location = new LatLng(latitude, longitude);

        IconGenerator iconGenerator = new IconGenerator(activity);
        // A missing status argument makes equals throw a NullPointerException.
        if (!arguments.getString("status").equals("1")) iconGenerator.setStyle(IconGenerator.STYLE_RED);
        else iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
        Bitmap icon = iconGenerator.makeIcon(String.valueOf(arguments.getInt("index")));

        // The title carries the transaction ID so a tap can reload this row in detail; the snippet
        // is column 2.
        Marker marker = googleMap.addMarker(new MarkerOptions().position(location)
                .title(arguments.getString("transactionID"))
                .snippet(cursor.getString(2))
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
        cursor.close();
        markers.add(marker);

        CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(12).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Check-in for a marked transaction, used for action "list". Its parameter keys are lowercase
     * and include the transaction id; it does not cancel the customer dialog.
     */
    private void proccessCheckIn() {
        String URL = baseUrl + "android_sales_pro/checkIn";
        final RelativeLayout relativeLayout = rootView.findViewById(R.id.rl_content);
        FunctionApp fa = new FunctionApp();
        fa.setDisabled(true, relativeLayout, rootView);
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Respon Transaction CheckIn : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = jsonObject.getBoolean("status");
                    int res_code = jsonObject.getInt("res_code");
                    String message = jsonObject.getString("message");

                    if (status) {
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        SessionTransaction sessionTransaction = new SessionTransaction(context);
                        // Stored with type "customer" under the id taken from the marker, not one
                        // returned by the server.
                        sessionTransaction.checkIn(transactionId, "customer", date);
                        if (isAdded()) getFragmentManager().beginTransaction().replace(R.id.fragment, new Transaction()).commitAllowingStateLoss();
                        FunctionApp fna = new FunctionApp();
                        fna.anim_enter(activity);
                    } else {
                        FunctionApp fna = new FunctionApp();
                        fna.alertError(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new FunctionApp().setEnable(true, relativeLayout, rootView);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FunctionApp fa = new FunctionApp();
                fa.setEnable(true, relativeLayout, rootView);
                Log.e(logTag, "Error.Response "+ error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyID", companyId);
                params.put("DeviceID", deviceId);
                params.put("BranchID", branchId);
                params.put("address", address);
                params.put("latlng", latLng);
                params.put("id", transactionId);
                params.put("radius", String.valueOf(distance));
                params.put("title", checkInStatus);

                FunctionApp fa = new FunctionApp();
                fa.addLogD(logTag, "Data yang akan dikirim "+ params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Opens turn-by-turn navigation in Google Maps. Any exception, such as when the app is not
     * installed, is swallowed, so the tap then does nothing.
     */
    private void route(String lat, String lng) {
        Uri uri = Uri.parse("google.navigation:q=" + lat + "," + lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        try {
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * One IconGenerator is reused with its style reset for each row. A JSONException stops the
     * loop, and markers already added stay on the map.
     */
    private void setMarkerAll(JSONArray jsonArray) {
        try {
            IconGenerator iconGenerator = new IconGenerator(activity);
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject object = jsonArray.getJSONObject(count);
                String index = object.getString("index");
                String lat = object.getString("lat");
                String lng = object.getString("lng");
                String transactionID = object.getString("ID");
                String customer = object.getString("customer");
                String status = object.getString("status");

                Double latitude = Double.valueOf(lat);
                Double longitude = Double.valueOf(lng);
                LatLng location = new LatLng(latitude, longitude);

                // Status "1" gives green and anything else red, the same rule markerOne uses.
                if (status.equals("1")) iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
                else iconGenerator.setStyle(IconGenerator.STYLE_RED);
                Bitmap icon = iconGenerator.makeIcon(index);

                Marker marker = googleMap.addMarker(new MarkerOptions().position(location)
                        .title(transactionID)
                        .snippet(customer)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon)));
                markers.add(marker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void visibleContent(View view, View views) {
        view.setVisibility(View.VISIBLE);
        views.setVisibility(View.GONE);
    }

    /**
     * Opens the customer picker. With a stored position it first requests the distance matrix from
     * the position to itself, only to get originAddress, and that call also resets action to null.
     */
    public void alertAddCheckIn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        customerView = View.inflate(activity, R.layout.customer, null);

        if (gpsSession.getStatusGps() == 1) {
            latLng = gpsSession.getLatlng();
            String[] latlng = latLng.split(",");
            double latitude = Double.parseDouble(latlng[0]);
            double longitude = Double.parseDouble(latlng[1]);
            // Parses and re-joins the coordinates, for example "-6.2,106.8" becomes "-6.2,106.8";
            // a malformed string throws here instead.
            getDuration(String.valueOf(latitude) + "," + String.valueOf(longitude), 0);
        }

        searchInput = customerView.findViewById(R.id.edt_search);
        customerList = customerView.findViewById(R.id.listview);
        checkInHereButton = customerView.findViewById(R.id.btn_checkInHere);

        getCustomer(customerView);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each keystroke; typing before the list loads has no effect.
                if (customerAdapter != null) customerAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (customerAdapter != null) {
                    if (gpsSession.getStatusGps() == 1) {
                        vendorId = customerAdapter.getVendorID(position);
                        // This local radius shadows the field, so the detail sheet's radius is
                        // left unchanged.
                        int radius = customerAdapter.getRadius(position);
                        action = "addCheckInCustomer";
                        latLng = gpsSession.getLatlng();
                        String[] latlng = latLng.split(",");
                        double latitude = Double.parseDouble(latlng[0]);
                        double longitude = Double.parseDouble(latlng[1]);
                        LatLng currentLatLng = new LatLng(latitude, longitude);
                        LatLng customerLatLng = customerAdapter.getLatlng(position);
                        // Written to the shared field, so the customer post sends it as Radius.
                        distance = SphericalUtil.computeDistanceBetween(customerLatLng, currentLatLng);
                        if (distance <= radius) {
                            checkInStatus = "good";
                            getMyAddress();
                        } else {
                            checkInStatus = "not good";
                            alertDistance();
                        }
                    } else {
                        FuncToast("Lokasi Anda belum ditemukan, periksa GPS Dan Koneksi Internet Anda");
                    }
                }
            }
        });

        // Handled in onClick, which starts the "here" check-in.
        checkInHereButton.setOnClickListener(this);

        builder.setCancelable(true);
        builder.setView(customerView);
        // Kept so a successful customer or "here" post can close this dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts an activity of the given class from the host activity.
     */
    public void intent(Class n){
        Intent r = new Intent(activity, n);
        startActivity(r);
    }

    /**
     * Matches the clicked view by identity; cancelImage belongs to the most recently built detail
     * sheet.
     */
    @Override
    public void onClick(View view) {
        if (view == cancelImage) {
            detailSheet.dismiss();
        } else if (view == addCheckInButton) {
            alertAddCheckIn();
        } else if (view == checkInHereButton) {
            addCheckIn();
        }
    }

    /**
     * Reads the session, base URL and arguments before MapSycn, because the map callback and the
     * requests use them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        inflater = layoutInflater;
        rootView = inflater.inflate(R.layout.maps, viewGroup, false);

        activity = this.getActivity();
        context = this.getContext();
        gpsSession = new SessionMeneger(activity, "gps");
        baseUrl = activity.getString(R.string.base_url);

        // One request queue is shared by every call in this fragment; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(activity);
        branchId = new SessionMeneger(activity, "user").getUserID();
        deviceId = new FunctionApp().DeviceID(activity);
        companyId = new SessionMeneger(activity, "user").getCompanyID();

        arguments = this.getArguments();
        addCheckInButton = rootView.findViewById(R.id.btn_addCheckIn);

        mapView = rootView.findViewById(R.id.mapView);
        // The MapView needs its lifecycle calls forwarded; onCreate must come before getMapAsync.
        mapView.onCreate(savedInstanceState);

        try {
            // An initialization failure is only printed, and map setup continues.
            MapsInitializer.initialize(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapSycn();

        addCheckInButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Destroys the map view and stops the shared queue, so requests still waiting in it are not
     * dispatched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        requestQueue.stop();
    }

    /**
     * Forwards low-memory to the map view so it can release its caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Forwards pause to the map view, which pauses its rendering.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Forwards resume to the map view so it draws again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
