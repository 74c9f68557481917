package com.mellavo.manilafame.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen's base context resources in the app's locale. The app ships one language, so
 * that is the device's default locale.
 */
public class LocaleManager {

    public static Context updateResources(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }
}
