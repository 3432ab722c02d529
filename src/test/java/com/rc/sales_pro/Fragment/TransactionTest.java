/*
 * Robolectric tests of an open visit, shown by the Transaction fragment inside Index: its running
 * timer, notes, check-out, photos and template form. openVisit plans today's visits with
 * MapsTest.planVisits(NEAR) and checks in the first one directly on the server at HERE. It then
 * starts Index and waits until Home shows Transaction with the server's check-in time. The fields
 * user, id and index are set by openVisit and read by text, detail, photos, attach and template,
 * so every test calls openVisit first. detail and photos read the visit back from the server to
 * check what the app saved. The class-level Config installs MapsTest.Drawn, whose texts list is
 * used to check the watermark.
 */
package com.rc.sales_pro.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.NotesCustome.GalleryAdapter;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;
import com.rc.sales_pro.SessionTransaction;
import com.rc.sales_pro.Template;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.rc.sales_pro.Fragment.MapsTest.HERE;
import static com.rc.sales_pro.Fragment.MapsTest.NEAR;
import static com.rc.sales_pro.Fragment.MapsTest.answer;
import static com.rc.sales_pro.Fragment.MapsTest.index;
import static com.rc.sales_pro.Fragment.MapsTest.planVisits;
import static com.rc.sales_pro.Fragment.MapsTest.shown;
import static com.rc.sales_pro.Fragment.MapsTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9 and 11 of the visit day: the open visit, its photos and its template. */
@Config(shadows = MapsTest.Drawn.class)
public class TransactionTest extends JobTest {
    /**
     * All three are null until openVisit sets them for the current test.
     */
    JSONObject user;
    String id;
    Index index;

    /** A visit to customer A checked in on the stand-in; Index's Home finds it open and shows Transaction. */
    Transaction openVisit() throws Exception {
        user = planVisits(NEAR);
        // The ID of the first visit in today's plan.
        id = today(user).getJSONObject(0).getString("ID");
        // The check-in is sent through as, which adds the user's CompanyID and BranchID. The app
        // therefore starts with a visit that is already open on the server.
        as(user, "checkIn", "id", id, "latlng", HERE, "address", "");
        index = index();
        // Home chooses Transaction only after its own request returns, so the test waits rather
        // than reading at once.
        waitFor("Transaction", () -> shown(index) instanceof Transaction);
        Transaction visit = (Transaction) shown(index);
        String checkIn = detail().getString("checkInText");
        // Waits until the shown check-in time equals the server's checkInText, so tests never read
        // the layout's placeholder text.
        waitFor("the visit", () -> text(R.id.txt_checkin_date).equals(checkIn));
        return visit;
    }

    /**
     * Reads from the index field, unlike JobTest.text, which takes the activity as an argument.
     */
    String text(int id) {
        return ((TextView) index.findViewById(id)).getText().toString();
    }

