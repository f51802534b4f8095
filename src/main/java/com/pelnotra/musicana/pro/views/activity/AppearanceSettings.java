/*
 * Settings screen for appearance choices kept in StorageUtil. Three switches are loaded from
 * stored values and write every change back through one shared onCheckedChanged. Font and
 * tab-swipe animation are picked in single-choice dialogs that store the chosen index at once and
 * then offer a restart. A restart schedules the splash activity through AlarmManager and ends the
 * process. Fullscreen state and the context wrapping in attachBaseContext are applied as the
 * activity is created.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppearanceSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    StorageUtil storageUtil;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appearance);
        storageUtil = new StorageUtil(this);

        /* Setting the states of the switches from the stored values */
        Switch adaptiveSwitch = findViewById(R.id.albumArtistAdaptiveSwitch);
        Switch widgetAdaptiveSwitch = findViewById(R.id.widgetAdaptiveSwitch);
        adaptiveSwitch.setChecked(storageUtil.getAlbumArtistAdaptiveSwitch());
        widgetAdaptiveSwitch.setChecked(storageUtil.getAdaptiveWidgetSwitch());

        // Listeners are attached only after setChecked, so loading the stored state does not fire
        // onCheckedChanged and write it straight back.
        adaptiveSwitch.setOnCheckedChangeListener(this);
        widgetAdaptiveSwitch.setOnCheckedChangeListener(this);

        Switch defaultNotiSwitch = findViewById(R.id.defaultNotificationSwitch);
        defaultNotiSwitch.setChecked(storageUtil.getDefaultNotiSwitch());
        defaultNotiSwitch.setOnCheckedChangeListener(this);

        boolean isFullScreen = storageUtil.getFullScreenCheck();
        if (isFullScreen) {
            // Make it Full Screen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * The alarm fires 100 ms after the call and reopens splash, while System.exit(0) ends the
     * current process straight away. If no AlarmManager is returned, the app only exits.
     * FLAG_CANCEL_CURRENT with request id 98 replaces any earlier pending restart.
     */
    public void restartMusicana() {
        Intent mStartActivity = new Intent(getApplicationContext(), splash.class);
        int mPendingIntentId = 98;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if ( mgr != null ) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
        System.exit(0);
    }

    /**
     * Takes a View, the signature a layout android:onClick handler needs. The checked entry is the
     * stored index, and a tap stores the new index, so the array order fixes what each stored
     * number means: 2 is Quicksand.
     */
    public void fontSelectionOnClick(View view) {
        String fonts[] = {"Raleway", "Lato", "Quicksand", "Caviar Dreams", "Walkway"};

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(AppearanceSettings.this, R.style.dialog);
        builder.setSingleChoiceItems(fonts, storageUtil.getFont(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is saved before the restart box shows, so cancelling that box or this
                // dialog keeps the new value stored.
                storageUtil.setFont(which);
                restartConfirmationBox();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // The window is styled after create and before show, so the dialog takes the app's
        // background colour.
        alert.getWindow().setBackgroundDrawableResource(R.color.background);
        alert.show();
    }

    /**
     * Asks whether to restart now. Restart calls restartMusicana, and cancel only dismisses,
     * leaving the stored setting in place. The layout is inflated with no parent, which is what
     * the InflateParams suppression covers.
     */
    @SuppressLint("InflateParams")
    public void restartConfirmationBox() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.restart_confirmation_box, null);
        ImageView restart = view.findViewById(R.id.restart_box_restart);
        ImageView cancel = view.findViewById(R.id.restart_box_cancel);
        builder.setView(view);

        // alertDialog is final so the cancel listener below can dismiss it.
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        // A fully transparent window leaves only the inflated layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartMusicana();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public void goBackAppearance(View view) {
        onBackPressed();
    }

    /**
     * Works like fontSelectionOnClick: the stored index selects the entry, so index 3 means Rotate
     * up, and changing the array order changes what saved values mean.
     */
    public void tabSwipeAnimOnClick(View view) {
        String anims[] = {"None", "Accordian", "Foreground to background", "Rotate up", "Draw from back", "Zoom out slide"};
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(AppearanceSettings.this, R.style.dialog);
        builder.setSingleChoiceItems(anims, storageUtil.getViewPagerAnim(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                storageUtil.setViewPagerAnim(which);
                restartConfirmationBox();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawableResource(R.color.background);
        alert.show();
    }


    /**
     * One listener serves all three switches. The view id decides which stored flag changes, and
     * an unknown id changes none.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.albumArtistAdaptiveSwitch)
            storageUtil.setAlbumArtistAdaptiveSwitch(isChecked);
        if (buttonView.getId() == R.id.widgetAdaptiveSwitch)
            storageUtil.setAdaptiveWidgetSwitch(isChecked);
        if (buttonView.getId() == R.id.defaultNotificationSwitch)
            storageUtil.setDefaultNotiSwitch(isChecked);
    }

    /**
     * Wraps the base context first with the project's ContextWrapper and the value of getLang,
     * then with Calligraphy's wrapper. Calligraphy needs that wrapper to apply its fonts to views
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase,
                ContextWrapper.getLang(newBase))));
    }
}
