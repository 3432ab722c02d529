/*
 * Robolectric tests of the History tab in Index. Helpers create visits and today's plans as a
 * signed-in user, open the tab, and read list rows and exported spreadsheet rows back as texts
 * joined by '|'. The tests cover the date-range filter, the visit detail dialog with its photo and
 * attachment slideshow, the spreadsheet export with its e-mail and open choices, a failed write,
 * and a date picker kept across recreation.
 */
package com.rc.sales_pro.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rc.sales_pro.Fragment.Home.HomeTest;
import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.NotesCustome.Image;
import com.rc.sales_pro.NotesCustome.SlideshowDialogFragment;
import com.rc.sales_pro.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends JobTest {
    /** A visit to the customer, checked in and out: its ID. */
    static String visit(JSONObject user, String vendor) throws Exception {
        // Checks in at -6.9175,107.6191 with a street address, then checks out at -6.9176,107.6192
        // without one; the tests later expect the check-out place as those coordinates, 6.91760 S,
        // 107.61920 E.
        String id = as(user, "addCheckIn", "Modul", "CheckInCustomer", "VendorID", vendor, "Latlng", "-6.9175,107.6191", "Address", "Jl. Braga 1")
                .getString("TransactionRouteID");
        as(user, "checkOut", "id", id, "latlng", "-6.9176,107.6192");
        return id;
    }

    /** A visit to the customer planned for today, not made yet. */
    static void plan(JSONObject user, String vendor) throws Exception {
        // The plan for today carries one entry at 15:00 and is never checked in, so its history
        // row and report line show dashes or blanks where times belong.
        as(user, "SaveSchedule", "Date", LocalDate.now().toString(), "Data", "[{\"VendorID\":\"" + vendor + "\",\"Time\":\"15:00\"}]");
    }

    public static Index index(int tab) {
        Index index = HomeTest.index();
        ((BottomNavigationView) index.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Idling the main looper lets the tab switch and its fragment run before the caller looks
        // up views.
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    static String row(ExpandableListView list, int group, int child) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // A negative child asks for the group header, otherwise for that child's view; newlines in
        // its texts become '|', so a planned visit reads "Toko Maju||-|-|-|-|".
        return texts(child < 0 ? a.getGroupView(group, true, null, list) : a.getChildView(group, child, false, null, list)).replace("\n", "|");
    }

    /** Picks a date in the filter sheet's date picker. */
    static void pick(View sheet, int id, LocalDate d) {
        sheet.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is
        // passed as 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheVisitsOfARangeByDayAndRefusesAStartAfterTheEnd() throws Exception {
        JSONObject user = signIn();
        String shop = customer(user, "Toko Maju");
        // serverDaysFromNow is called with -40 before the first visit and 0 before the second; the
        // later range search expects these visits under the day `before` and under today.
        serverDaysFromNow(-40);
        visit(user, shop);
        serverDaysFromNow(0);
        visit(user, shop);
        plan(user, shop);
        LocalDate today = LocalDate.now(), before = today.minusDays(40);
        DateTimeFormatter label = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US);

        Index index = index(R.id.nav_history);
        ExpandableListView list = index.findViewById(R.id.simpleExpandableListView);
        waitFor("the history", () -> list.getExpandableListAdapter() != null);
        // The default range runs from the first of this month to today, and 40 days back always
        // falls before the first of the month, so only today's group appears.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Date " + today.format(label) + "|", row(list, 0, -1));
        // The made visit's row ends in a duration matching 00:00:0 and one digit, since check-out
        // follows check-in within seconds; the planned visit's row below it is all dashes.
        assertTrue(row(list, 0, 0), row(list, 0, 0).matches("Toko Maju\\|\\|\\d\\d:\\d\\d\\|-\\|\\d\\d:\\d\\d\\|00:00:0\\d\\|"));
        assertEquals("Toko Maju||-|-|-|-|", row(list, 0, 1));

        index.findViewById(R.id.txt_filter).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialogText().contains(today.withDayOfMonth(1) + "\n") && dialogText().contains(today + "\n"));
        assertEquals(1, shownRows(list));
        // A two-day range three years back holds no visits, so the no-data view appears and no row
        // is shown.
        pick(sheet, R.id.txt_start_date, today.minusYears(3));
        pick(sheet, R.id.txt_end_date, today.minusYears(3).plusDays(1));
        sheet.findViewById(R.id.btn_search).performClick();
        waitFor("no data", () -> index.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, shownRows(list));

        pick(sheet, R.id.txt_start_date, before);
        pick(sheet, R.id.txt_end_date, today);
        sheet.findViewById(R.id.btn_search).performClick();
        // Widening the range to `before` through today gives two groups, oldest first: the one
        // visit 40 days ago, then today's made and planned visits.
        waitFor("two days", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Date " + before.format(label) + "|", row(list, 0, -1));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(2, shownRows(list));

        // A start after the end raises the alert and leaves the list empty instead of keeping the
        // earlier results.
        pick(sheet, R.id.txt_start_date, today);
        pick(sheet, R.id.txt_end_date, before);
        sheet.findViewById(R.id.btn_search).performClick();
        waitFor("the date alert", () -> dialogText().contains("The start date must not be after the end date"));
        assertEquals(0, shownRows(list));
    }

    /** The rows the list shows once it is laid out. */
    static int shownRows(ExpandableListView list) {
        // An AbsListView takes its item count from the adapter when it measures, so the list is
        // measured and laid out at a fixed 480 by 800 before getCount is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getCount();
    }

    @Test
    public void showsAVisitsDetailAndItsAttachments() throws Exception {
        JSONObject user = signIn();
        String shop = customer(user, "Toko Maju");
        String id = visit(user, shop);
        as(user, "notes", "id", id, "notes", "Wants a discount", "meet_with", "Pak Budi");
        as(user, "SaveTemplate", "id", id, "TemplateID", "1", "data", "[{\"Name\":\"Product shown\",\"Value\":\"Soap\"}]");
        // The same photo, fetched from the test server's logo, is attached twice, so the slideshow
        // should hold two images whose URLs come back from get_attachment.
        String photo = Base64.getEncoder().encodeToString(new URL("http://localhost:8089/uploads/logo.jpg").openStream().readAllBytes());
        as(user, "attachment", "ID", id, "photo", photo);
        as(user, "attachment", "ID", id, "photo", photo);
        JSONArray urls = as(user, "get_attachment", "ID", id).getJSONArray("data");
        plan(user, shop);

        Index index = index(R.id.nav_history);
        ExpandableListView list = index.findViewById(R.id.simpleExpandableListView);
        waitFor("the history", () -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is the date header, 1 the made visit and 2 the
        // planned one.
        list.performItemClick(null, 1, 0);
        String detail = dialogText();
        // The expected text gives the check-out place as coordinates, since checkOut sent no
        // address, and the template under Store visit as name, colon and value.
        assertTrue(detail, detail.contains("Jl. Braga 1\nCheck-in address\nJl. Braga 1\nCheck-out address\n6.91760 S, 107.61920 E\n")
                && detail.contains("Wants a discount") && detail.contains("Store visit\nProduct shown\n:\nSoap\n"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NetworkImageView img = dialog.findViewById(R.id.img_sales);
        // Volley's image loader hands its answers over 100 ms later
        waitFor("the photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return img.getDrawable() != null;
        });
        dialog.findViewById(R.id.btn_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The slideshow fragment is found by its "slideshow" tag; its serialized image list must
        // follow the server's order, the second image's large URL matching the second entry.
        SlideshowDialogFragment slides = (SlideshowDialogFragment) index.getSupportFragmentManager().findFragmentByTag("slideshow");
        ArrayList<Image> images = (ArrayList<Image>) slides.getArguments().getSerializable("images");
        assertEquals(urls.getString(1), images.get(1).getLarge());
        assertEquals(2, ((ViewPager) slides.getView().findViewById(R.id.viewpager)).getAdapter().getCount());

        // the planned visit: no notes, photo, attachment or template
        list.performItemClick(null, 2, 0);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialogText().contains("Notes\n-\n"));
        // A visit with no check-in has nothing to show in these three sections, so each must be
        // GONE.
        for (int gone : new int[]{R.id.txt_customer_place, R.id.btn_attachment, R.id.ll_content_template})
            assertEquals(View.GONE, dialog.findViewById(gone).getVisibility());
    }

    static String cells(Sheet sheet, int row) {
        StringBuilder s = new StringBuilder();
        // getStringCellValue throws on numeric cells, so every cell of the row must be text; a
        // missing row makes getRow return null and the loop fail.
        for (Cell c : sheet.getRow(row)) s.append(c.getStringCellValue()).append('|');
        return s.toString();
    }

    /** Exports, picks the n-th choice of the sheet that follows, and returns the report as written. */
    static Sheet export(Index index, int choice) throws Exception {
        index.findViewById(R.id.txt_export).performClick();
        // The workbook is read after the export tap but before the choice is clicked, so the sheet
        // is what the export wrote; choice 0 opens the file and choice 1 leads to the e-mail
        // dialog.
        File xls = new File(Environment.getExternalStorageDirectory(), "SalesPro/EmployeeVisitingTime.xls");
        Sheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /** Exports and submits the report's e-mail dialog with the address; returns its address field. */
    static EditText mail(Index index, String address) throws Exception {
        export(index, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.edt_email);
        email.setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return email;
    }

    @Test
    public void exportsTheVisitsAndMailsOrOpensTheReport() throws Exception {
        JSONObject user = signIn();
        String shop = customer(user, "Toko Maju");
        as(user, "notes", "id", visit(user, shop), "notes", "Wants a discount", "meet_with", "Pak Budi");
        plan(user, shop);
        Index index = index(R.id.nav_history);
        waitFor("the history", () -> ((ExpandableListView) index.findViewById(R.id.simpleExpandableListView)).getExpandableListAdapter() != null);

        Sheet sheet = export(index, 1);
        assertEquals("No|Transaction|Date|Employee|Employee Note|Customer|Customer Address|Check In Address|Check Out Address|"
                + "Check In Time|Check Out Time|Duration|Meet With|", cells(sheet, 0));
        // The first data row expects TR plus five digits, today's date with a time, the employee,
        // the notes and the check-out coordinates; the planned row leaves its visit addresses
        // blank and its times as dashes.
        assertTrue(cells(sheet, 1), cells(sheet, 1).matches("1\\|TR\\d{5}\\|" + LocalDate.now() + " \\d\\d:\\d\\d:\\d\\d\\|Sam Sales\\|"
                + "Wants a discount\\|Toko Maju\\|Jl. Braga 1\\|Jl. Braga 1\\|6.91760 S, 107.61920 E\\|\\d\\d:\\d\\d\\|\\d\\d:\\d\\d\\|00:00:0\\d\\|Pak Budi\\|"));
        assertTrue(cells(sheet, 2), cells(sheet, 2).endsWith("|Toko Maju|Jl. Braga 1|||-|-|-||"));
        // Rows 4 to 7 sum up: two routes in all, one planned, none missed and one unplanned; row 3
        // is not checked.
        assertEquals("Total Route|:|2|Total Planned Route|:|1|Total Missed Route|:|0|Total Unplanned Route|:|1|",
                cells(sheet, 4) + cells(sheet, 5) + cells(sheet, 6) + cells(sheet, 7));

        // the e-mail dialog is filled with the user's address; malformed ones are refused
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(user.getString("Email"), ((EditText) dialog.findViewById(R.id.edt_email)).getText().toString());
        // Cancelling sends nothing; the outbox count taken afterwards is the baseline for the two
        // files expected once the valid address is sent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        int mails = OUTBOX.list().length;
        // Each address is refused for a different reason: no dot in the domain, a space, an empty
        // local part, an empty label between dots, or no @.
        for (String bad : new String[]{"boss@mail", "boss mail@mail.test", "@mail.test", "boss@mail..test", "boss.mail.test"})
            assertEquals(bad, "format email invalid", mail(index, bad).getError().toString());
        mail(index, "boss+reports@mail.co.id");
        waitFor("the report sent", () -> dialogText().contains("The report has been sent to boss+reports@mail.co.id"));
        File[] sent = OUTBOX.listFiles((d, n) -> n.endsWith("-EmployeeVisitingTime.xls"));
        // Sorting the matching outbox files by name and taking the last gives the copy compared
        // byte for byte with the report on external storage.
        Arrays.sort(sent);
        assertEquals(mails + 2, OUTBOX.list().length);
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "SalesPro/EmployeeVisitingTime.xls").toPath()),
                Files.readAllBytes(sent[sent.length - 1].toPath()));

        // no app views it: choosing to open it leaves the list usable
        export(index, 0);
        assertTrue(index.findViewById(R.id.simpleExpandableListView).isEnabled());

        // open it: a viewer gets the file through the provider, and coming back unlocks the list
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.ms-excel");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A viewer activity is registered for ACTION_VIEW of the Excel type in the default
        // category, so the open choice now finds a handler and a chooser is started.
        shadowOf(index.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(index.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        export(index, 0);
        View list = index.findViewById(R.id.simpleExpandableListView);
        assertFalse(list.isEnabled());
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.rc.sales_pro.provider/external/SalesPro/EmployeeVisitingTime.xls application/*", view.getData() + " " + view.getType());
        shadowOf(index).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(list.isEnabled());
    }

    @Test
    public void unlocksTheListWhenTheReportCannotBeWritten() throws Exception {
        JSONObject user = signIn();
        visit(user, customer(user, "Toko Maju"));
        Index index = index(R.id.nav_history);
        ExpandableListView list = index.findViewById(R.id.simpleExpandableListView);
        waitFor("the history", () -> list.getExpandableListAdapter() != null);
        // a file stands where the report's folder goes
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SalesPro").createNewFile());
        index.findViewById(R.id.txt_export).performClick();
        // The export fails before any choice sheet appears, and the list must be enabled right
        // after the tap.
        assertTrue(list.isEnabled());
    }

    @Test
    public void picksTheEndDateAfterTheScreenTurns() throws Exception {
        signIn();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Index is built directly here, not through index(), so the GPS provider is enabled before
        // it starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<Index> screen = Robolectric.buildActivity(Index.class).setup();
        ((BottomNavigationView) screen.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_history);
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.txt_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_end_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds Index while the end-date picker is open, as a rotation
        // does; the latest dialog afterwards is the picker the test then answers.
        screen.recreate();
        LocalDate day = LocalDate.now().minusYears(1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.txt_filter).performClick();
        // The filter sheet opened on the rebuilt Index must show the picked day, so the picker's
        // answer reached the new screen and not the destroyed one.
        assertTrue(dialogText(), dialogText().contains(day + "\n"));
    }
}
