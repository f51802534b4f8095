package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class PlaySelectedClickListener implements View.OnClickListener {
    private AlbumsSong song;

     PlaySelectedClickListener(AlbumsSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (!song.longClickSelectedList.isEmpty()) {
            // Playback starts at index 0 of the selection, in the order the songs were tapped, and
            // then multi-select ends.
            song.playAudio(0, song.longClickSelectedList, song.longClickSelectedList.get(0), true);
            song.isSelectInit = false;
            song.deSelectLayouts(song.selectedLinearLayouts, song.longClickSelectedList, song.arcMenu);
        } else {
            Toast.makeText(song.getApplicationContext(), song.getString(R.string.Pleaseselectsongtoplay), Toast.LENGTH_SHORT).show();
        }
    }
}
