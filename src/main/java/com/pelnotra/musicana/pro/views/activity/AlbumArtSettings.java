/*
 * Shows the album art layout in the app's language and fonts, applies the stored full-screen
 * choice, and gives the layout a handler that goes back.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Album art screen of the settings. It stores nothing: the album art switches live in Appearance
 * (adaptive colours) and Personalize (lock screen art, blur).
 */
public class AlbumArtSettings extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Locale wrapper first and font wrapper around it, the same order the other settings
        // screens use.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_art_settings);

        StorageUtil storageUtil = new StorageUtil(this);
        // Same window setup as the other settings screens: the full-screen flag when the stored
        // check is set, otherwise a black status bar on Lollipop and later.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    public void goBackAlbumArt(View view) {
        // The layout's back button acts the same as the system back key.
        onBackPressed();
    }
}
