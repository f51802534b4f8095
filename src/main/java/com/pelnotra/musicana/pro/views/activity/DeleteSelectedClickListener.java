/*
 * Handles the multi-select delete button for AlbumsSong by passing the selected songs and their
 * row positions to SongMenuOptions.deleteFile, then leaving selection mode.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class DeleteSelectedClickListener implements View.OnClickListener {
    private AlbumsSong activity;

     DeleteSelectedClickListener(AlbumsSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.longClickSelectedList.isEmpty()) {
            // No single song is given here. The selection list, its matching positions, the full
            // SongList and the adapter carry everything deleteFile works on.
            activity.songMenuOptions.deleteFile(activity, null, activity.layoutPositions, activity.longClickSelectedList, activity.SongList, activity.albumsSongAdapter, null);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.PleaseselectsongDelete), Toast.LENGTH_SHORT).show();
        }
    }
}
