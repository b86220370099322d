package com.valnelor.earphonesetup.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Runs the app in the language the user chose in its settings ("de", "zh", ...).
 */
public class LanguageUtil {

    public static Context attachBaseContext(Context context, String language) {
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
