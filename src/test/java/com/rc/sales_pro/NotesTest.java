/*
 * Tests the Notes screen, which edits a visit's meet-with and notes text. open builds the screen
 * from an intent and waits for its submit button to be enabled. The first test creates a
 * checked-in, noted and checked-out visit through as calls and opens Notes from the first Home
 * visit row. It checks the prefilled text, saves new text and reads it back through
 * transaction_detail. The second test opens Notes for a visit ID that is refused, then leaves with
 * back.
 */
package com.rc.sales_pro;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rc.sales_pro.Fragment.Index;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.rc.sales_pro.Fragment.Home.HomeTest.index;
import static com.rc.sales_pro.Fragment.Home.HomeTest.visits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotesTest extends JobTest {
    static Notes open(Intent intent) {
        Notes notes = Robolectric.buildActivity(Notes.class, intent).setup().get();
        // The submit button is expected to stay disabled until the load labelled "the attachments"
        // is done; typing or tapping earlier would race it.
        waitFor("the attachments", () -> notes.findViewById(R.id.btn_sumbit).isEnabled());
        return notes;
    }

    @Test
    public void opensFromAHomeRowPrefilledAndSavesBack() throws Exception {
        JSONObject user = signIn();
        String id = as(user, "addCheckIn", "Modul", "CheckInCustomer", "VendorID", customer(user, "Toko Maju"),
                "Latlng", "-6.9175,107.6191", "Address", "").getString("TransactionRouteID");
        as(user, "notes", "id", id, "notes", "Bring samples", "meet_with", "Pak Budi");
        as(user, "checkOut", "id", id, "latlng", "-6.9175,107.6191");

        Index index = index();
        ListView list = visits(index);
        // getView(0, null, list) builds row 0 straight from the adapter, without layout, so its
        // txt_notes can be tapped.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_notes).performClick();
        assertTrue(index.isFinishing());
        Notes notes = open(shadowOf(index).getNextStartedActivity());
        assertEquals("Pak Budi", text(notes, R.id.edt_MeetWith));
        assertEquals("Bring samples", text(notes, R.id.edt_Notes));

        ((EditText) notes.findViewById(R.id.edt_MeetWith)).setText("Bu Sari");
        ((EditText) notes.findViewById(R.id.edt_Notes)).setText("Order next week");
        notes.findViewById(R.id.btn_sumbit).performClick();
        waitFor("the notes saved", notes::isFinishing);
        assertEquals(Index.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
        JSONObject visit = as(user, "transaction_detail", "ID", id).getJSONArray("data").getJSONObject(0);
        assertEquals("Bu Sari", visit.getString("MeetWith"));
        // The notes text is stored under remarkSales, not under a notes key.
        assertEquals("Order next week", visit.getString("remarkSales"));
    }

    @Test
    public void anUnknownVisitIsRefusedAndBackReturnsToIndex() throws Exception {
        signIn();
        // The intent carries a transactionID of 999999, which matches no visit created in this
        // test.
        Intent intent = new Intent().putExtra("status", true).putExtra("from", "home").putExtra("notes", "x")
                .putExtra("meet_with", "y").putExtra("transactionID", "999999");
        Notes notes = open(intent);
        notes.findViewById(R.id.btn_sumbit).performClick();
        waitFor("the refusal", () -> dialogText().contains("Unknown visit"));
        // A refusal keeps the screen open. Back then finishes it and starts Index.
        assertFalse(notes.isFinishing());

        notes.onBackPressed();
        assertTrue(notes.isFinishing());
        assertEquals(Index.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }
}
