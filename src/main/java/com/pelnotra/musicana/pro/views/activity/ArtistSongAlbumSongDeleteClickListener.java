/*
 * Handles the delete floating button. With songs selected, it calls deleteFile with no single
 * song, the selected positions and songs, the full album list and the adapter, then clears
 * isSelectInit and ends the selection through deSelectLayouts. With an empty selection, it only
 * shows a toast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.view.View;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;

class ArtistSongAlbumSongDeleteClickListener implements View.OnClickListener {

    private ArtistSongAlbumSong activity;

    ArtistSongAlbumSongDeleteClickListener(ArtistSongAlbumSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.longClickSelectedList.isEmpty())
        {
            activity.songMenuOptions.deleteFile(activity,null, activity.layoutPositions, activity.longClickSelectedList, activity.ArtistSongAlbumSongList,
                    activity.artistSongAlbumSongAdapter,null);
            activity.isSelectInit = false;
            activity.deSelectLayouts(activity.selectedLinearLayouts,activity.longClickSelectedList,activity.arcMenu);
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.to_delete_toast),Toast.LENGTH_SHORT).show();
        }

    }

}
