/*
 * Drives the new-customer flow under Robolectric. Index opens the NewCustomer form, the form opens
 * the NewCustomerMap picker, and the picked place comes back into a fresh form that saves the
 * customer. HostGeocoder answers every reverse lookup with one made-up address whose first line
 * holds the coordinates to four decimals, so each expected address can be built from the
 * coordinates alone. On the map, a drag, the last known GPS location and two Places results each
 * overwrite the latitude, longitude and address fields in turn. The saved customer is then read
 * back through post and checked.
 */
package com.rc.sales_pro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.rc.sales_pro.Fragment.CustomMapFragment;
import com.rc.sales_pro.Fragment.HistoryTest;
import com.rc.sales_pro.Fragment.Index;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers HostGeocoder as a shadow for these tests, so any Geocoder the screens create answers
 * through getFromLocation below.
 */
@Config(shadows = NewCustomerTest.HostGeocoder.class)
public class NewCustomerTest extends JobTest {
    /** Android's Geocoder as this host gives it: one address made from the coordinates. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * The max argument is ignored and at most one address comes back. Latitudes below -8 give
         * an empty list; any other latitude gives four address lines plus locality and admin area.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            if (lat < -8) return Collections.emptyList(); // the sea south of Java has no address
            Address a = new Address(Locale.US);
            // Locale.US fixes the decimal point, so -6.9025, 107.6188 always becomes "Jl. -6.9025
            // 107.6188" whatever the default locale is.
            a.setAddressLine(0, String.format(Locale.US, "Jl. %.4f %.4f", lat, lng));
            a.setAddressLine(1, "Braga");
            a.setAddressLine(2, "Bandung");
            a.setAddressLine(3, "Jawa Barat");
            a.setLocality("Kota Bandung");
            a.setAdminArea("West Java");
            return Collections.singletonList(a);
        }
    }

    @Test
    public void picksThePlaceOnTheMapAndSavesTheCustomer() throws Exception {
        // The CompanyID and BranchID of this signed-in user scope the customer lookup at the end.
        JSONObject user = signIn();
        Index index = HistoryTest.index(R.id.nav_history);
        index.findViewById(R.id.txt_new_customer).performClick();
        // Index is expected to finish as it starts the form, so the form is built from the intent
        // Index started.
        assertTrue(index.isFinishing());
        NewCustomer form = Robolectric.buildActivity(NewCustomer.class, shadowOf(index).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edt_phone)).setText("0812");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Customer Name", ((EditText) form.findViewById(R.id.edt_name)).getError().toString());
        ((EditText) form.findViewById(R.id.edt_name)).setText("Toko Baru");
        form.findViewById(R.id.btn_map).performClick();

        // The permission is granted before the map screen is created, so the screen starts with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create() runs first, so the googleApiClient field can be captured before start. The
        // same object is checked as disconnected after pause and stop.
        ActivityController<NewCustomerMap> screen = Robolectric.buildActivity(NewCustomerMap.class, shadowOf(form).getNextStartedActivity()).create();
        GoogleApiClient client = screen.get().googleApiClient;
        screen.start().postCreate(null).resume().visible();
        NewCustomerMap map = screen.get();
        // The screen is expected to show this six-decimal starting latitude before any
        // interaction.
        waitFor("the map", () -> text(map, R.id.txt_lat).equals("-6.918100"));
        screen.windowFocusChanged(true); // as on a device, the window gets its focus once laid out
        MapView mapView = (MapView) ((CustomMapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getView();
        GoogleMap[] google = new GoogleMap[1];
        // getMapAsync delivers the map through a callback. The one-element array lets the lambda
        // hand it out, and idling the main looper next runs that callback before google[0] is
        // read.
        mapView.getMapAsync(m -> google[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        // drag: the map moves under the pin, and the pin's tip is read when the finger lifts
        google[0].moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(-6.92, 107.62)).zoom(17).build()));
        // The expected place is the map point under the pin's tip: the map's centre shifted down
        // by half the marker image's height. For example, a 1000x800 map with a 60-pixel marker
        // gives screen point (500, 430).
        LatLng tip = google[0].getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2,
                mapView.getHeight() / 2 + map.findViewById(R.id.imageMarker).getHeight() / 2));
        // The touches go to the map's parent view. DOWN at y 100 and UP at y 140 make a 40-pixel
        // drag, and the place is expected to be read once the UP arrives.
        View wrapper = (View) mapView.getParent();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 140, 0));
        // String.valueOf means the screen is expected to show the raw double, not the six-decimal
        // form used at start.
        waitFor("the dragged place", () -> text(map, R.id.txt_lat).equals(String.valueOf(tip.latitude)));
        assertEquals(String.valueOf(tip.longitude), text(map, R.id.txt_lng));
        assertEquals(String.format(Locale.US, "Jl. %.4f %.4f, Bandung, Jawa Barat", tip.latitude, tip.longitude), text(map, R.id.txt_address));

        // my location: the last GPS fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.9147);
        fix.setLongitude(107.6098);
        // The click below is asserted with no wait, so the screen is expected to read this last
        // known location synchronously.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        map.findViewById(R.id.mylocation).performClick();
        assertEquals("-6.9147 107.6098 Jl. -6.9147 107.6098, Kota Bandung, West Java",
                text(map, R.id.txt_lat) + " " + text(map, R.id.txt_lng) + " " + text(map, R.id.txt_address));

        // address search: a cancelled search changes nothing, a picked place gives its coordinates and is geocoded
        map.findViewById(R.id.txt_address).performClick();
        // The first search intent is kept and handed back with each of the three results below.
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        shadowOf(map).receiveResult(search, Activity.RESULT_CANCELED, null);
        // A cancelled search leaves the latitude from the GPS location in place.
        assertEquals("-6.9147", text(map, R.id.txt_lat));
        map.findViewById(R.id.txt_address).performClick();
        shadowOf(map).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, "Samudra Hindia")
                .putExtra(PlaceAutocomplete.EXTRA_LAT, -9.5).putExtra(PlaceAutocomplete.EXTRA_LNG, 107.6));
        // -9.5 lies below HostGeocoder's -8 cut-off, so no address is found; only the coordinates
        // are checked.
        assertEquals("-9.5 107.6", text(map, R.id.txt_lat) + " " + text(map, R.id.txt_lng));
        map.findViewById(R.id.txt_address).performClick();
        shadowOf(map).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, "Gedung Sate")
                .putExtra(PlaceAutocomplete.EXTRA_LAT, -6.9025).putExtra(PlaceAutocomplete.EXTRA_LNG, 107.6188));
        // A found place is expected as its name, a comma with no space, then the same line-0,
        // locality and admin-area format.
        assertEquals("Gedung Sate,Jl. -6.9025 107.6188, Kota Bandung, West Java", text(map, R.id.txt_address));
        // A picked place is expected to leave the camera at exactly zoom 18; the delta of 0 allows
        // no tolerance.
        assertEquals(18, google[0].getCameraPosition().zoom, 0);

        map.findViewById(R.id.set_location).performClick();
        // The new form must carry the name and phone typed before the map, plus the picked address
        // and coordinates.
        NewCustomer back = Robolectric.buildActivity(NewCustomer.class, shadowOf(map).getNextStartedActivity()).setup().get();
        assertEquals("Toko Baru|0812|Gedung Sate,Jl. -6.9025 107.6188, Kota Bandung, West Java|-6.9025|107.6188", text(back, R.id.edt_name) + "|"
                + text(back, R.id.edt_phone) + "|" + text(back, R.id.edt_address) + "|" + text(back, R.id.edt_lat) + "|" + text(back, R.id.edt_lng));
        screen.pause().stop(); // the screen left: its location client lets go
        // This is the client captured before start().
        assertFalse(client.isConnected());
        back.findViewById(R.id.btn_save).performClick();
        waitFor("the customer saved", back::isFinishing);
        assertEquals(Index.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // The first customer of the user's company and branch is expected to be the one just
        // saved, with Lat and Lng read as strings.
        JSONObject customer = post("customer", "CompanyID", user.getString("CompanyID"), "BranchID", user.getString("BranchID"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("Toko Baru -6.9025 107.6188", customer.getString("Name") + " " + customer.getString("Lat") + " " + customer.getString("Lng"));
    }
}
