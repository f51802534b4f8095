/*
 * Handles the add-to-playlist floating button. With songs selected, it fetches the playlists into
 * the activity's playlistfull, passes them with the selection to the multi-select add, then clears
 * isSelectInit and hands the selection to deSelectLayouts. With nothing selected, it only shows a
 * toast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class ArtistSongAlbumSongAddToPlaylistClickListener implements View.OnClickListener {

    private ArtistSongAlbumSong activity;

    ArtistSongAlbumSongAddToPlaylistClickListener(ArtistSongAlbumSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.longClickSelectedList.isEmpty())
        {
            activity.playlistfull = activity.songMenuOptions.getPlaylistForMultiSelect();
            activity.songMenuOptions.addToPlaylistForMultiSelect(activity.longClickSelectedList, activity.playlistfull,false);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts,activity.longClickSelectedList,activity.arcMenu);
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.add_to_playlist_toast),Toast.LENGTH_SHORT).show();
        }

    }
}
