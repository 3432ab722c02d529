/*
 * Lets the user set a customer's location on a map and sends it back with the customer's other
 * fields. The point comes from the screen spot under a fixed marker image. onWindowFocusChanged
 * measures that spot, and each finished drag turns it into coordinates and starts a background
 * reverse-geocode that fills the address text. A place search and a my-location image also move
 * the map and fill the same lat, lng and address views. The API client must exist before askForGPS
 * and onStart use it, googleMap stays null until onMapReady, and leaving by the button, back or up
 * sends whatever those views show.
 */
package com.rc.sales_pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.rc.sales_pro.Fragment.CustomMapFragment;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own drag, map, client and click listener, so every callback below works on the same
 * fields.
 */
public class NewCustomerMap extends AppCompatActivity implements MapWrapperLayout.OnDragListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {
    /**
     * Request code for the place search; onActivityResult moves the map only for this code.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Customer fields arrive through the intent extras and are sent back on finish. latitudeText
     * and longitudeText hold the coordinates as text, and logTag is read only by onDestroy.
     */
    String customerName, phone, email, address, addressLine, latitudeText, longitudeText, logTag;

    /**
     * Request code given to the location settings dialog that askForGPS may start.
     */
    static final Integer REQUEST_CHECK_SETTINGS = 7;

    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    PendingResult<LocationSettingsResult> pendingSettingsResult;

    Location lastLocation;
    Double latitude, longitude;
    /**
     * Holds the latest geocoder result. The background task writes it and its onPostExecute reads
     * it, and the search and my-location paths overwrite it too.
     */
    List<Address> addressList;

    /**
     * Last map point picked by a drag; the address task reads it when it runs rather than
     * receiving it as a parameter.
     */
    LatLng latLng;
    AmbilAddressCenterLatlang addressTask;
    Button setLocationButton;
    TextView addressTextView, latTextView, lngTextView;
    private GoogleMap googleMap;
    private CustomMapFragment mCustomMapFragment;
    private View mMarkerParentView;
    private ImageView mMarkerImageView;
    /**
     * Marker geometry in pixels. These stay -1 until onWindowFocusChanged measures the views, so a
     * drag before that would sample the point (-1, -1).
     */
    private int imageParentWidth = -1;
    private int imageParentHeight = -1;
    private int imageHeight = -1;
    private int centerX = -1;
    private int centerY = -1;

    /**
     * Kept so that anonymous listeners and the inner task can pass this activity as a Context.
     */
    Activity activity = this;

    /**
     * Reads the three text views rather than the numeric fields, so it sends whatever the last
     * drag, search or my-location step displayed. The bundle keys match the ones onCreate reads
     * from the extras, so the values survive a round trip to this screen.
     */
    private void FinishNewCustomerMap() {
        latitudeText = latTextView.getText().toString();
        longitudeText = lngTextView.getText().toString();
        address = addressTextView.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("CustomerName", customerName);
        bundle.putString("Phone", phone);
        bundle.putString("Email", email);
        bundle.putString("Address", address);
        bundle.putString("Lat", latitudeText);
        bundle.putString("Lng", longitudeText);
        FunctionApp functionApp = new FunctionApp();
        functionApp.intentFinish(this, NewCustomer.class, bundle);
    }

    /**
     * Centers the map on the fused provider's last known location. Either fine or coarse
     * permission is enough; without both, or when no last location is available, nothing changes.
     * The geocoder runs on the calling thread, which here is the UI thread of the click listener.
     */
    private void MyLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                String strLatitude = String.valueOf(latitude);
                String strLongitude = String.valueOf(longitude);
                latTextView.setText(strLatitude);
                lngTextView.setText(strLongitude);
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    // At most one result is asked for. An IOException leaves the address text
                    // unchanged, but the coordinates and camera below are still updated.
                    addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        addressLine = addressList.get(0).getAddressLine(0);
                        String city = addressList.get(0).getLocality();
                        String state = addressList.get(0).getAdminArea();
                        String country = addressList.get(0).getCountryName();
                        String postalCode = addressList.get(0).getPostalCode();
                        String knownName = addressList.get(0).getFeatureName();
                        // Parts the geocoder leaves out are skipped. For example, a missing
                        // locality gives "line, state".
                        addressTextView.setText(addressLine + (city != null ? ", " + city : "") + (state != null ? ", " + state : ""));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LatLng latLng = new LatLng(latitude, longitude);
                // Zoom 17 is the same as the initial view set in onMapReady.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
                // The location dot is turned on while the map's own button is hidden, since the
                // myLocation image view takes that role.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Wraps the base context with the locale from LocaleLanguage before any resources are used, so
     * getString and the layout in onCreate resolve in that language.
     */
    @Override
    protected void attachBaseContext(
            Context newBase) {
        LocaleLanguage localeLanguage = new LocaleLanguage(newBase);
        Context context = ContextWrapper.wrap(newBase,
                localeLanguage.getLocale());
        super.attachBaseContext(context);
    }

