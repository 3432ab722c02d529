/*
 * Checks how the NoGps screen reacts to coming back from the location settings. backFromSettings
 * turns GPS off, opens the screen and taps its settings button. It then sets GPS to the wanted
 * state while settings are open and hands back a cancelled result. The tests expect the screen to
 * start Index and finish only when GPS came back on. With GPS still off, neither the result nor
 * the back key moves it.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.rc.sales_pro.Fragment.Index;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoGpsTest extends JobTest {
    /** Taps the settings button and comes back from the location settings with GPS on or off. */
    static NoGps backFromSettings(boolean gpsOn) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before setup, so the screen is created in the state it handles.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NoGps noGps = Robolectric.buildActivity(NoGps.class).setup().get();
        noGps.findViewById(R.id.btn_settings).performClick();
        Intent settings = shadowOf(noGps).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The provider changes between the click and the result, as if the user toggled GPS in
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // The result is RESULT_CANCELED with no data, so any move on must come from the provider
        // state, not from the result code.
        shadowOf(noGps).receiveResult(settings, Activity.RESULT_CANCELED, null);
        return noGps;
    }

    @Test
    public void returnsToIndexOnceGpsIsOn() {
        NoGps noGps = backFromSettings(true);
        Intent next = shadowOf(noGps).getNextStartedActivity();
        assertEquals(Index.class.getName(), next.getComponent().getClassName());
        assertTrue(noGps.isFinishing());
    }

    @Test
    public void staysWhileGpsIsStillOffAndBackDoesNotLeaveIt() {
        NoGps noGps = backFromSettings(false);
        assertNull(shadowOf(noGps).getNextStartedActivity());
        assertFalse(noGps.isFinishing());
        noGps.onBackPressed();
        assertNull(shadowOf(noGps).getNextStartedActivity());
        assertFalse(noGps.isFinishing());
    }
}
