package com.rc.sales_pro;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RegisterTest extends JobTest {
    @Test
    public void opensUnderTheAppThemeAndRefusesAnInvalidEmail() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        assertEquals("Company Register", register.getSupportActionBar().getTitle());
        ((EditText) register.findViewById(R.id.edt_name)).setText("Acme");
        ((EditText) register.findViewById(R.id.edt_phone)).setText("0812");
        ((EditText) register.findViewById(R.id.edt_password)).setText("secret1");
        EditText email = register.findViewById(R.id.edt_email);
        email.setText("not-an-email");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("format email invalid", email.getError().toString());
        assertFalse(register.isFinishing());
    }
}
