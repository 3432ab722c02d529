/*
 * These Robolectric tests cover the Maps fragment reached from Home's check-in button. planVisits
 * creates customers at given coordinates, schedules them for today, grants fine location and
 * stores HERE as the current fix. openMaps waits for Home's list and taps through to Maps. sheet
 * and customers open a marker's sheet or the customer dialog and wait for their content, and
 * answer presses an AlertDialog button. The Drawn shadow records canvas colours and texts in
 * static lists that persist across tests, so a test clears colours before the drawing it checks.
 */
package com.rc.sales_pro.Fragment;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;
import com.rc.sales_pro.SessionTransaction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-7 of the visit day: today's visits on the map, check-in at a planned visit, at a chosen customer and "here". */
@Config(shadows = MapsTest.Drawn.class)
public class MapsTest extends JobTest {
    /**
     * NEAR lies 0.0002 degrees of latitude from HERE, about 22 m, and is expected to fall inside a
     * customer's radius. FAR lies 0.0175 degrees away, which is 0.0175 × 111.2 ≈ 1.9 km, the
     * distance the sheet shows for Customer B.
     */
    static final String HERE = "-6.9175,107.6191", NEAR = "-6.9173,107.6191", FAR = "-6.9000,107.6191";

    /** Keeps what is drawn on canvases, of which the legacy graphics draw no pixels: marker bubble colours, texts (a photo's watermark). */
    @Implements(Canvas.class)
    public static class Drawn extends ShadowLegacyCanvas {
        /**
         * Each marker bubble's fill adds one entry here, in drawing order.
         */
        static final List<Integer> colours = new ArrayList<>();
        static final List<String> texts = new ArrayList<>();

