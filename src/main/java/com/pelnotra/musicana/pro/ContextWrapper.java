package com.pelnotra.musicana.pro;

import android.content.Context;
import android.content.res.Configuration;

import com.pelnotra.musicana.pro.utils.StorageUtil;

import java.util.Locale;

/**
 * Gives a screen's context the language picked in LanguageSelectorActivity. Screens call
 * wrap(base, getLang(base)) in attachBaseContext.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    /** Locales of the language picker's entries, by the stored index 0..6 ("language_COUNTRY"). */
    private static final String[] LANGUAGES = {"en", "es", "ru_RU", "pt_BR", "tr", "el", "zh"};

    public ContextWrapper(Context base) {
        super(base);
    }

    /** The picked language as "language" or "language_COUNTRY"; "" when none was picked. */
    public static String getLang(Context context) {
        int index = new StorageUtil(context).getLanguage();
        if (index < 0 || index >= LANGUAGES.length) {
            return "";
        }
        return LANGUAGES[index];
    }

    /** A context whose resources are in the given language; the context itself when lang is empty. */
    public static ContextWrapper wrap(Context context, String lang) {
        if (lang != null && !lang.isEmpty()) {
            String[] parts = lang.split("_");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }
        return new ContextWrapper(context);
    }
}
