package com.rc.sales_pro.Language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Keeps the chosen language in the "language" preferences: "US" for English (the default) or "in"
 * for Indonesian.
 */
public class LocaleLanguage {
    private static final String PREF_NAME = "language";
    private static final String KEY_LOCALE = "locale";

    SharedPreferences preferences;

    /**
     * Uses only the given context's preferences, because attachBaseContext passes the base
     * context.
     */
    public LocaleLanguage(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveLanguage(String locale) {
        preferences.edit().putString(KEY_LOCALE, locale).commit();
    }

    public String getStr_Locale() {
        return preferences.getString(KEY_LOCALE, "US");
    }

    /**
     * "in" gives Indonesian (resources in values-in); anything else gives English (US).
     */
    public Locale getLocale() {
        if (getStr_Locale().equals("in")) {
            return new Locale("in", "ID");
        }
        return Locale.US;
    }
}
