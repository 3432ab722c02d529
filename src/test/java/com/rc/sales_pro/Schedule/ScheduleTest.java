/*
 * Tests the schedule screens: plan stores a visit for the user field through the SaveSchedule
 * call, openSchedule starts Schedule and waits until its expandable list is enabled, and shown
 * flattens that list into one string so a whole schedule is checked with a single assertEquals.
 * day builds each expected header with the app's own date conversion. pick drives ScheduleAdd's
 * customer dialog from search to add. Each test sets user from signIn before it calls plan.
 */
package com.rc.sales_pro.Schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static com.rc.sales_pro.Reimburse.ReimburseTest.pickDate;
import static com.rc.sales_pro.Reimburse.ReimburseTest.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends JobTest {
    JSONObject user;

    void plan(LocalDate day, String vendor, String time) throws Exception {
        // Sends a one-element Data array for that Date: plan(today, "7", "09:00") gives
        // [{"VendorID":"7","Time":"09:00"}], and the call must answer status true.
        assertTrue(as(user, "SaveSchedule", "Date", day.toString(), "Data", "[{\"VendorID\":\"" + vendor + "\",\"Time\":\"" + time + "\"}]")
                .getBoolean("status"));
    }

    /** Schedule as Home opens it (intentResult with an empty bundle), once its list came back. */
    static Schedule openSchedule() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Schedule.class).putExtras(new Bundle());
        Schedule s = Robolectric.buildActivity(Schedule.class, i).setup().get();
        waitFor("the schedule", () -> s.findViewById(R.id.simpleExpandableListView).isEnabled());
        return s;
    }

    /** Each day's header, then its visits' names and times, one a line. */
    static String shown(Schedule s) {
        ExpandableListView list = s.findViewById(R.id.simpleExpandableListView);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder b = new StringBuilder();
        // With no adapter yet the loop does not run and the result is "", the same text as a
        // schedule with no visits, which the create test expects before adding.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            // Each header is the text of the whole group view, and the tests expect it to equal
            // day(s, d).
            b.append(texts(a.getGroupView(g, true, null, list)));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, list);
                // One line per visit, name then time, e.g. "Alpha Store 09:00\n".
                b.append(((TextView) row.findViewById(R.id.childItem)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.txt_duration)).getText()).append('\n');
            }
        }
        return b.toString();
    }

    static String day(Schedule s, LocalDate d) {
        // Formats the header through the app's own conversionDate from the ISO text of LocalDate,
        // so expectations follow whatever format the app shows.
        return "Date " + new FunctionApp().conversionDate(d.toString(), s) + "\n";
    }

    /** Opens the customer list, searches, picks the one customer found and adds it with a time. */
    static void pick(ScheduleAdd add, String search, String name, String time) {
        add.findViewById(R.id.txt_customer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView customers = d.findViewById(R.id.listview);
        waitFor("the customers", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        ((EditText) d.findViewById(R.id.edt_search)).setText(search);
        // The search must narrow the list to exactly one row; a term matching two customers, or
        // none, leaves this wait unmet.
        waitFor("the search", () -> customers.getAdapter().getCount() == 1);
        // Position 0 is that single match, and the next line checks that the click put its name in
        // the customer field.
        customers.performItemClick(null, 0, 0);
        assertEquals(name, ((TextView) add.findViewById(R.id.txt_customer)).getText().toString());
        ((EditText) add.findViewById(R.id.txt_time)).setText(time);
        add.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void listsThePlannedVisitsFromTodayOnByDay() throws Exception {
        LocalDate today = LocalDate.now();
        serverDaysFromNow(-2);
        user = signIn();
        // Old Shop is planned two days back with serverDaysFromNow(-2) in effect, and the expected
        // text leaves it out: only today onward is listed.
        plan(today.minusDays(2), customer(user, "Old Shop"), "08:00");
        serverDaysFromNow(0);
        String alpha = customer(user, "Alpha Store"), beta = customer(user, "Beta Mart");
        // These are planned out of order, tomorrow first and Beta 10:00 before Alpha 09:00, yet
        // the expected list has days ascending and visits by time.
        plan(today.plusDays(1), beta, "11:00");
        plan(today, beta, "10:00");
        plan(today, alpha, "09:00");
        Schedule s = openSchedule();
        assertEquals(day(s, today) + "Alpha Store 09:00\nBeta Mart 10:00\n" + day(s, today.plusDays(1)) + "Beta Mart 11:00\n", shown(s));
    }

    @Test
    public void createsAScheduleThatHomeListsAsTodaysPlannedVisits() throws Exception {
        user = signIn();
        customer(user, "Alpha Store");
        customer(user, "Beta Mart");
        customer(user, "Cafe Citra");
        Schedule s = openSchedule();
        assertEquals("", shown(s));
        s.findViewById(R.id.btn_add).performClick();
        Intent started = shadowOf(s).getNextStartedActivityForResult().intent;
        ScheduleAdd add = Robolectric.buildActivity(ScheduleAdd.class, started).setup().get();
        assertEquals(LocalDate.now().toString(), ((TextView) add.findViewById(R.id.txt_start_date)).getText().toString());
        // Save starts hidden while the new schedule holds no visit.
        assertEquals(View.GONE, add.findViewById(R.id.btn_save).getVisibility());
        pick(add, "be", "Beta Mart", "09:00");
        pick(add, "Al", "Alpha Store", "10:30");
        pick(add, "caf", "Cafe Citra", "13:00");
        ListView planned = add.findViewById(R.id.listview);
        // Deletes row 2, Cafe Citra, the third pick, so only Beta Mart and Alpha Store are saved.
        planned.getAdapter().getView(2, null, planned).findViewById(R.id.img_delete).performClick();
        assertEquals(2, planned.getAdapter().getCount());
        add.findViewById(R.id.btn_save).performClick();
        waitFor("the saved schedule", add::isFinishing);
        returnTo(s, add, started);
        waitFor("the new schedule", () -> !shown(s).isEmpty());
        // Beta Mart 09:00 comes before Alpha Store 10:30, both by time and in pick order.
        assertEquals(day(s, LocalDate.now()) + "Beta Mart 09:00\nAlpha Store 10:30\n", shown(s));

        JSONArray home = as(user, "get_transaction_today").getJSONArray("data");
        assertEquals(2, home.length());
        // Home's list for today gives the same two customers in the same order, each with
        // StatusTransaction planned.
        assertEquals("Beta Mart planned", home.getJSONObject(0).getString("customer") + " " + home.getJSONObject(0).getString("StatusTransaction"));
        assertEquals("Alpha Store planned", home.getJSONObject(1).getString("customer") + " " + home.getJSONObject(1).getString("StatusTransaction"));
    }

    @Test
    public void refusesAScheduleForADayPast() throws Exception {
        user = signIn();
        customer(user, "Alpha Store");
        ScheduleAdd add = Robolectric.buildActivity(ScheduleAdd.class, new Intent().putExtras(new Bundle())).setup().get();
        add.findViewById(R.id.txt_start_date).performClick();
        pickDate(LocalDate.now().minusDays(1));
        pick(add, "al", "Alpha Store", "09:00");
        add.findViewById(R.id.btn_save).performClick();
        waitFor("the refusal", () -> dialogText().contains("The schedule date cannot be before today"));
        assertFalse(add.isFinishing());
        assertEquals(2, as(user, "history", "p1", "schedule", "start_date", "2000-01-01").getInt("res_code"));
    }
}
