package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

/**
 * Side menu "Ringtone maker": hands over to an installed audio editor (ringtone maker), as the
 * equalizer item does with the system panel; without one a message says so.
 */
class RingtoneMakerClickListener implements View.OnClickListener {
    private MainActivity activity;

    RingtoneMakerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("audio/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.ringtone_maker_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
