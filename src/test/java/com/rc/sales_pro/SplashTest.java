/*
 * Tests the launch screen: Splash shows its logo, name and version, then starts one next screen
 * picked from the stored session, from Activation with no company linked to Login,
 * VerificationAccount and Index as the session fills in. A versionCode of 0 brings an update
 * dialog instead, and no screen is started. Without permissions Splash first requests PERMISSIONS
 * and routes on from onRequestPermissionsResult, also when storage is refused.
 */
package com.rc.sales_pro;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.Language.LocaleLanguage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the app starts at Splash (the launcher here: mvn test -Dtest=SplashTest) and routes by the session. */
public class SplashTest extends AccountJobTest {
    /**
     * Order matters: the requested permissions are compared as an array, and the tests below index
     * it and give grant results by position.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void showsLogoNameAndVersionThenOpensActivationWithNoCompanyLinked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        long start = System.currentTimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.img_logo)).getDrawable());
        assertEquals("Sales Pro", ((TextView) splash.findViewById(R.id.txt_name_app)).getText().toString());
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
        // Nothing is started right after setup; nextScreen then yields the route, and at least
        // 5000 ms of wall-clock time must have passed by then.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(Activation.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void routesByTheStoredSession() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        session().loginToken("1", null, "email", "Acme");
        // The session builds up from one launch to the next, so VerificationAccount still has the
        // token, and Index has the activated account as well.
        Class<?>[] expected = {Login.class, VerificationAccount.class, Index.class};
        for (Class<?> screen : expected) {
            if (screen == VerificationAccount.class) session().VerificationAccountActive();
            if (screen == Index.class) session().loginUser("2", "Sam", "sam@mail.test", "0", "2030-01-01", "0");
            // The language is set to "in" before each launch, so the check below shows whether
            // Splash switched it.
            new LocaleLanguage(RuntimeEnvironment.getApplication()).saveLanguage("in");
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            assertEquals(screen.getName(), nextScreen(splash).getComponent().getClassName());
            // Login and Activation are shown in English; the other screens keep the chosen language.
            assertEquals(screen == Login.class ? "US" : "in", new LocaleLanguage(RuntimeEnvironment.getApplication()).getStr_Locale());
        }
    }

    @Test
    public void offersTheUpdateToATooOldVersionAndStaysOnSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        session().loginToken("1", null, "email", "Acme");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("the update offer", () -> dialogText().contains("A new version of Sales Pro is available, please update"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void asksForMissingPermissionsAndRoutesOnceTheyAreGranted() {
        // No permissions are granted here, so Splash asks for them before routing.
        session().loginToken("1", null, "email", "Acme");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextScreen(splash).getAction());
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // Robolectric's permission state is granted too, so it agrees with the result array passed
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(Splash.MULTIPLE_PERMISSIONS, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Login.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void routesOnWhenAPermissionIsDenied() {
        session().loginToken("1", null, "email", "Acme");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextScreen(splash).getAction());
        // storage refused (Android 13 and later always refuse it), the rest granted: no new request, on to Login
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[1], PERMISSIONS[2], PERMISSIONS[3]);
        // Grant results match PERMISSIONS by position: storage denied, phone state and both
        // location permissions granted.
        splash.onRequestPermissionsResult(Splash.MULTIPLE_PERMISSIONS, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(new ComponentName(splash, Login.class), nextScreen(splash).getComponent());
    }
}