    /**
     * Wraps checked exceptions in a RuntimeException because detail is called inside waitFor's
     * BooleanSupplier lambdas, which cannot throw them.
     */
    JSONObject detail() {
        try {
            return as(user, "transaction_detail", "ID", id).getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The visit's attachments on the server; later assertions compare them with the photo URLs.
     */
    JSONArray photos() throws Exception {
        return as(user, "get_attachment", "ID", id).getJSONArray("data");
    }

    @Test
    public void showsTheVisitSavesNotesAndChecksOutBackToHome() throws Exception {
        Transaction visit = openVisit();
        assertEquals("Customer A", text(R.id.txt_customer));
        assertEquals(detail().getString("checkInText"), text(R.id.txt_checkin_date));
        String second = text(R.id.txt_second2);
        // Sleeps 1.1 s of real time and also advances the looper by one second, so the timer's
        // next tick runs and the seconds change. Under a minute passes, so the minutes stay "00".
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(second, text(R.id.txt_second2));
        assertEquals("00", text(R.id.txt_minute));

        ((EditText) index.findViewById(R.id.edt_MeetWith)).setText("Mr. Budi");
        ((EditText) index.findViewById(R.id.edt_Notes)).setText("Wants the new catalogue");
        index.findViewById(R.id.btn_SaveNote).performClick();
        // Waits until MeetWith is on the server. The notes text is stored there as remarkSales.
        waitFor("the notes", () -> detail().optString("MeetWith").equals("Mr. Budi"));
        assertEquals("Wants the new catalogue", detail().getString("remarkSales"));

        index.findViewById(R.id.btn_checkOut).performClick();
        answer(BUTTON_POSITIVE);
        // The check-out counts as done once Index finishes.
        waitFor("the check-out", index::isFinishing);
        assertEquals("good", visit.distanceStatus);
        // Passes only for a duration under ten minutes that is not zero, for example "00:00:07".
        // The duration itself is the failure message.
        assertTrue(visit.duration, visit.duration.matches("00:0\\d:\\d\\d") && !visit.duration.equals("00:00:00"));
        assertEquals("complete", detail().getString("StatusTransaction"));
        // The open transaction is removed from SessionTransaction after check-out.
        assertNull(new SessionTransaction(index).getTransactionID());

        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        index = Robolectric.buildActivity(Index.class, next).setup().get();
        ListView list = index.findViewById(R.id.listview);
        // The new Index's Home lists the single visit, now marked "Done".
        waitFor("Home", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Done", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void leavingTheVisitStopsItsTicker() throws Exception {
        Transaction visit = openVisit();
        ((BottomNavigationView) index.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        waitFor("Profile", () -> !(shown(index) instanceof Transaction));
        // Writes a marker into duration and runs two seconds of ticks. A timer still running after
        // Profile opened would overwrite the marker.
        visit.duration = "left";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("left", visit.duration);
    }

    @Test
    public void aCheckOutWithoutAGpsFixIsRefused() throws Exception {
        openVisit();
        // Puts the "gps" session into its offline state. Check-out is then refused with a toast,
        // the screen stays open and the server status stays "open".
        new SessionMeneger(RuntimeEnvironment.getApplication(), "gps").saveOffline();
        index.findViewById(R.id.btn_checkOut).performClick();
        answer(BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your current location was not found, check your GPS", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        assertEquals("open", detail().getString("StatusTransaction"));
    }

    /** Attach, then Camera (0) or Gallery (1): the request the fragment started. */
    IntentForResult attach(int source) {
        // Clicks Attachment and picks item 0, Camera, or item 1, Gallery, in the list dialog. It
        // returns the started request, whose intent receiveResult needs in order to match the
        // answer.
        index.findViewById(R.id.btn_Attachment).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(index).getNextStartedActivityForResult();
    }

    void touch(RecyclerView grid, int position, long holdMillis) {
        // findViewByPosition returns null for a cell that has not been laid out yet, so callers
        // let the grid lay out first.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles for holdMillis between down and up at the cell's centre: 1000 ms makes a long
        // press, which selects the cell, and 0 a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsWatermarkedPhotosFromGalleryAndCameraDeletesSelectedAndShowsThem() throws Exception {
        openVisit();
        File jpeg = new File(index.getCacheDir(), "shot.jpg");
        // A 64x48 JPEG, written with ImageIO, serves as both the gallery pick and the camera
        // output.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);

        shadowOf(index).receiveResult(attach(1).intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick opens no preview dialog.
        assertEquals("", dialogText());

        // Clears the drawn texts so finding HERE afterwards proves that this preview drew the
        // location onto the photo.
        MapsTest.Drawn.texts.clear();
        shadowOf(index).receiveResult(attach(1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        ImageView preview = ShadowAlertDialog.getLatestDialog().findViewById(R.id.img_attachment);
        assertTrue(preview.getDrawable() != null && MapsTest.Drawn.texts.contains(HERE));
        // Confirming the preview uploads the photo, and the grid grows to one cell.
        answer(BUTTON_POSITIVE);
        RecyclerView grid = index.findViewById(R.id.recycler_view);
        waitFor("the gallery photo", () -> grid.getAdapter().getItemCount() == 1);

        IntentForResult camera = attach(0);
        // The camera request names an output Uri. Registering an input stream for it makes reads
        // of that Uri return the JPEG bytes.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(index.getContentResolver()).registerInputStream(shot, new FileInputStream(jpeg));
        // The data is null because a camera writes to the output Uri instead of returning the
        // photo.
        shadowOf(index).receiveResult(camera.intent, Activity.RESULT_OK, null);
        answer(BUTTON_POSITIVE);
        waitFor("the camera photo", () -> grid.getAdapter().getItemCount() == 2);
        JSONArray urls = photos();
        assertEquals(2, urls.length());

        // Lets the grid lay out both cells before touch looks them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(grid, 0, 1000);
        assertEquals(View.VISIBLE, index.findViewById(R.id.btn_AttachmentDelete).getVisibility());
        // getData is the JSON array of the selected photos' URLs; after the long press it holds
        // only the first.
        assertEquals(new JSONArray().put(urls.getString(0)).toString(), ((GalleryAdapter) grid.getAdapter()).getData());
        index.findViewById(R.id.btn_AttachmentDelete).performClick();
        // The confirmation counts the selected photos.
        assertTrue(dialogText().contains("(1 Attachment)"));
        answer(BUTTON_POSITIVE);
        waitFor("the delete", () -> grid.getAdapter().getItemCount() == 1);
        // Only the second photo remains on the server.
        assertEquals(new JSONArray().put(urls.getString(1)).toString(), photos().toString());
        // With nothing selected, the delete button is hidden again.
        assertEquals(View.GONE, index.findViewById(R.id.btn_AttachmentDelete).getVisibility());

        touch(grid, 0, 0);
        // A short tap opens the slideshow fragment, tagged "slideshow".
        assertTrue(index.getSupportFragmentManager().findFragmentByTag("slideshow").isAdded());
    }

    /** The Template button opens Template for this visit. */
    Template template() throws Exception {
        // The Template button starts Template for a result, passing the visit's ID under "id".
        index.findViewById(R.id.btn_Template).performClick();
        Intent form = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(id, form.getStringExtra("id"));
        Template template = Robolectric.buildActivity(Template.class, form).setup().get();
        Spinner spinner = template.findViewById(R.id.spinnerOfferType);
        // Waits until the template list has loaded its four entries.
        waitFor("the templates", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 4);
        return template;
    }

    @Test
    public void fillsTheVisitsTemplateAndReadsItBack() throws Exception {
        openVisit();
        Template template = template();
        Spinner spinner = template.findViewById(R.id.spinnerOfferType);
        LinearLayout fields = template.findViewById(R.id.ll_add_item);
        // No fields appear until a template is chosen.
        assertEquals(0, fields.getChildCount());
        spinner.setSelection(1);
        // Selecting item 1 builds six views: three label and field pairs, with labels at even
        // indexes and fields at odd ones.
        waitFor("the fields", () -> fields.getChildCount() == 6);
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) fields.getChildAt(3)).getInputType());
        // Masks the class bits because flags may be added to TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) fields.getChildAt(5)).getInputType() & InputType.TYPE_MASK_CLASS);
        ((EditText) fields.getChildAt(1)).setText("Soap");
        ((EditText) fields.getChildAt(3)).setText("12");
        template.findViewById(R.id.btn_save).performClick();
        waitFor("the save", () -> dialogText().contains("The template has been saved"));

        // Opens Template again to read back what was saved for this visit.
        Template again = template();
        Spinner assigned = again.findViewById(R.id.spinnerOfferType);
        LinearLayout saved = again.findViewById(R.id.ll_add_item);
        waitFor("the saved fields", () -> saved.getChildCount() == 6);
        assertEquals("Store visit", assigned.getSelectedItem().toString());
        // texts adds a newline after each TextView's text, so the empty third field ends in
        // "\n\n".
        assertEquals("Product shown\nSoap\nQuantity ordered\n12\nCompetitor seen\n\n", texts(saved));
    }

    @Test
    public void savingWithNoTemplateChosenIsRefused() throws Exception {
        openVisit();
        Template template = template();
        // The spinner is still on item 0, so no template is chosen.
        template.findViewById(R.id.btn_save).performClick();
        waitFor("the refusal", () -> dialogText().contains("Please select a template"));
        // The refusal leaves RouteTemplate at 0 on the server.
        assertEquals(0, as(user, "SelectTemplate", "id", id).getJSONArray("data").getJSONObject(0).getInt("RouteTemplate"));
    }
}
