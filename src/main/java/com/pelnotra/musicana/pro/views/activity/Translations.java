/*
 * Shows a fixed translations help screen from a layout. It applies the stored full-screen or
 * black-status-bar setting, and wraps the context for language and fonts as the other activities
 * do.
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

public class Translations extends AppCompatActivity {

    /**
     * Takes a View so the layout can bind it as a click handler; it just goes back.
     */
    public void backFromAbout(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.translations_help_layout);

        StorageUtil storageUtil = new StorageUtil(this);
        // Full screen when stored; otherwise the status bar stays visible and is black on Lollipop
        // and later.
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

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }
}
