/*
 * Returns a context built from a copy of the current configuration with the given locale, so its
 * resources resolve in that locale.
 */
package com.ixnonor.crafts.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use a chosen locale.
 */
public class LocaleContextHelper {

    public static Context wrap(Context context, Locale locale) {
        // Copying first leaves the original context's configuration untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
