/*
 * These tests cover Index as the host of the bottom-tab fragments and as the watcher of GPS. With
 * GPS on, Index opens on Home, writes each location fix into the "gps" session and ModelLocation,
 * and swaps History, Profile and Home into the fragment container. With GPS off at start, or
 * switched off later, it starts NoGps and finishes. gps toggles the provider on the shadow
 * location manager and returns that manager so a test can also feed it fixes.
 */
package com.rc.sales_pro.Fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rc.sales_pro.DB.ModelLocation;
import com.rc.sales_pro.Fragment.History.History;
import com.rc.sales_pro.Fragment.Home.Home;
import com.rc.sales_pro.Fragment.Profile.Profile;
import com.rc.sales_pro.JobTest;
import com.rc.sales_pro.NoGps;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexTest extends JobTest {
    static LocationManager gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    static Class<?> shown(Index index) {
        // This reads the class of whatever fragment currently fills R.id.fragment.
        return index.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass();
    }

    @Test
    public void opensOnHomeSwitchesTabsAndKeepsTheGpsSession() throws Exception {
        signIn();
        LocationManager lm = gps(true);
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        assertEquals(Home.class, shown(index));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.9175);
        fix.setLongitude(107.6191);
        // The simulated fix reaches Index's listener only once the main looper is idled.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        SessionMeneger session = new SessionMeneger(index, "gps");
        // A fix sets the GPS status to 1 and stores the position as "lat,lng" with the values as
        // given.
        assertEquals(1, session.getStatusGps());
        assertEquals("-6.9175,107.6191", session.getLatlng());
        assertEquals("-6.9175,107.6191", new ModelLocation(index).getLastLocation());

        BottomNavigationView navigation = index.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_history);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(History.class, shown(index));
        navigation.setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Profile.class, shown(index));
        navigation.setSelectedItemId(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Home.class, shown(index));
    }

    @Test
    public void gpsOffAtStartOrLaterOpensNoGps() throws Exception {
        signIn();
        gps(false);
        Index off = Robolectric.buildActivity(Index.class).setup().get();
        assertEquals(NoGps.class.getName(), shadowOf(off).getNextStartedActivity().getComponent().getClassName());
        assertTrue(off.isFinishing());
        // When GPS is off at start, the status is recorded as 0 before Index finishes.
        assertEquals(0, new SessionMeneger(off, "gps").getStatusGps());

        LocationManager lm = gps(true);
        Index on = Robolectric.buildActivity(Index.class).setup().get();
        // With GPS on, Index starts no other activity.
        assertEquals(null, shadowOf(on).getNextStartedActivity());
        // Switching the provider off while Index runs must also lead to NoGps once the change is
        // delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoGps.class.getName(), shadowOf(on).getNextStartedActivity().getComponent().getClassName());
        assertTrue(on.isFinishing());
    }
}
