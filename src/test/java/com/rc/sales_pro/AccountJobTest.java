/*
 * Static helpers for Robolectric tests of the account screens: they set field text, read a field's
 * error, press a dialog's positive button, fetch the next started activity and open the same
 * "user" session the screens write.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the start and account job tests share: typing, confirming a dialog, the next screen, the session. */
public abstract class AccountJobTest extends JobTest {
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the dialog to close", () -> dialogText().isEmpty());
    }

    static Intent nextScreen(Activity a) {
        // A one-element array lets the lambda hand the intent back, since captured locals must be
        // effectively final; getNextStartedActivity removes the intent from Robolectric's queue,
        // so it must be kept when found.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static SessionMeneger session() {
        return new SessionMeneger(RuntimeEnvironment.getApplication(), "user");
    }
}
