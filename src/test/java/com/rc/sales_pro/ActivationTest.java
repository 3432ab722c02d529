/*
 * Drives Activation with Robolectric: a known company's e-mail must open Login and store that
 * company's ID and name, while a malformed or unregistered address must leave the session signed
 * out and start no screen.
 */
package com.rc.sales_pro;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a company's e-mail links the app to the company and goes on to Login. */
public class ActivationTest extends AccountJobTest {
    @Test
    public void linksARegisteredCompanyAndGoesOnToLogin() throws Exception {
        // newCompany's array is read by position: index 1 is typed as the e-mail, and indices 0
        // and 3 are expected back as the session's company ID and name.
        String[] company = newCompany();
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        type(activation, R.id.edt_email, company[1]);
        activation.findViewById(R.id.btn_activation).performClick();
        assertEquals(Login.class.getName(), nextScreen(activation).getComponent().getClassName());
        assertEquals(company[0], session().getCompanyID());
        assertEquals(company[3], session().getCompanyName());
    }

    @Test
    public void refusesAMalformedAndAnUnknownEmail() {
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        type(activation, R.id.edt_email, "acme.example");
        activation.findViewById(R.id.btn_activation).performClick();
        assertEquals("format email invalid", error(activation, R.id.edt_email));
        // An empty dialog text shows the malformed address was stopped by the field check alone,
        // with no dialog raised.
        assertEquals("", dialogText());

        type(activation, R.id.edt_email, newEmail("nobody"));
        activation.findViewById(R.id.btn_activation).performClick();
        waitFor("the refusal", () -> dialogText().contains("This e-mail address is not registered as a company"));
        assertFalse(session().getLoginToken());
        assertNull(shadowOf(activation).getNextStartedActivity());
    }
}
