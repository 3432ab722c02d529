/*
 * Covers the Register screen in company and employee modes. A malformed e-mail is refused locally
 * with a field error. A company registration started from Activation's link shows a success
 * dialog, mails a code, fills the session and writes the logo. Its result carries the password, so
 * Activation can go on to Login with the e-mail and company name filled in. Choosing the sales
 * radio button switches to employee mode and shows the company e-mail field. That field is refused
 * when malformed or unregistered, and accepted for a company made by newCompany.
 */
package com.rc.sales_pro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: a company registers (from Activation's link), or an employee by the company's e-mail. */
public class RegisterTest extends AccountJobTest {
    @Test
    public void opensUnderTheAppThemeAndRefusesAnInvalidEmail() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // The title shows company mode is the default before any radio button is touched.
        assertEquals("Company Register", register.getSupportActionBar().getTitle());
        ((EditText) register.findViewById(R.id.edt_name)).setText("Acme");
        ((EditText) register.findViewById(R.id.edt_phone)).setText("0812");
        ((EditText) register.findViewById(R.id.edt_password)).setText("secret1");
        EditText email = register.findViewById(R.id.edt_email);
        email.setText("not-an-email");
        register.findViewById(R.id.btn_register).performClick();
        // The error is asserted straight after the click, so the format check runs synchronously,
        // before any request.
        assertEquals("format email invalid", email.getError().toString());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registersACompanyAndActivationGoesOnToLoginWithItsEmail() throws Exception {
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        activation.findViewById(R.id.txt_register).performClick();
        Intent open = shadowOf(activation).getNextStartedActivity();
        assertEquals(Register.class.getName(), open.getComponent().getClassName());
        Register register = Robolectric.buildActivity(Register.class, open).setup().get();
        String email = newEmail("company");
        type(register, R.id.edt_name, "Acme Trading");
        type(register, R.id.edt_phone, "0812345");
        type(register, R.id.edt_email, email);
        type(register, R.id.edt_password, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        waitFor("the success dialog", () -> dialogText().contains("Register a new account successfully"));
        assertNotNull(mailedCode(email));
        assertEquals("Acme Trading", session().getCompanyName());
        assertEquals(email, session().getEmail1());
        // the password is not kept in the preferences
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(SessionMeneger.User, 0).getAll().containsValue("secret1"));
        File logo = new File(new FunctionApp().getImageStorage().getPath());
        // The logo is written in the background, so the test waits until the file at the
        // image-storage path is non-empty.
        waitFor("the company logo", () -> logo.length() > 0);

        clickYes();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("secret1", shadowOf(register).getResultIntent().getStringExtra("Password"));
        // The result is delivered to Activation by hand, matched by the intent Activation started.
        shadowOf(activation).receiveResult(open, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        Intent next = nextScreen(activation);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertEquals(email, ((TextView) login.findViewById(R.id.edt_email)).getText().toString());
        assertEquals("Acme Trading", ((TextView) login.findViewById(R.id.txt_companyNm)).getText().toString());
    }

    @Test
    public void registersAnEmployeeByTheCompanyEmailOnlyOfARegisteredCompany() throws Exception {
        // As used here, newCompany returns the company ID at index 0, its e-mail at 1 and its name
        // at 3.
        String[] company = newCompany();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((RadioButton) register.findViewById(R.id.radio_sales)).setChecked(true);
        assertEquals("Employee Register", register.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, register.findViewById(R.id.edt_email_company).getVisibility());
        String email = newEmail("sales");
        type(register, R.id.edt_name, "Sam Sales");
        type(register, R.id.edt_phone, "0899");
        type(register, R.id.edt_email, email);
        type(register, R.id.edt_password, "secret2");
        type(register, R.id.edt_email_company, "acme");
        register.findViewById(R.id.btn_register).performClick();
        // "acme" is not a valid address, so it is refused locally with a field error.
        assertEquals("format company email invalid", error(register, R.id.edt_email_company));

        String unknown = newEmail("nocompany");
        type(register, R.id.edt_email_company, unknown);
        register.findViewById(R.id.btn_register).performClick();
        // This address is well formed but belongs to no company, so the refusal arrives as a
        // dialog naming it.
        waitFor("the refusal", () -> dialogText().contains("The email address '" + unknown
                + "' is not registered as Company. Please contact your Company Administrator"));

        type(register, R.id.edt_email_company, company[1]);
        register.findViewById(R.id.btn_register).performClick();
        waitFor("the success dialog", () -> dialogText().contains("Registration successful"));
        clickYes();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The employee result carries "email", while the company result carries "Password".
        assertEquals(email, shadowOf(register).getResultIntent().getStringExtra("email"));
        assertEquals(company[0], session().getCompanyID());
        assertEquals(company[3], session().getCompanyName());
        // Logging in with secret2 under the company's ID shows the employee account works;
        // DeviceID and Imei are just "0".
        JSONObject login = post("login", "CompanyID", company[0], "DeviceID", "0", "Imei", "0", "email", email, "password", "secret2");
        assertTrue(login.getBoolean("status"));
    }
}
