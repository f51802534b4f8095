/*
 * Handles the add-to-playlist button of the AlbumsSong multi-select menu by reading and resetting
 * the activity's package-private selection state. It relies on longClickSelectedList having been
 * created by a long press first.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class AddToPlaylistClickListener implements View.OnClickListener {
    private AlbumsSong activity;

     AddToPlaylistClickListener(AlbumsSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty selection only shows a toast. Nothing is added, and selection mode stays on.
        if (!activity.longClickSelectedList.isEmpty()) {
            activity.playlistfull = activity.songMenuOptions.getPlaylistForMultiSelect();
            activity.songMenuOptions.addToPlaylistForMultiSelect(activity.longClickSelectedList, activity.playlistfull, false);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts, activity.longClickSelectedList, activity.arcMenu);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.PleaseselectsongtoAddtoPlaylist), Toast.LENGTH_SHORT).show();
        }
    }
}
