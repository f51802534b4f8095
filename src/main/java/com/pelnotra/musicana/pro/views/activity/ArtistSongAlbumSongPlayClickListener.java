/*
 * Handles the play floating button. With songs selected, it plays only the selected list, in the
 * order the songs were picked, starting at index 0 with the first one. It then clears isSelectInit
 * and ends the selection through deSelectLayouts; with nothing selected, it shows a toast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class ArtistSongAlbumSongPlayClickListener implements View.OnClickListener {

    private ArtistSongAlbumSong activity;

    ArtistSongAlbumSongPlayClickListener(ArtistSongAlbumSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.longClickSelectedList.isEmpty())
        {
            activity.playAudio(0,activity.longClickSelectedList,activity.longClickSelectedList.get(0),true);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts,activity.longClickSelectedList,activity.arcMenu);
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.nothing_to_play),Toast.LENGTH_SHORT).show();
        }

    }
}
