/*
 * Builds a context whose configuration is the given one's with another locale, so resources looked
 * up through it use that locale; attachBaseContext in the activities passes the result to super.
 */
package com.rc.sales_pro.Language;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives activities a base context whose resources use the chosen locale.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        // The configuration is copied before setLocale, so the base context's own configuration
        // object stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
