/*
 * Tests Voucher: after serverDaysFromNow(31) a signed-in account is sent from Index to Voucher,
 * where an unknown code gets a "not valid" dialog and the account stays expired, while an empty
 * code is stopped with a field error.
 */
package com.rc.sales_pro;

import android.widget.EditText;

import com.rc.sales_pro.Fragment.Home.HomeTest;
import com.rc.sales_pro.Fragment.Index;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoucherTest extends JobTest {
    @Test
    public void anExpiredAccountGoesToVoucherWhichRefusesTheCodeAndStaysLocked() throws Exception {
        JSONObject user = signIn();
        serverDaysFromNow(31);
        Index index = HomeTest.index();
        waitFor("Voucher", index::isFinishing);
        // Voucher is built from the exact Intent that Index started.
        Voucher voucher = Robolectric.buildActivity(Voucher.class, shadowOf(index).getNextStartedActivity()).setup().get();

        ((EditText) voucher.findViewById(R.id.edt_voucher)).setText("RENEW-2024");
        voucher.findViewById(R.id.btn_voucher).performClick();
        waitFor("the answer", () -> dialogText().contains("The voucher code is not valid"));
        assertFalse(voucher.isFinishing());
        assertNull(shadowOf(voucher).getNextStartedActivity());
        // The server still reports the account as expired after the refusal.
        assertTrue(as(user, "get_transaction_today").getBoolean("Expire"));
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        signIn();
        Voucher voucher = Robolectric.buildActivity(Voucher.class).setup().get();
        voucher.findViewById(R.id.btn_voucher).performClick();
        EditText code = voucher.findViewById(R.id.edt_voucher);
        // The check happens in the app, with the error set on the code field itself.
        assertEquals("Enter Voucher Code", code.getError().toString());
        assertTrue(code.isEnabled());
    }
}
