/*
 * Shows the about layout with the app's language and fonts applied, and follows the stored
 * full-screen setting. The two public methods that take a View are click handlers in the form a
 * layout's onClick attribute calls: one opens the translations screen sliding up, the other goes
 * back.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.content.Intent;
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
 * About screen of the settings: the app's name and an entry that opens the translations help.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The language wrapper is applied first and the Calligraphy font wrapper wraps its result,
        // so both the chosen locale and the custom fonts reach the views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        StorageUtil storageUtil = new StorageUtil(this);
        // In full screen the no-limits flag is cleared and the full-screen flag set; otherwise
        // full screen is cleared and, on Lollipop and later where the call exists, the status bar
        // is painted black.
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

    public void translationsOnClick(View view) {
        startActivity(new Intent(this, Translations.class));
        // Called right after startActivity so the slide-up entry animation applies to this
        // transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void goBackAbout(View view) {
        onBackPressed();
    }
}
