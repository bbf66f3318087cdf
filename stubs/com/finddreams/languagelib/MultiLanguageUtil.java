/*
 * Stand-in for the language library com.finddreams.languagelib, which no package registry reachable
 * here serves. It keeps the user's language choice and applies it to the app's resources, with the
 * members that the app calls.
 */
package com.finddreams.languagelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class MultiLanguageUtil {

    /* Language types: 0 follows the system; the others index this table. */
    private static final Locale[] LOCALES = {null, Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.TRADITIONAL_CHINESE};

    private static MultiLanguageUtil instance;

    private final Context context;
    private final SharedPreferences preferences;

    private MultiLanguageUtil(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("multi_language", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MultiLanguageUtil(context);
        }
    }

    public static synchronized MultiLanguageUtil getInstance() {
        return instance;
    }

    public int getLanguageType() {
        return preferences.getInt("language_type", 0);
    }

    public void updateLanguage(int languageType) {
        if (languageType < 0 || languageType >= LOCALES.length) {
            languageType = 0;
        }
        preferences.edit().putInt("language_type", languageType).commit();
        Locale locale = languageType == 0 ? Resources.getSystem().getConfiguration().locale : LOCALES[languageType];
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public String getLanguageName(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
