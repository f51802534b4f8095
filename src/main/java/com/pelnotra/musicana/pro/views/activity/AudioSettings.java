/*
 * Shows the audio settings screen. Three switches read their state from StorageUtil and write each
 * change straight back through one shared listener, and a single-choice dialog picks the lyrics
 * support mode. attachBaseContext wraps the context for the saved language and Calligraphy fonts
 * before onCreate inflates anything, and onCreate then applies the saved fullscreen preference to
 * the window.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AudioSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and Calligraphy wraps its result, so the font
        // wrapper works on the localized context. This has to happen here, before any layout is
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.
                wrap(ContextWrapper.
                        wrap(newBase, ContextWrapper.
                                getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);

        storageUtil = new StorageUtil(this);

        Switch pause_on_pc = findViewById(R.id.pause_when_dis);
        Switch resume_on_pc = findViewById(R.id.resume_when_con_back);
        Switch pause_headphone = findViewById(R.id.pause_headphone);
        // Each switch gets its stored state before the listener is attached, so these setChecked
        // calls do not trigger onCheckedChanged and write the values back.
        pause_on_pc.setChecked(storageUtil.getPauseOnPCSwitch());
        resume_on_pc.setChecked(storageUtil.getResumeAfterPCSwitch());
        pause_headphone.setChecked(storageUtil.getPauseHeadphone());
        pause_on_pc.setOnCheckedChangeListener(this);
        resume_on_pc.setOnCheckedChangeListener(this);
        pause_headphone.setOnCheckedChangeListener(this);

        // Fullscreen clears FLAG_LAYOUT_NO_LIMITS and hides the status bar; otherwise the bar
        // stays visible and, from Lollipop on, is painted black.
        if (storageUtil.getFullScreenCheck()) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    public void lyricsSupportOnClick(View view) {
        String[] lyricsOptions = new String[]{getString(R.string.online_support), getString(R.string.off_support)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(AudioSettings.this, R.style.radiobutton);
        // The stored value is the pre-checked index, so 0 checks online support and 1 checks off.
        // Each tap saves at once, without waiting for the dialog to close.
        builder.setSingleChoiceItems(lyricsOptions, storageUtil.getLyricsSupport().intValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    storageUtil.setLyricsSupport(0);
                }
                if (which == 1) {
                    storageUtil.setLyricsSupport(1);
                }
            }
        });
        // The neutral button only closes the dialog, since choices are already saved.
        builder.setNeutralButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        // The window background is set before show() so the dialog first appears with it.
        dialog.getWindow().setBackgroundDrawableResource(R.color.manooo);
        dialog.show();
    }

    public void goBackAudioSetings(View view) {
        AudioSettings.this.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all three switches, and the view id picks which preference is saved.
        if (buttonView.getId() == R.id.pause_when_dis) {
            storageUtil.setPauseOnPCSwitch(isChecked);
        }
        if (buttonView.getId() == R.id.resume_when_con_back) {
            storageUtil.setResumeAfterPCSwitch(isChecked);
        }
        if (buttonView.getId() == R.id.pause_headphone) {
            storageUtil.setPauseHeadphone(isChecked);
        }
    }

}
