/*
 * Handles the multi-select play button for AlbumsSong, playing only the selected songs and then
 * leaving selection mode.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class PlaySelectedClickListener implements View.OnClickListener {
    private AlbumsSong activity;

     PlaySelectedClickListener(AlbumsSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.longClickSelectedList.isEmpty()) {
            // Playback starts at index 0 of the selection list, which holds songs in the order
            // they were selected, not in album track order.
            activity.playAudio(0, activity.longClickSelectedList, activity.longClickSelectedList.get(0), true);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.Pleaseselectsongtoplay), Toast.LENGTH_SHORT).show();
        }
    }
}
