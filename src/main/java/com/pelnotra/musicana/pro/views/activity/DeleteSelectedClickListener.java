package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class DeleteSelectedClickListener implements View.OnClickListener {
    private AlbumsSong song;

     DeleteSelectedClickListener(AlbumsSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (!song.longClickSelectedList.isEmpty()) {
            // The song argument is null here; the positions and songs are passed as the two
            // parallel selection lists. Multi-select ends afterwards.
            song.songMenuOptions.deleteFile(song, null, song.layoutPositions, song.longClickSelectedList, song.SongList, song.albumsSongAdapter, null);
            song.isSelectInit = false;
            song.deSelectLayouts(song.selectedLinearLayouts, song.longClickSelectedList, song.arcMenu);
        } else {
            Toast.makeText(song.getApplicationContext(), song.getString(R.string.PleaseselectsongDelete), Toast.LENGTH_SHORT).show();
        }
    }
}
