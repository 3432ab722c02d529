package com.rc.sales_pro;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.SalesServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server answers on the port of base_url, the app runs under
 * Robolectric and the main looper is idled until the app's requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static final File OUTBOX = new File("target/outbox");
    private static final Shifted clock = new Shifted();
    private static SalesServer server;
    private static int accounts;

    /** The stand-in's clock: now, moved some days. */
    private static class Shifted extends Clock {
        volatile long days;

        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        public Clock withZone(ZoneId zone) {
            return this;
        }

        public Instant instant() {
            return Instant.now().plus(Duration.ofDays(days));
        }
    }

    @Before
    public void serverUp() {
        if (server != null) return;
        server = new SalesServer(8089, OUTBOX, clock);
        server.start();
    }

    @After
    public void serverToday() {
        clock.days = 0;
    }

    /** Moves the stand-in's "today" the days from now (negative: into the past); back at 0 after each test. */
    protected static void serverDaysFromNow(long days) {
        clock.days = days;
    }

    /** Idles the main looper until the condition holds, or fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A POST straight to the stand-in, for setting up what a test does not exercise. */
    protected static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/android_sales_pro/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A POST to the stand-in as the signed-in user (signIn's answer). */
    protected static JSONObject as(JSONObject user, String path, String... keysAndValues) throws Exception {
        String[] all = Arrays.copyOf(new String[]{"CompanyID", user.getString("CompanyID"), "DeviceID", "0", "BranchID", user.getString("BranchID")}, 6 + keysAndValues.length);
        System.arraycopy(keysAndValues, 0, all, 6, keysAndValues.length);
        return post(path, all);
    }

    /** A new customer of the user's company, at Jl. Braga 1: its VendorID. */
    protected static String customer(JSONObject user, String name) throws Exception {
        return as(user, "new_customer", "CustomerName", name, "Phone", "022", "Email", "", "Address", "Jl. Braga 1",
                "Lat", "-6.9175", "Lng", "107.6191").getString("VendorID");
    }

    /** A new e-mail address, unique in this run. */
    protected static String newEmail(String who) {
        return who + (++accounts) + "x" + System.nanoTime() % 100000 + "@mail.test";
    }

    /** The verification code last mailed to the address, read from the stand-in's outbox. */
    protected static String mailedCode(String email) throws Exception {
        String code = null;
        File[] mails = OUTBOX.listFiles((d, n) -> n.matches("mail-\\d+\\.txt"));
        Arrays.sort(mails);
        for (File f : mails) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (text.contains("to: " + email))
                for (String line : text.split("\n")) if (line.startsWith("code: ")) code = line.substring(6).trim();
        }
        return code;
    }

    /** A registered, verified company: {CompanyID, e-mail, password, name}. */
    protected static String[] newCompany() throws Exception {
        String email = newEmail("company"), name = "Company " + accounts;
        JSONObject r = post("register", "nama_perusahaan", name, "no_hp", "0812345", "email", email, "password", "secret1", "imei", "0");
        post("send_email", "email", email);
        post("verification", "CompanyID", r.getString("CompanyID"), "email", email, "code", mailedCode(email));
        return new String[]{r.getString("CompanyID"), email, "secret1", name};
    }

    /** Registers a sales employee of a new company and logs them in on the app's session, as Login does. */
    protected static JSONObject signIn() throws Exception {
        String[] company = newCompany();
        String email = newEmail("sales");
        post("register_sales", "name", "Sam Sales", "phone", "0899", "email", email, "password", "secret2", "CompanyID", company[0]);
        JSONObject user = post("login", "CompanyID", company[0], "DeviceID", "0", "Imei", "0", "email", email, "password", "secret2");
        SessionMeneger session = new SessionMeneger(RuntimeEnvironment.getApplication(), "user");
        session.loginToken(company[0], null, "email", company[3]);
        session.loginUser(user.getString("BranchID"), user.getString("Name"), user.getString("Email"),
                user.getString("AutoCheckOut"), user.getString("ExpireAccount"), "0");
        user.put("CompanyID", company[0]);
        return user;
    }

    /** All the text shown in the dialog opened last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
