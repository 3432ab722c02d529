/*
 * Tests of Login, VerificationAccount and RegisterSales, driven through AccountJobTest's helpers.
 * linkedCompanyWithEmployee prepares a verified company with one employee and writes the company
 * into the session with loginToken. unverifiedCompany registers a company and mails its code
 * without verifying it, then stores it in the session with member and loginToken. login builds
 * Login, types the e-mail and password, and clicks the button without waiting. The tests follow
 * each screen to the next one with nextScreen and check the session flags getLoginUser and
 * getVerificationAccount.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.rc.sales_pro.Fragment.Index;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6 and 7: Login, VerificationAccount and RegisterSales, on a company linked as Activation leaves it. */
public class LoginTest extends AccountJobTest {
    /** A verified company linked to the app, and an employee of it: {CompanyID, e-mail, password, name, employee e-mail}. */
    static String[] linkedCompanyWithEmployee() throws Exception {
        String[] company = newCompany();
        String email = newEmail("sales");
        // The employee is registered directly on the server; the app only learns of it at login.
        post("register_sales", "name", "Sam Sales", "phone", "0899", "email", email, "password", "secret2", "CompanyID", company[0]);
        // Links the app to the company as Activation leaves it: the company ID and name are saved,
        // but no user is logged in.
        session().loginToken(company[0], null, "email", company[3]);
        return new String[]{company[0], company[1], company[2], company[3], email};
    }

    /** A company registered on this app and not verified yet, as Register leaves the session: {CompanyID, e-mail}. */
    static String[] unverifiedCompany() throws Exception {
        String email = newEmail("company");
        JSONObject r = post("register", "nama_perusahaan", "Beta", "no_hp", "0812", "email", email, "password", "secret1", "imei", "0");
        post("send_email", "email", email);
        // Stores the company's e-mail, password and phone in the session, as Register leaves it.
        session().member(email, "secret1", "0812");
        session().loginToken(r.getString("CompanyID"), null, "email", "Beta");
        return new String[]{r.getString("CompanyID"), email};
    }

