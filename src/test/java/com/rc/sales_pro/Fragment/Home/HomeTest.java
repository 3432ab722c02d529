/*
 * These are Robolectric tests of the Home screen that Index shows first. Each test sets up its
 * data through the inherited helpers and opens Index with GPS enabled. It then waits for Home's
 * answer, which arrives after the screen is built, before checking the visit list, the dates, the
 * trial-expiry warning, the reopening of an open visit and the update offer. The static helpers
 * index, built, visits, loaded and reloadHome also serve other test classes in the package.
 */
package com.rc.sales_pro.Fragment.Home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.Fragment.Transaction;
import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;
import com.rc.sales_pro.SessionTransaction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends JobTest {
    /**
     * The locale is fixed to US so that full month names do not follow the machine's locale and
     * expected strings compare exactly.
     */
    public static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US);

    /** Index as Splash opens it, GPS on; it shows Home. */
    public static Index index() {
        return built().setup().get();
    }

    /**
     * The controller is returned before any lifecycle step, so a test can create, start and resume
     * the screen itself. The GPS provider is switched on first so that Index stays on Home.
     */
    static ActivityController<Index> built() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(Index.class);
    }

    /** Waits until Home's list of today's visits is filled, and gives the list. */
    public static ListView visits(Index index) {
        // The adapter stays null until Home's list arrives, so the wait is on it being set.
        // noVisitsShowsNoData shows that it is never set when there are no visits, so that case
        // waits with loaded instead.
        ListView list = index.findViewById(R.id.listview);
        waitFor("today's visits", () -> list.getAdapter() != null);
        return list;
    }

    /** Waits for the Home now shown to have its answer (the date is set in every case). */
    static void loaded(Index index) {
        // The check-in date text is the signal because Home fills it whether or not there are
        // visits.
        waitFor("Home's answer", () -> text(index, R.id.txt_checkin_date).length() > 0);
    }

    /**
     * Selecting Profile and then Home makes Home be shown again within the same start of Index.
     * Idling the main looper runs the pending fragment switches before the test goes on.
     */
    static void reloadHome(Index index) {
        BottomNavigationView navigation = index.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_profile);
        navigation.setSelectedItemId(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTodaysVisitsInOrderWithStatusDateAndExpiry() throws Exception {
        JSONObject user = signIn();
        String first = customer(user, "Toko Maju"), second = customer(user, "Toko Jaya");
        // planned out of time order: the 14:00 visit first
        as(user, "SaveSchedule", "Date", LocalDate.now().toString(), "Data", "[{\"VendorID\":\"" + second + "\",\"Time\":\"14:00\"}]");
        as(user, "SaveSchedule", "Date", LocalDate.now().toString(), "Data", "[{\"VendorID\":\"" + first + "\",\"Time\":\"09:30\"}]");
        // Entry 0 is the 09:30 visit, which the rows below expect as Done, so today's list comes
        // back sorted by time rather than by save order.
        String id = as(user, "get_transaction_today").getJSONArray("data").getJSONObject(0).getString("ID");
        // Checking in and then out of the same visit is what turns its row status to Done.
        as(user, "checkIn", "id", id, "latlng", "-6.9175,107.6191", "address", "");
        as(user, "checkOut", "id", id, "latlng", "-6.9175,107.6191");

        Index index = index();
        ListView list = visits(index);
        assertEquals(2, list.getAdapter().getCount());
        // Each row's texts, with line breaks turned into "|", give the order number, the customer,
        // the status and a Notes label.
        assertEquals("1|Toko Maju|Done|Notes|", texts(list.getAdapter().getView(0, null, list)).replace("\n", "|"));
        assertEquals("2|Toko Jaya|Not yet|Notes|", texts(list.getAdapter().getView(1, null, list)).replace("\n", "|"));
        assertEquals(View.GONE, index.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(LocalDate.now().format(SHOWN), text(index, R.id.txt_checkin_date));
        assertTrue(text(index, R.id.txt_checkin_time).matches("\\d\\d:\\d\\d"));
        // For a fresh sign-in the trial is expected to end 30 days after today.
        assertEquals("Expires on " + LocalDate.now().plusDays(30).format(SHOWN), text(index, R.id.txt_expire));
    }

    @Test
    public void noVisitsShowsNoData() throws Exception {
        signIn();
        Index index = index();
        loaded(index);
        assertEquals(View.VISIBLE, index.findViewById(R.id.ll_no_data).getVisibility());
        // With no visits, no adapter is set at all, rather than an empty one.
        assertNull(((ListView) index.findViewById(R.id.listview)).getAdapter());
    }

    @Test
    public void anOpenCheckInReopensTransaction() throws Exception {
        JSONObject user = signIn();
        // An open check-in is made before Index opens, so Home should hand over to Transaction
        // with this TransactionRouteID stored in SessionTransaction.
        String id = as(user, "addCheckIn", "Modul", "CheckInCustomer", "VendorID", customer(user, "Toko Maju"),
                "Latlng", "-6.9175,107.6191", "Address", "").getString("TransactionRouteID");
        Index index = index();
        waitFor("Transaction", () -> index.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof Transaction);
        assertEquals(id, new SessionTransaction(index).getTransactionID());
    }

    @Test
    public void anOpenCheckInAnsweredAfterLeavingHomeIsKept() throws Exception {
        JSONObject user = signIn();
        String id = as(user, "addCheckIn", "Modul", "CheckInCustomer", "VendorID", customer(user, "Toko Maju"),
                "Latlng", "-6.9175,107.6191", "Address", "").getString("TransactionRouteID");
        // Profile is tapped while Home's first answer is still on its way
        ActivityController<Index> screen = built().create().start();
        Index index = screen.get();
        ((BottomNavigationView) index.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        // This commits the switch to Profile before resume, so Home's answer arrives while another
        // fragment is shown.
        index.getSupportFragmentManager().executePendingTransactions();
        screen.resume();
        // The open visit's ID must still reach SessionTransaction even though Home is no longer on
        // screen.
        waitFor("the open visit", () -> id.equals(new SessionTransaction(index).getTransactionID()));
    }

    @Test
    public void warnsOncePerStartWhenFewerThan6DaysAreLeft() throws Exception {
        signIn();
        SessionMeneger session = new SessionMeneger(RuntimeEnvironment.getApplication(), "user");
        // With the server's date 24 days ahead, 30 - 24 = 6 trial days remain, which is not fewer
        // than 6, so no warning is expected.
        serverDaysFromNow(24);
        session.Acticve();
        loaded(index());
        assertEquals("", dialogText());

        // At 25 days ahead only 5 days remain, which triggers the warning with "(5 days)".
        serverDaysFromNow(25);
        session.Acticve();
        Index index = index();
        loaded(index);
        // Home's date follows the server's date, today plus 25, and not the device's.
        assertEquals(LocalDate.now().plusDays(25).format(SHOWN), text(index, R.id.txt_checkin_date));
        assertTrue(dialogText(), dialogText().contains("Your trial version will expire on "
                + LocalDate.now().plusDays(30).format(SHOWN) + " (5 days)"));
        ShadowDialog.getLatestDialog().dismiss();

        // A reload within the same Index must not warn a second time.
        reloadHome(index);
        loaded(index);
        assertEquals("", dialogText());
    }

    @Test
    public void aTooOldVersionOffersTheUpdate() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // Version code 0 makes the installed app older than the one the server accepts, so Home
        // offers the update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Index index = index();
        waitFor("the update offer", () -> dialogText().contains("A new version of Sales Pro is available, please update"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer should start an ACTION_VIEW activity for the app's store page.
        Intent store = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
