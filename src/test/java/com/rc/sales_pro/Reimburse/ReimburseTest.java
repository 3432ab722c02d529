/*
 * Tests the reimbursement screens: Reimburse lists claims with a date filter and cancels on a long
 * press, ReimburseAdd creates a claim, and ReimburseView shows one claim and manages its photos.
 * Claims are seeded with as calls made for the user field, which each test sets by signing in
 * first. Results are checked on screen and by reading claims back through SelectReimburse or
 * DetailReimburse. The static helpers drive the UI as a finger would: raw motion events on a
 * recycler view, answers to the latest date picker or add-photo chooser, and a finished child's
 * result passed back to its parent.
 */
package com.rc.sales_pro.Reimburse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.NotesCustome.SlideshowDialogFragment;
import com.rc.sales_pro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReimburseTest extends JobTest {
    /**
     * Built once per class: the base64 text of an 8x8 JPEG, used both as a seeded attachment and
     * as gallery bytes.
     */
    static final String PHOTO = jpeg();

    static String jpeg() {
        try {
            java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
            // The JPEG is encoded with the JVM's javax.imageio, not Android. A new TYPE_INT_RGB
            // image has all pixels zero, so it is black.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", o);
            return java.util.Base64.getEncoder().encodeToString(o.toByteArray());
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so the method can initialise a static field.
            throw new RuntimeException(e);
        }
    }

    /**
     * Must be set by signIn() before claim, claims or detail run, since each sends its call as
     * this user.
     */
    JSONObject user;

    /** A claim saved straight on the stand-in: its ID. */
    String claim(LocalDate date, String type, String amount, String remark, int photos) throws Exception {
        JSONArray a = new JSONArray();
        // Each photo is the same PHOTO. The Attachment field is sent as the JSON array's string
        // form, so 0 photos gives "[]".
        for (int i = 0; i < photos; i++) a.put(PHOTO);
        return as(user, "SaveReimburse", "Date", date.toString(), "Name", type, "Amount", amount, "Remark", remark, "Attachment", a.toString()).getString("ID");
    }

    JSONArray claims(String from) throws Exception {
        // Claims from the given start date up to today, both as ISO date strings.
        return as(user, "SelectReimburse", "StartDate", from, "EndDate", LocalDate.now().toString()).getJSONArray("data");
    }

    /** Reimburse as Home opens it (intentResult with an empty bundle), once its list came back. */
    static Reimburse openList() {
        // putExtras(new Bundle()) gives the intent an empty, non-null extras bundle.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Reimburse.class).putExtras(new Bundle());
        Reimburse r = Robolectric.buildActivity(Reimburse.class, i).setup().get();
        // The filter inside ll_content is expected to become enabled only once the claims have
        // loaded.
        waitFor("the claims", () -> r.findViewById(R.id.ll_content).findViewById(R.id.txt_filter).isEnabled());
        return r;
    }

    static RecyclerView rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Each call advances the main looper by 100 ms, so pending layout and image loads run
        // before children are counted or read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    static String rowText(Activity a, int i) {
        return texts(rows(a).getChildAt(i));
    }

    /** A tap, or a long press, on the i-th row of the recycler view, as a finger gives it. */
    static void touch(RecyclerView rv, int i, boolean longPress) {
        View row = rv.getChildAt(i);
        // The point is 5 pixels inside the row's top-left corner. getLeft and getTop are relative
        // to the recycler view, so the point is in the coordinates the event is dispatched in.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A long press sends no UP; the clock is moved on one second so the press is held long
        // enough to count as a long press.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        else rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void pickDate(LocalDate d) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based while getMonthValue runs 1 to 12, so 5 March becomes
        // updateDate(year, 2, 5).
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the chosen date shows before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Add photo, Camera, and the camera's thumbnail comes back. */
    static void takePhoto(Activity a) {
        a.findViewById(R.id.img_add_image).performClick();
        // Item 0 of the chooser is the camera; the gallery test picks item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // A 40x30 bitmap is returned under "data", where a camera thumbnail result carries it.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /** The screen a opened for a result finished: its result goes back to a. */
    public static void returnTo(Activity a, Activity child, Intent started) {
        assertTrue(child.isFinishing());
        // The result code and intent are forwarded with the intent the parent started, so the
        // parent receives them as the answer to that request.
        shadowOf(a).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void listsTheClaimsOfThisMonthAndAnotherRange() throws Exception {
        user = signIn();
        // Forty days back always falls in an earlier month, because today is at most day 31. The
        // default range starts on the 1st (checked below), so only today's claim is listed at
        // first.
        LocalDate today = LocalDate.now(), old = today.minusDays(40);
        String id = claim(today, "Taxi", "25000", "Airport", 1);
        claim(old, "Hotel", "300000", "Trip", 0);
        Reimburse list = openList();
        waitFor("one row", () -> rows(list).getChildCount() == 1);
        // The code is "RB" plus the ID zero-padded to five digits, so ID 7 shows as RB00007.
        // Status, type, amount and remark follow, one per line.
        assertEquals(today + " - RB" + String.format("%05d", Integer.parseInt(id)) + "\nWaiting\nTaxi\n25000\nAirport\n", rowText(list, 0));
        ImageView photo = rows(list).getChildAt(0).findViewById(R.id.img_attachment);
        waitFor("the first photo", () -> photo.getDrawable() != null);

        list.findViewById(R.id.txt_filter).performClick();
        TextView start = ShadowDialog.getLatestDialog().findViewById(R.id.txt_start_date);
        assertEquals(today.withDayOfMonth(1).toString(), start.getText().toString());
        start.performClick();
        // Starting a day before the old claim makes the range include it.
        pickDate(old.minusDays(1));
        ((View) start.getParent()).findViewById(R.id.btn_search).performClick();
        waitFor("two rows", () -> rows(list).getChildCount() == 2);
        // The older claim is expected in row 0 once both are listed.
        assertTrue(rowText(list, 0).contains("Hotel\n300000\nTrip"));
    }

    @Test
    public void refusesARangeThatEndsBeforeItStarts() throws Exception {
        user = signIn();
        Reimburse list = openList();
        list.findViewById(R.id.txt_filter).performClick();
        TextView end = ShadowDialog.getLatestDialog().findViewById(R.id.txt_end_date);
        end.performClick();
        // The last day of the previous month comes before the default start on the 1st, so the
        // range ends before it starts.
        pickDate(LocalDate.now().withDayOfMonth(1).minusDays(1));
        ((View) end.getParent()).findViewById(R.id.btn_search).performClick();
        waitFor("the refusal", () -> dialogText().contains("The date range is not valid"));
    }

    @Test
    public void cancelsAWaitingClaimAndRefusesToCancelItAgain() throws Exception {
        user = signIn();
        claim(LocalDate.now(), "Parking", "5000", "Mall", 0);
        Reimburse list = openList();
        waitFor("the claim", () -> rows(list).getChildCount() == 1);
        touch(rows(list), 0, true);
        assertTrue(dialogText().contains("Are you sure you want to cancel this reimbursement?"));
        yes();
        waitFor("the cancelled claim", () -> rowText(list, 0).contains("Canceled"));
        assertTrue(dialogText().contains("The reimbursement has been canceled"));
        // A cancelled claim is stored with Status "0".
        assertEquals("0", claims(LocalDate.now().toString()).getJSONObject(0).getString("Status"));

        touch(rows(list), 0, true);
        // A second cancel is refused with a toast. The latest dialog still holds the earlier
        // message, so no new confirmation was opened.
        assertEquals("This reimbursement has already been canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogText().contains("The reimbursement has been canceled"));
    }

    @Test
    public void addsAClaimWithAPhotoAndTheListReloads() throws Exception {
        user = signIn();
        Reimburse list = openList();
        // With no claims, the empty-state view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_data).getVisibility());
        list.findViewById(R.id.btn_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        ReimburseAdd add = Robolectric.buildActivity(ReimburseAdd.class, started).setup().get();
        assertEquals(LocalDate.now().toString(), ((EditText) add.findViewById(R.id.edt_date)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_type)).setText("Lunch");
        ((EditText) add.findViewById(R.id.edt_amount)).setText("120000");
        ((EditText) add.findViewById(R.id.edt_remark)).setText("Client visit");
        takePhoto(add);
        add.findViewById(R.id.btn_save).performClick();
        waitFor("the saved claim", add::isFinishing);
        // The claim's result is handed back to the list, which is then expected to reload with the
        // new row.
        returnTo(list, add, started);
        waitFor("the new claim", () -> rows(list).getChildCount() == 1);
        assertTrue(rowText(list, 0).contains("Waiting\nLunch\n120000\nClient visit"));
        // The server keeps the uploaded photo as a name ending in .jpg, not as the base64 sent.
        assertTrue(claims(LocalDate.now().toString()).getJSONObject(0).getString("Attachment").endsWith(".jpg"));
    }

    @Test
    public void refusesAClaimWithoutAmount() throws Exception {
        user = signIn();
        // Only the type is set; the date field starts at today, as the add test shows.
        ReimburseAdd add = Robolectric.buildActivity(ReimburseAdd.class, new Intent().putExtras(new Bundle())).setup().get();
        ((EditText) add.findViewById(R.id.edt_type)).setText("Fuel");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Amount", ((EditText) add.findViewById(R.id.edt_amount)).getError().toString());
        assertFalse(add.isFinishing());
        // Counting every claim since 2000 shows the refused form saved nothing.
        assertEquals(0, claims("2000-01-01").length());
    }

    @Test
    public void showsAClaimAndAddsViewsSelectsAndDeletesItsPhotos() throws Exception {
        user = signIn();
        LocalDate today = LocalDate.now();
        String id = claim(today, "Taxi", "25000", "Airport", 1);
        // The first photo's stored name is kept to prove later which photo the delete removed.
        String first = claims(today.toString()).getJSONObject(0).getString("Attachment");
        Reimburse list = openList();
        waitFor("the claim", () -> rows(list).getChildCount() == 1);
        // The adapter is kept so the reload after returning can be detected as a new adapter
        // instance.
        RecyclerView.Adapter<?> shown = rows(list).getAdapter();
        touch(rows(list), 0, false);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        ReimburseView view = Robolectric.buildActivity(ReimburseView.class, started).setup().get();
        waitFor("the claim's photo", () -> rows(view).getChildCount() == 1);
        assertTrue(texts(view.findViewById(R.id.ll_content)).startsWith("Code\nRB" + String.format("%05d", Integer.parseInt(id))
                + "\nDate\n" + today + "\nType\nTaxi\nAmount\n25000\nRemark\nAirport\nStatus\nWaiting\n"));
        // A claim still waiting shows no approval section.
        assertEquals(View.GONE, view.findViewById(R.id.ll_aprove).getVisibility());

        takePhoto(view);
        waitFor("the added photo", () -> rows(view).getChildCount() == 2);
        touch(rows(view), 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        SlideshowDialogFragment slides = (SlideshowDialogFragment) view.getSupportFragmentManager().findFragmentByTag("slideshow");
        // Tapping row 1 opens the slideshow on page 1, the photo tapped.
        assertEquals(1, ((ViewPager) slides.getView().findViewById(R.id.viewpager)).getCurrentItem());
        slides.dismiss();

        // A long press selects row 0, and the delete menu item asks for confirmation with the
        // count of selected photos.
        touch(rows(view), 0, true);
        shadowOf(view).clickMenuItem(R.id.delete);
        assertTrue(dialogText().contains("(1 Attachment)"));
        yes();
        waitFor("one photo left", () -> rows(view).getChildCount() == 1);
        JSONArray left = detail(id).getJSONArray("Attachment");
        assertEquals(1, left.length());
        // The photo left is not the first one, so the selected row 0 was the one deleted.
        assertFalse(left.getString(0).equals(first));

        view.onBackPressed();
        returnTo(list, view, started);
        waitFor("the list reloaded", () -> rows(list).getAdapter() != shown);
    }

    @Test
    public void refusesASeventhPhotoOnANewOrASavedClaim() throws Exception {
        user = signIn();
        ReimburseAdd add = Robolectric.buildActivity(ReimburseAdd.class, new Intent().putExtras(new Bundle())).setup().get();
        // Seven camera results are given: six are kept and the seventh shows the limit dialog.
        for (int i = 0; i < 7; i++) takePhoto(add);
        assertEquals(6, ((RecyclerView) add.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(dialogText().contains("You can attach at most 6 images"));

        String id = claim(LocalDate.now(), "Hotel", "90", "", 6);
        Bundle b = new Bundle();
        b.putString("ID", id);
        ReimburseView view = Robolectric.buildActivity(ReimburseView.class, new Intent().putExtras(b)).setup().get();
        waitFor("six photos", () -> rows(view).getChildCount() == 6);
        takePhoto(view);
        assertTrue(dialogText().contains("You can attach at most 6 images"));
        // The refused seventh photo was not uploaded to the saved claim.
        assertEquals(6, detail(id).getJSONArray("Attachment").length());
    }

    @Test
    public void fillsASavedClaimUpToSixPhotosFromOneGalleryPick() throws Exception {
        user = signIn();
        String id = claim(LocalDate.now(), "Hotel", "90", "", 5);
        Bundle b = new Bundle();
        b.putString("ID", id);
        ReimburseView view = Robolectric.buildActivity(ReimburseView.class, new Intent().putExtras(b)).setup().get();
        waitFor("five photos", () -> rows(view).getChildCount() == 5);
        view.findViewById(R.id.img_add_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(view).getNextStartedActivityForResult().intent;
        ClipData picked = null;
        // Three content URIs are each served PHOTO's bytes by the shadow content resolver. The
        // first URI creates the ClipData and the other two are added to it as items.
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.parse("content://media/external/images/media/" + i);
            shadowOf(view.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(Base64.getDecoder().decode(PHOTO)));
            if (picked == null) picked = ClipData.newRawUri(null, uri);
            else picked.addItem(new ClipData.Item(uri));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(view).receiveResult(gallery, Activity.RESULT_OK, result);
        // Five saved photos plus three picked makes eight. The limit dialog shows and only one
        // photo is added, reaching six.
        assertTrue(dialogText().contains("You can attach at most 6 images"));
        waitFor("six photos", () -> rows(view).getChildCount() == 6);
        assertEquals(6, detail(id).getJSONArray("Attachment").length());
    }

    /**
     * DetailReimburse's data object for one claim; its Attachment array lists the stored photos.
     */
    JSONObject detail(String id) throws Exception {
        return as(user, "DetailReimburse", "ID", id).getJSONObject("data");
    }
}