    static Login login(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void logsInAUserOfTheLinkedCompanyAndOpensIndex() throws Exception {
        String[] company = linkedCompanyWithEmployee();
        // The employee logs in with the password given at register_sales.
        Login login = login(company[4], "secret2");
        assertEquals(company[3], ((TextView) login.findViewById(R.id.txt_companyNm)).getText().toString());
        assertEquals(Index.class.getName(), nextScreen(login).getComponent().getClassName());
        assertTrue(session().getLoginUser());
        assertEquals(company[4], session().getEmail());
        assertEquals("Sam Sales", session().getName());
        assertNotNull(session().getUserID());
        // The expiry is kept in the session as year-month-day digits.
        assertTrue(session().getExpireAccount().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void refusesAnEmptyAndAWrongPassword() throws Exception {
        String[] company = linkedCompanyWithEmployee();
        Login login = login(company[4], "");
        // An empty password is stopped with an error on its field and no dialog.
        assertEquals("Enter Password", error(login, R.id.edt_password));
        assertEquals("", dialogText());

        type(login, R.id.edt_password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is answered by the server, so the refusal dialog appears only after a
        // wait.
        waitFor("the refusal", () -> dialogText().contains("Wrong e-mail or password"));
        assertFalse(session().getLoginUser());
        // No screen is started after a refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sendsACompanyAccountNotYetVerifiedToVerificationAccount() throws Exception {
        String[] company = unverifiedCompany();
        Login login = login(company[1], "secret1");
        // An account that is not verified opens VerificationAccount and sets the session's
        // verification flag instead of logging in.
        assertEquals(VerificationAccount.class.getName(), nextScreen(login).getComponent().getClassName());
        assertTrue(session().getVerificationAccount());
        assertFalse(session().getLoginUser());

        // a company registered elsewhere and linked through Activation: only Login knows its e-mail
        String email = newEmail("company");
        post("register", "nama_perusahaan", "Gamma", "no_hp", "0813", "email", email, "password", "secret1", "imei", "0");
        post("send_email", "email", email);
        // Clears the linked company so Activation links Gamma from scratch. That session holds
        // Gamma's e-mail only once Login is used.
        session().clearLoginToken();
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        type(activation, R.id.edt_email, email);
        activation.findViewById(R.id.btn_activation).performClick();
        assertEquals(Login.class.getName(), nextScreen(activation).getComponent().getClassName());
        login = login(email, "secret1");
        // VerificationAccount is built from the intent Login started, and the code is read from
        // the server's outbox.
        VerificationAccount verification = Robolectric.buildActivity(VerificationAccount.class, nextScreen(login)).setup().get();
        type(verification, R.id.edt_code, mailedCode(email));
        verification.findViewById(R.id.btn_verification).performClick();
        assertEquals(Login.class.getName(), nextScreen(verification).getComponent().getClassName());
        // A correct code clears the flag and returns to Login.
        assertFalse(session().getVerificationAccount());
    }

    @Test
    public void verifiesTheAccountWithTheMailedCodeAndReturnsToLogin() throws Exception {
        String[] company = unverifiedCompany();
        // Sets the verification flag as Login would, so VerificationAccount can be opened
        // directly.
        session().VerificationAccountActive();
        VerificationAccount verification = Robolectric.buildActivity(VerificationAccount.class).setup().get();
        type(verification, R.id.edt_code, mailedCode(company[1]));
        verification.findViewById(R.id.btn_verification).performClick();
        assertEquals(Login.class.getName(), nextScreen(verification).getComponent().getClassName());
        assertFalse(session().getVerificationAccount());
        // After verification the server accepts the company's own login.
        assertTrue(post("login", "CompanyID", company[0], "DeviceID", "0", "Imei", "0", "email", company[1], "password", "secret1").getBoolean("status"));
    }

    @Test
    public void refusesAnEmptyAndAWrongCode() throws Exception {
        String[] company = unverifiedCompany();
        session().VerificationAccountActive();
        VerificationAccount verification = Robolectric.buildActivity(VerificationAccount.class).setup().get();
        verification.findViewById(R.id.btn_verification).performClick();
        // An empty code gets a field error and no dialog.
        assertEquals("Enter Verification Code", error(verification, R.id.edt_code));
        assertEquals("", dialogText());

        type(verification, R.id.edt_code, "wrong");
        verification.findViewById(R.id.btn_verification).performClick();
        waitFor("the refusal", () -> dialogText().contains("The verification code is wrong"));
        // A wrong code keeps the flag set, and no screen is started.
        assertTrue(session().getVerificationAccount());
        assertNull(shadowOf(verification).getNextStartedActivity());
    }

    @Test
    public void registersAnEmployeeFromLoginAndHandsTheEmailBack() throws Exception {
        String[] company = linkedCompanyWithEmployee();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // the logo as Register downloads it
        new FunctionApp().file_download(login, "http://localhost:8089/uploads/logo.jpg");
        waitFor("the company logo", () -> new File(new FunctionApp().getImageStorage().getPath()).length() > 0);
        login.findViewById(R.id.txt_register).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterSales.class.getName(), open.getComponent().getClassName());
        RegisterSales register = Robolectric.buildActivity(RegisterSales.class, open).setup().get();
        // RegisterSales shows the linked company's name and the downloaded logo.
        assertEquals(company[3], ((TextView) register.findViewById(R.id.txt_companyNm)).getText().toString());
        assertNotNull(((ImageView) register.findViewById(R.id.img_logo)).getDrawable());

        String email = newEmail("sales");
        type(register, R.id.edt_last_name, "Second");
        type(register, R.id.edt_phone, "0877");
        type(register, R.id.edt_email, email);
        type(register, R.id.edt_password, "secret3");
        register.findViewById(R.id.btn_register).performClick();
        // The first name is checked before the other fields are sent, so nothing happens until it
        // is typed.
        assertEquals("Enter First Name", error(register, R.id.edt_first_name));
        assertEquals("", dialogText());

        type(register, R.id.edt_first_name, "Sue");
        register.findViewById(R.id.btn_register).performClick();
        waitFor("the success dialog", () -> dialogText().contains("Registration successful"));
        clickYes();
        // Confirming the success dialog finishes RegisterSales with RESULT_OK and the new e-mail
        // in its result.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Hands that result back to Login under the request that opened RegisterSales, and Login
        // fills the e-mail field with it.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(email, ((TextView) login.findViewById(R.id.edt_email)).getText().toString());
        JSONObject user = post("login", "CompanyID", company[0], "DeviceID", "0", "Imei", "0", "email", email, "password", "secret3");
        // The server stores the first and last name joined with a space.
        assertEquals("Sue Second", user.getString("Name"));
    }
}