    /**
     * Builds a client for the location services API with this activity as its connect and failure
     * callbacks, then starts an asynchronous connect; onConnected runs later. It has to run before
     * askForGPS and onStart, which both use the field.
     */
    protected synchronized void connectGoogleApi() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful autocomplete result moves the map. A cancelled pick leaves it alone.
        // The RESULT_ERROR branch is reached only for other request codes, such as
        // REQUEST_CHECK_SETTINGS.
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == RESULT_OK) {
                // getPlace reads the chosen place out of the result intent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                LatLng latLngFrom = place.getLatLng();
                Double latFrom = latLngFrom.latitude;
                Double lngFrom = latLngFrom.longitude;
                boolean isGeocoderAvailable = Geocoder.isPresent();
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                // The picked coordinates are taken even when geocoding fails; the address text
                // then keeps its previous value.
                String lat = String.valueOf(latFrom);
                String lng = String.valueOf(lngFrom);
                latTextView.setText(lat);
                lngTextView.setText(lng);
                try {
                    addressList = geocoder.getFromLocation(latFrom, lngFrom, 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        String alamat = addressList.get(0).getAddressLine(0);
                        String city = addressList.get(0).getLocality();
                        String state = addressList.get(0).getAdminArea();
                        // The place name is joined with a bare comma and then followed by the
                        // geocoded line, city and state; a part the geocoder leaves out is skipped.
                        addressTextView.setText(place.getName() + "," + alamat + (city != null ? ", " + city : "") + (state != null ? ", " + state : ""));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Search results are shown one level closer, zoom 18, than the initial and
                // my-location views at 17.
                CameraPosition position = new CameraPosition.Builder().target(latLngFrom).zoom(18).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            }
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            // Reads the error status from the result intent; the value is not kept.
            PlaceAutocomplete.getStatus(this, data);
        }
    }

    /**
     * Back, the set-location button and the up arrow all lead to FinishNewCustomerMap, so each of
     * these exits returns the currently shown values.
     */
    @Override
    public void onBackPressed() {
        FinishNewCustomerMap();
    }


    @Override
    public void onClick(View view) {
        if (view == setLocationButton) {
            FinishNewCustomerMap();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Builds a one-second, balanced-power request in the same field that askForGPS filled.
        // Because onConnected runs after onCreate, this request replaces that one.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_customer_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.NewCustomerMap));
        SessionMeneger gpsSession = new SessionMeneger(activity, "gps");
        SessionMeneger sessionUser = new SessionMeneger(activity, "user");
        final String userID = sessionUser.getUserID();
        FunctionApp function = new FunctionApp();
        final String deviceID = function.DeviceID(activity);
        final String companyID = new SessionMeneger(activity, "user").getCompanyID();
        addressTextView = (TextView) findViewById(R.id.txt_address);
        setLocationButton = (Button) findViewById(R.id.set_location);
        mMarkerParentView = (View) findViewById(R.id.mapView);
        mMarkerImageView = (ImageView) findViewById(R.id.imageMarker);

        latTextView = (TextView) findViewById(R.id.txt_lat);
        lngTextView = (TextView) findViewById(R.id.txt_lng);
        ImageView myLocationImageView = (ImageView) findViewById(R.id.mylocation);

        // The extras use the same keys that FinishNewCustomerMap writes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customerName = bundle.getString("CustomerName");
            phone = bundle.getString("Phone");
            email = bundle.getString("Email");
            address = bundle.getString("Address");
            latitudeText = bundle.getString("Lat");
            longitudeText = bundle.getString("Lng");
        }
        // Missing values are normalised here so that onMapReady gets usable strings.
        if (address == null) {
            address = "";
        }
        // Missing or empty coordinates fall back to a fixed default point, so onMapReady always
        // has text to parse. A non-numeric string passed in would still make Double.valueOf throw
        // there.
        if (latitudeText == null || latitudeText.equals("")) {
            latitudeText = "-6.918100";
         }
        if (longitudeText == null || longitudeText.equals("")) {
            longitudeText = "107.616376";
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The client is created here, before askForGPS below and before onStart, both of which
        // call into it.
        connectGoogleApi();
        addressTextView = (TextView) findViewById(R.id.txt_address);
        setLocationButton = (Button) findViewById(R.id.set_location);
        mMarkerParentView = (View) findViewById(R.id.map);
        mMarkerImageView = (ImageView) findViewById(R.id.imageMarker);

        latTextView = (TextView) findViewById(R.id.txt_lat);
        lngTextView = (TextView) findViewById(R.id.txt_lng);
        ImageView myLocation = (ImageView) findViewById(R.id.mylocation);
        // This image replaces the map's own my-location button, which onMapReady and
        // MyLocationEnabled hide.
        myLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyLocationEnabled();
            }
        });

        // Tapping the address opens the place search instead of allowing the text to be edited.
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutocompleteActivity();
            }
        });
        setLocationButton.setOnClickListener(this);

        ///////////////////////////////////////////////////////GOOGLE MAP/////////////////////////////////////////////////////
        try {
            // Only registers for the map. onMapReady arrives later, so googleMap is still null
            // when onCreate returns.
            initilizeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the location settings check. It may show the system dialog to turn on location,
        // and that dialog returns with request code REQUEST_CHECK_SETTINGS.
        askForGPS();
    }

    @Override
    protected void onDestroy() {
        FunctionApp functionApp = new FunctionApp();
        functionApp.addLogD(logTag, "onDestory");
        super.onDestroy();
    }

    /**
     * Acts only on ACTION_UP, so one lookup runs per finished drag instead of one per move event.
     * The current projection turns the marker's screen point into map coordinates; before
     * onMapReady googleMap is null and the event is dropped.
     */
    @Override
    public void onDrag(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Projection proj = null;
            if (googleMap != null && googleMap.getProjection() != null) {
                proj = googleMap.getProjection();
            }

            if (proj != null) {
                updateLocation(proj.fromScreenLocation(new Point(centerX, centerY)));
            }
        }
    }

    /**
     * Shows the values prepared in onCreate, whether passed in or defaulted, and moves the camera
     * to that point at zoom 17.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        LatLng latLng = new LatLng(Double.valueOf(latitudeText), Double.valueOf(longitudeText));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).build();
        addressTextView.setText(address);
        latTextView.setText(latitudeText);
        lngTextView.setText(longitudeText);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // From API 23 the my-location layer is enabled only when fine location has been granted.
        // Calling setMyLocationEnabled without the permission would throw SecurityException.
        // Before API 23, install-time permissions make the check unnecessary. The client built in
        // onCreate is connected, not replaced, so onStop disconnects the one in use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // connect does nothing when the client is already connected or connecting.
                googleApiClient.connect();
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            }
        } else {
            googleApiClient.connect();
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            FinishNewCustomerMap();
        }
        // The result of super is returned for every item, home included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The client is connected and disconnected with the visible lifecycle; it already exists here
     * because onCreate built it.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    /**
     * Measures the map view and marker once the window has focus, when layout sizes are known;
     * this runs again on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageParentWidth = mMarkerParentView.getWidth();
        imageParentHeight = mMarkerParentView.getHeight();
        imageHeight = mMarkerImageView.getHeight();
        // Example: a 1080 by 1600 view with a 96 pixel marker gives centerX 540 and centerY 800 +
        // 48 = 848, half the marker's height below the view center, where onDrag samples the map.
        centerX = imageParentWidth / 2;
        centerY = imageParentHeight / 2 + imageHeight / 2;
    }

    /**
     * Checks whether the device location settings can serve a high-accuracy request. The answer
     * arrives in a callback. Only two status codes lead to action, and any other status, success
     * included, does nothing.
     */
    private void askForGPS() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        pendingSettingsResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        pendingSettingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status result_status = result.getStatus();
                switch (result_status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The dialog's outcome comes back to onActivityResult under
                            // REQUEST_CHECK_SETTINGS. The toast follows the launch, so if the
                            // intent cannot be sent the exception is dropped and no toast appears.
                            result_status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                            Toast.makeText(getApplicationContext(), "GPS Tidak aktif", Toast.LENGTH_LONG).show();
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The settings cannot be changed from here, so only a toast is shown.
                        Toast.makeText(getApplicationContext(), "c", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

    }

    /**
     * The null check stops a second registration once the map is ready. The fragment is looked up
     * in the framework fragment manager, so R.id.map must be a CustomMapFragment there; a failed
     * cast or a null lookup throws into onCreate's catch.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            mCustomMapFragment = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.map));
            mCustomMapFragment.getMapAsync(this);
            mCustomMapFragment.setOnDragListener(this);
        }


    }

    // UNTUK MENCARI LOCATION
    private void openAutocompleteActivity() {
        // Opens the search in overlay mode, biased to a fixed bounds box; the pick returns to
        // onActivityResult with REQUEST_CODE_AUTOCOMPLETE.
        try {
            LatLng southwest = new LatLng(-6.914744, 107.60981);
            LatLng northeast = new LatLng(-6.914744, 107.60981);
            LatLngBounds bounds = new LatLngBounds(southwest, northeast);
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).setBoundsBias(bounds).build(this);
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);

        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Only the latest point is stored. The task reads latLng when it runs, so if two drags
     * overlap, both tasks use the newer point, and only the latest task shows its result.
     */
    private void updateLocation(LatLng latLngTemp) {
        latLng = latLngTemp;
        addressTask = new AmbilAddressCenterLatlang();
        addressTask.execute();
    }

    /**
     * Reverse-geocodes latLng off the UI thread and shows the result. It shares latLng and
     * addressList with the activity instead of taking parameters or returning a value.
     * onPreExecute disables the address view and the set-location button so that neither acts
     * during a lookup.
     */
    class AmbilAddressCenterLatlang extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (latLng != null) {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                // Starting from an empty list means a failed call shows the not-found toast rather
                // than an older result.
                addressList = new ArrayList<>();

                try {
                    addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A newer drag's task is still to come; it shows the address and enables the controls.
            if (this != addressTask) return;
            // The coordinates are shown even when no address is found.
            String lat = String.valueOf(latLng.latitude);
            String lng = String.valueOf(latLng.longitude);
            if (addressList != null && addressList.size() > 0) {
                String addressLineTemp = addressList.get(0).getAddressLine(0);
                if (addressLineTemp != null) {
                    addressLineTemp = addressList.get(0).getAddressLine(0);
                }
                String addressLine1 = addressList.get(0).getAddressLine(1);
                if (addressLine1 != null) {
                    addressLine1 = addressList.get(0).getAddressLine(1);
                }
                String addressLine2 = addressList.get(0).getAddressLine(2);
                if (addressLine2 != null) {
                    addressLine2 = addressList.get(0).getAddressLine(2);
                }
                String addressLine3 = addressList.get(0).getAddressLine(3);
                if (addressLine3 != null) {
                    addressLine3 = addressList.get(0).getAddressLine(3);
                }
                if (addressLine2 != null) {
                    addressLineTemp = addressLineTemp + ", " + addressLine2;
                }
                if (addressLine3 != null) {
                    addressLineTemp = addressLineTemp + ", " + addressLine3;
                }
                if (addressLineTemp != null) {
                    addressTextView.setText(addressLineTemp);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_location), Toast.LENGTH_LONG).show();
            }
            // Turns back on the controls that onPreExecute disabled, once the result is on screen.
            addressTextView.setEnabled(true);
            setLocationButton.setEnabled(true);
            latTextView.setText(lat);
            lngTextView.setText(lng);
        }

        @Override
        protected void onPreExecute() {
            addressTextView.setEnabled(false);
            setLocationButton.setEnabled(false);
        }
    }
}
