package com.pelnotra.musicana.pro;

import android.app.Application;

import com.pelnotra.musicana.pro.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's Application: makes the font picked in the appearance settings Calligraphy's default,
 * so every screen that wraps its context with CalligraphyContextWrapper shows text in it.
 */
public class MusicanaApplication extends Application {

    /** Same order as the font list of AppearanceSettings: the stored value is the index. */
    static final String[] FONTS = {"Raleway", "Lato", "Quicksand", "Caviar Dreams", "Walkway"};

    @Override
    public void onCreate() {
        super.onCreate();
        int font = new StorageUtil(this).getFont();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/" + FONTS[font] + ".ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
