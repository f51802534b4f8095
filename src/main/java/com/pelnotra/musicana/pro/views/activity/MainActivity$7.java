package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class EqualizerClickListener implements View.OnClickListener {
    private MainActivity activity;

    EqualizerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intentt;
        // Choice 1 opens the built-in equalizer; any other value tries the system audio-effect
        // panel.
        if (this.activity.storageUtil.getEqualizerChoice() == 1) {
            this.activity.startActivity(new Intent(this.activity, MusicanaEqualizer.class));
            return;
        }
        intentt = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
        // Checking resolveActivity first avoids ActivityNotFoundException on devices without such
        // a panel.
        if (intentt.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivityForResult(intentt, 12345);
        } else {
            Toast.makeText(this.activity, R.string.equalizer_not_found, 0).show();
        }
    }
}
