package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.view.View;

/**
 * Side menu "Identify song": opens the song identification screen, as the tabs' menus do.
 */
class IdentifySongClickListener implements View.OnClickListener {
    private MainActivity activity;

    IdentifySongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SongIdentificationActivity.class));
    }
}