        @Implementation
        protected void drawColor(int colour, PorterDuff.Mode mode) {
            colours.add(colour);
        }

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // The text is drawn as usual first, then recorded.
            super.drawText(text, x, y, paint);
            texts.add(text);
        }
    }

    /** Signs in, grants location (as Splash asks), stores a GPS fix HERE and plans today's visits to new customers A, B... */
    static JSONObject planVisits(String... places) throws Exception {
        JSONObject user = signIn();
        JSONArray plan = new JSONArray();
        // Customer i is named by letter from 'A' + i and placed at the coordinates of places[i].
        for (int i = 0; i < places.length; i++) {
            String[] ll = places[i].split(",");
            JSONObject k = as(user, "new_customer", "CustomerName", "Customer " + (char) ('A' + i), "Phone", "0811", "Email", "",
                    "Address", "Street " + (i + 1), "Lat", ll[0], "Lng", ll[1]);
            // The time "09:0" + i gives 09:00, 09:01 and so on, so the planned order follows the
            // argument order.
            plan.put(new JSONObject().put("VendorID", k.getString("VendorID")).put("Time", "09:0" + i));
        }
        as(user, "SaveSchedule", "Date", LocalDate.now().toString(), "Data", plan.toString());
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and a fix is stored before Index opens, so Maps treats HERE as
        // the user's position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new SessionMeneger(app, "gps").saveGpsOnline(HERE);
        return user;
    }

    /** Today's visits as the stand-in lists them. */
    static JSONArray today(JSONObject user) throws Exception {
        return as(user, "get_transaction_today").getJSONArray("data");
    }

    /** Index opens on Home; once today's list is loaded, Home's check-in button opens Maps. */
    static Maps openMaps(Index index, int visits) {
        ListView list = index.findViewById(R.id.listview);
        // Waiting for the exact count ensures every planned visit is loaded before the button is
        // tapped.
        waitFor("today's visits on Home", () -> list.getAdapter() != null && list.getAdapter().getCount() == visits);
        index.findViewById(R.id.btn_checkIn).performClick();
        waitFor("Maps", () -> shown(index) instanceof Maps);
        return (Maps) shown(index);
    }

    static androidx.fragment.app.Fragment shown(Index index) {
        return index.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Taps the marker and waits for its sheet's drive time. */
    static Dialog sheet(Maps maps, int marker) {
        // The marker tap opens the sheet as the latest dialog, but its drive time is filled in
        // later, hence the wait.
        maps.googleMap.clickMarker(maps.markers.get(marker));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView distance = sheet.findViewById(R.id.txt_distance);
        waitFor("drive time", () -> distance.length() > 0);
        return sheet;
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static Index index() {
        return Robolectric.buildActivity(Index.class).setup().get();
    }

    @Test
    public void drawsTodaysVisitsGreenWhenDoneAndShowsATappedOne() throws Exception {
        JSONObject user = planVisits(NEAR, FAR);
        // Entry 0 is Customer A at NEAR; checking it in and out marks it done.
        String first = today(user).getJSONObject(0).getString("ID");
        as(user, "checkIn", "id", first, "latlng", NEAR, "address", "");
        as(user, "checkOut", "id", first, "latlng", NEAR);
        Index index = index();
        // Colours from earlier drawing are dropped so that only the two marker bubbles remain.
        Drawn.colours.clear();
        Maps maps = openMaps(index, 2);
        waitFor("markers", () -> maps.markers.size() == 2);
        assertEquals(2, Drawn.colours.size());
        int done = Drawn.colours.get(0), notYet = Drawn.colours.get(1);
        // Done is judged by the green channel beating the red one, and the reverse for a visit not
        // yet made.
        assertTrue("green bubble for the visit done", Color.green(done) > Color.red(done));
        assertTrue("red bubble for the one not yet", Color.red(notYet) > Color.green(notYet));
        assertEquals("Customer B", maps.markers.get(1).getSnippet());

        // A visit already done shows no check-in button on its sheet.
        assertEquals(View.GONE, sheet(maps, 0).findViewById(R.id.btn_checkIn).getVisibility());
        Dialog sheet = sheet(maps, 1);
        // The full sheet text runs: order number, name, address, a blank line, drive time,
        // distance and the button label.
        assertEquals("Visit order (2)\nCustomer B\nStreet 2\n\n3 mins\n (1.9 km)\nCheck In\n", texts(sheet.findViewById(R.id.txt_position).getRootView()));
    }

    @Test
    public void drawsNothingWithoutAGpsFix() throws Exception {
        planVisits(NEAR);
        // Removing the stored fix leaves Maps with no position, so it shows a toast and draws no
        // markers.
        new SessionMeneger(RuntimeEnvironment.getApplication(), "gps").saveOffline();
        Maps maps = openMaps(index(), 1);
        waitFor("the map", () -> maps.googleMap != null);
        assertEquals("Your current location was not found, check your GPS", ShadowToast.getTextOfLatestToast());
        assertTrue(maps.markers.isEmpty());
    }

    @Test
    public void checksInAtOnceWithinTheCustomersRadius() throws Exception {
        JSONObject user = planVisits(NEAR);
        Index index = index();
        Maps maps = openMaps(index, 1);
        waitFor("marker", () -> maps.markers.size() == 1);
        sheet(maps, 0).findViewById(R.id.btn_checkIn).performClick();
        waitFor("Transaction", () -> shown(index) instanceof Transaction);
        // Inside the radius the check-in happens without a question and is rated "good"; the visit
        // stores the user's fix HERE, not the customer's place.
        assertEquals("good", maps.checkInStatus);
        JSONObject visit = today(user).getJSONObject(0);
        assertEquals("open", visit.getString("StatusTransaction"));
        assertEquals(HERE, visit.getString("checkIn_latlng"));
        assertEquals(visit.getString("ID"), new SessionTransaction(index).getTransactionID());
    }

    @Test
    public void asksFirstOutsideTheRadius() throws Exception {
        JSONObject user = planVisits(FAR);
        Index index = index();
        Maps maps = openMaps(index, 1);
        waitFor("marker", () -> maps.markers.size() == 1);
        sheet(maps, 0).findViewById(R.id.btn_checkIn).performClick();
        // The user's position is shown with five decimals and hemisphere letters, so -6.9175
        // becomes 6.91750 S.
        assertEquals("Information\n\nAre you sure want to Check In outside the Business Partner's Location?\nMy location: 6.91750 S, 107.61910 E\n\nNo\nYes\n", dialogText());
        // Answering No must leave the visit planned.
        answer(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("planned", today(user).getJSONObject(0).getString("StatusTransaction"));

        sheet(maps, 0).findViewById(R.id.btn_checkIn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("Transaction", () -> shown(index) instanceof Transaction);
        // A confirmed check-in outside the radius is rated "not good" but still opens the visit.
        assertEquals("not good", maps.checkInStatus);
        assertEquals("open", today(user).getJSONObject(0).getString("StatusTransaction"));
    }

    /** The customer dialog of Maps' check-in button, with its list loaded. */
    static ListView customers(Maps maps, int count) {
        // The dialog's list sits in customerView and fills after the tap, hence the wait on its
        // count.
        maps.rootView.findViewById(R.id.btn_addCheckIn).performClick();
        ListView list = maps.customerView.findViewById(R.id.listview);
        waitFor("customers", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void checksInAtACustomerChosenFromTheSearchableList() throws Exception {
        JSONObject user = planVisits(NEAR, FAR);
        Index index = index();
        ListView list = customers(openMaps(index, 2), 2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_search)).setText("customer b");
        waitFor("the search", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("Transaction", () -> shown(index) instanceof Transaction);
        TextView customer = index.findViewById(R.id.txt_customer);
        waitFor("the visit", () -> customer.getText().toString().equals("Customer B"));
        // The chosen customer's visit is added after the two planned ones, at index 2, and the
        // session marks it as a customer visit.
        JSONObject visit = today(user).getJSONObject(2);
        assertEquals("Customer B", visit.getString("customer"));
        assertEquals("open", visit.getString("StatusTransaction"));
        assertEquals(visit.getString("ID"), new SessionTransaction(index).getTransactionID());
        assertEquals("customer", new SessionTransaction(index).getCustomer());
    }

    @Test
    public void checksInHereWithNoCustomer() throws Exception {
        JSONObject user = planVisits(NEAR);
        Index index = index();
        customers(openMaps(index, 1), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_checkInHere).performClick();
        assertTrue(dialogText().contains("\nAre you sure you want to check in here?\n"));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("Transaction", () -> shown(index) instanceof Transaction);
        TextView customer = index.findViewById(R.id.txt_customer);
        waitFor("the visit", () -> customer.getText().toString().equals("6.91750 S, 107.61910 E"));
        // A check-in here adds a visit after the single planned one, named by the formatted
        // position, and the session records no customer with "not".
        JSONObject visit = today(user).getJSONObject(1);
        assertEquals("6.91750 S, 107.61910 E", visit.getString("customer"));
        assertEquals("open", visit.getString("StatusTransaction"));
        assertEquals("not", new SessionTransaction(index).getCustomer());
    }

    @Test
    public void aCheckInAnsweredWhileTheAppIsInTheBackgroundOpensTheVisit() throws Exception {
        planVisits(NEAR);
        ActivityController<Index> screen = Robolectric.buildActivity(Index.class).setup();
        Index index = screen.get();
        customers(openMaps(index, 1), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_checkInHere).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The screen is paused and stopped after the answer, yet Transaction must still be shown
        // once the answer arrives.
        screen.pause().stop();
        waitFor("Transaction", () -> shown(index) instanceof Transaction);
    }

    @Test
    public void aCheckInWhileAnotherVisitIsOpenIsRefused() throws Exception {
        JSONObject user = planVisits(NEAR, FAR);
        Index index = index();
        Maps maps = openMaps(index, 2);
        ListView list = customers(maps, 2);
        // Customer B is checked in directly after the dialog has loaded, so choosing Customer A
        // must be refused by naming B.
        as(user, "checkIn", "id", today(user).getJSONObject(1).getString("ID"), "latlng", FAR, "address", "");
        Dialog customerDialog = ShadowDialog.getLatestDialog();
        list.performItemClick(null, 0, 0);
        waitFor("the refusal", () -> dialogText().contains("Please check out of Customer B first"));
        // On refusal the dialog stays open, no Transaction opens and no third visit is created.
        assertTrue(customerDialog.isShowing());
        assertFalse(shown(index) instanceof Transaction);
        assertEquals(2, today(user).length());
    }
}
