/*
 * Settings hub: each click handler opens one settings sub-screen with a slide-up transition.
 * onCreate applies the stored fullscreen choice once. These public handlers take a View and only
 * start an activity.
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

public class SettingsActivity extends AppCompatActivity {
    private StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context base) {

        // As in the other screens, the context is wrapped for the stored language and then for
        // Calligraphy.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        storageUtil = new StorageUtil(this);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This local StorageUtil shadows the field. Fullscreen is read only here in onCreate, so a
        // changed setting takes effect only when this screen is recreated.
        StorageUtil storageUtil = new StorageUtil(this);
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

    public void aboutOnClick(View view) {
        startActivity(new Intent(this, AboutActivity.class));
        // slide_in_up is applied to the screen being opened and no_animation to this one. The
        // other handlers below use the same pair.
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void generalOnClick(View view) {
        startActivity(new Intent(this, GeneralSettings.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void appearanceOnClick(View view) {
        startActivity(new Intent(this, AppearanceSettings.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void headsetOnClick(View view) {
        startActivity(new Intent(this, HeadsetSettings.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void audioSettingsOnClick(View view) {
        startActivity(new Intent(this, AudioSettings.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void personalizeOnClick(View view) {
        startActivity(new Intent(this, PersonalizeSettings.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    public void albumArtOnClick(View view) {
        startActivity(new Intent(this, AlbumArtSettings.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }
}
