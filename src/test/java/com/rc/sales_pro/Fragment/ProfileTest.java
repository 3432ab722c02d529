/*
 * Robolectric tests of the profile tab in Index. They cover the account details an employee sees
 * compared with the company's own account, and the auto check-out switch, which asks for
 * confirmation and can be refused by the server when the account has expired. They also cover the
 * language spinner, which restarts Index in the other language, and logout back to Login. Each
 * test starts with JobTest.signIn, which registers a fresh company and employee on the test server
 * and writes them into the "user" session. profile() then opens the tab, and answer clicks a
 * dialog button and runs the main looper so the click's follow-up work happens.
 */
package com.rc.sales_pro.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.Login;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends JobTest {
    /**
     * Opens the profile tab through HistoryTest.index. It then waits, for at most JobTest's 15 s,
     * until txt_name has text, because the fields are filled only after the app's request returns.
     * Reading them earlier would give empty strings.
     */
    static Index profile() {
        Index index = HistoryTest.index(R.id.nav_profile);
        waitFor("the profile", () -> !text(index, R.id.txt_name).isEmpty());
        return index;
    }

    static String tabs(Activity a) {
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.navigation)).getMenu();
        // Joins the first three tab titles with "|", so a whole bar can be compared in one
        // assertion, for example "Home|History|Profile".
        return menu.getItem(0).getTitle() + "|" + menu.getItem(1).getTitle() + "|" + menu.getItem(2).getTitle();
    }

    /**
     * The cast assumes the latest dialog is an androidx AlertDialog. The profile's confirmations
     * and refusals are shown that way.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work posted by the click, such as a request callback or the next dialog, before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAccountAndHidesTheVehicleOfAnEmployee() throws Exception {
        JSONObject user = signIn();
        Index index = profile();
        // signIn's fresh account is a trial that ends 30 days from the server's today. The date
        // uses day, full month name and four-digit year in US English.
        String expires = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US));
        // Compares all six fields in one string so a failure shows every value together. "0899" is
        // the phone number signIn gives at register_sales.
        assertEquals("Sam Sales|" + user.getString("Email") + "|0899|Account status: trial|Expires on " + expires + "|1.0",
                text(index, R.id.txt_name) + "|" + text(index, R.id.txt_email) + "|" + text(index, R.id.txt_phone) + "|"
                        + text(index, R.id.txt_status) + "|" + text(index, R.id.txt_expire) + "|" + text(index, R.id.txt_version));
        // GONE rather than INVISIBLE: for an employee, the vehicle row takes no space at all.
        assertEquals(View.GONE, index.findViewById(R.id.txt_vehicleno).getVisibility());

        // the company's own account is no employee: its vehicle number shows
        String[] company = newCompany();
        // Logs in with the company's own e-mail and password directly on the server. The next
        // three lines then overwrite the employee's session with it, the same way signIn builds
        // one.
        JSONObject boss = post("login", "CompanyID", company[0], "DeviceID", "0", "Imei", "0", "email", company[1], "password", company[2]);
        SessionMeneger session = new SessionMeneger(RuntimeEnvironment.getApplication(), "user");
        session.loginToken(company[0], null, "email", company[3]);
        session.loginUser(boss.getString("BranchID"), boss.getString("Name"), company[1], "0", boss.getString("ExpireAccount"), "0");
        index = profile();
        // company[3] is the name newCompany registered, "Company " followed by a running count.
        assertEquals(company[3], text(index, R.id.txt_name));
        assertEquals(View.VISIBLE, index.findViewById(R.id.txt_vehicleno).getVisibility());
    }

    @Test
    public void switchesAutoCheckOutOnceConfirmed() throws Exception {
        JSONObject user = signIn();
        Index index = profile();
        Switch first = index.findViewById(R.id.swc_checkOut);
        // refused (the trial has run out): the switch and the next question stay as they were
        serverDaysFromNow(31);
        first.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> dialogText().contains("Your account has expired"));
        // After a refusal the switch stays off, and the next click asks the question again.
        assertFalse(first.isChecked());
        // Back to today, so the next confirmed change is accepted.
        serverDaysFromNow(0);
        first.performClick();
        // A click does not flip the switch by itself; it only opens the confirmation, and
        // cancelling it leaves the switch off.
        assertTrue(dialogText().contains("Turn on automatic check-out?"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(first.isChecked());
        first.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waits for a different switch instance as well as a filled name. Checking the name alone
        // could pass on the old view, which still holds text.
        waitFor("the reloaded profile", () -> index.findViewById(R.id.swc_checkOut) != first && !text(index, R.id.txt_name).isEmpty());
        assertTrue(((Switch) index.findViewById(R.id.swc_checkOut)).isChecked());
        assertEquals("1", new SessionMeneger(index, "user").getAoutoCheckOut());
        // The value is saved both in the session and in the server's user record.
        assertEquals("1", post("user", "CompanyID", user.getString("CompanyID"), "BranchID", user.getString("BranchID")).getString("AutoCheckOut"));
    }

    @Test
    public void staysOnTheScreenLeftBeforeTheSwitchIsSaved() throws Exception {
        signIn();
        Index index = profile();
        index.findViewById(R.id.swc_checkOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((BottomNavigationView) index.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_home);
        // Carries out the switch to Home at once, so the fragment is replaced while the save
        // request is still in flight.
        index.getSupportFragmentManager().executePendingTransactions();
        // The save still completes after Profile has been left.
        waitFor("the saved value", () -> "1".equals(new SessionMeneger(index, "user").getAoutoCheckOut()));
        // The app stays on Home: the profile's switch is not in the view tree.
        assertNull(index.findViewById(R.id.swc_checkOut));
    }

    @Test
    public void restartsInTheChosenLanguage() throws Exception {
        signIn();
        Index index = profile();
        assertEquals("Home|History|Profile", tabs(index));
        Spinner spinner = index.findViewById(R.id.spinner);
        // the spinner's first selection, the language in use, restarts nothing
        assertFalse(index.isFinishing());
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the other language finishes Index and starts it again.
        assertTrue(index.isFinishing());
        // Builds the started Index from its intent so the new language can be checked.
        Index indonesian = Robolectric.buildActivity(Index.class, shadowOf(index).getNextStartedActivity()).setup().get();
        assertEquals("Beranda|Riwayat|Profil", tabs(indonesian));

        ((BottomNavigationView) indonesian.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        waitFor("the profile", () -> !text(indonesian, R.id.txt_name).isEmpty());
        // "in" is the language code Java's Locale uses for Indonesian. Here the expiry date is
        // formatted with Indonesian month names.
        String expires = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("d MMMM yyyy", new Locale("in", "ID")));
        assertEquals("Berlaku hingga " + expires, text(indonesian, R.id.txt_expire));
        spinner = indonesian.findViewById(R.id.spinner);
        // Item 1 is the other language in either locale: in Indonesian it names English, so
        // selecting it switches back.
        assertEquals("Inggris", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Index english = Robolectric.buildActivity(Index.class, shadowOf(indonesian).getNextStartedActivity()).setup().get();
        assertEquals("Home|History|Profile", tabs(english));
    }

    @Test
    public void logsOutToLoginKeepingTheCompany() throws Exception {
        JSONObject user = signIn();
        Index index = profile();
        // Logout finishes Index and starts Login.
        index.findViewById(R.id.btn_logout).performClick();
        assertTrue(index.isFinishing());
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // the screens above Login in the task are closed
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SessionMeneger session = new SessionMeneger(index, "user");
        // The session is logged out and the user ID cleared, but the company ID stays, so Login
        // still shows the company.
        assertFalse(session.getLoginUser());
        assertNull(session.getUserID());
        assertEquals(user.getString("CompanyID"), session.getCompanyID());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals(session.getCompanyName(), text(login, R.id.txt_companyNm));
    }
}
