package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class AddToPlaylistClickListener implements View.OnClickListener {
    private AlbumsSong song;

     AddToPlaylistClickListener(AlbumsSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (!song.longClickSelectedList.isEmpty()) {
            // The playlist list is fetched fresh before adding. After adding, multi-select ends,
            // and an empty selection only shows a toast.
            song.playlistfull = song.songMenuOptions.getPlaylistForMultiSelect();
            song.songMenuOptions.addToPlaylistForMultiSelect(song.longClickSelectedList, song.playlistfull, false);
            song.isSelectInit = false;
            song.deSelectLayouts(song.selectedLinearLayouts, song.longClickSelectedList, song.arcMenu);
        } else {
            Toast.makeText(song.getApplicationContext(), song.getString(R.string.PleaseselectsongtoAddtoPlaylist), Toast.LENGTH_SHORT).show();
        }
    }
}
