/*
 * Routes taps on the artist grid to one of two activities, using the ArtistSong instance passed in
 * as the context for each intent. Position 0 opens ArtistSongAllSong with the artist's id. Any
 * other position opens ArtistSongAlbumSong with that album's id, song count and name, plus an
 * artist_song flag. Both paths play the same transition.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistSongModel;
import com.pelnotra.musicana.pro.views.adapters.ArtistSongAdapter;

class ArtistSongItemClickListener implements ArtistSongAdapter.itemClickListener {
    private ArtistSong artistSong;

    ArtistSongItemClickListener(ArtistSong artistSong) {
        this.artistSong = artistSong;
    }

    @Override
    public void onClick(final ArtistSongModel artistSongModel, final int position, ImageView AlbumArt) {
        // Position 0 holds the title-only "all songs" model, so its album fields are never read.
        if(position==0) {

            Intent intent = new Intent(artistSong, ArtistSongAllSong.class);
            // The key here is "ArtistIDs", not the "artist_id" key that ArtistSong reads from its
            // own extras.
            intent.putExtra("ArtistIDs", artistSong.ArtistId);

            artistSong.startActivity(intent);
            // The transition is applied right after startActivity so that it affects this launch.
            artistSong.overridePendingTransition(R.anim.start_anim, R.anim.close_anim);

        } else {

            Intent intent = new Intent(artistSong, ArtistSongAlbumSong.class);

            intent.putExtra("album_id", artistSongModel.getAlbumId());
            intent.putExtra("total_songs", artistSongModel.getTotSongs());
            intent.putExtra("album_name", artistSongModel.getAlbumName());
            intent.putExtra("artist_song", true);
            artistSong.startActivity(intent);
            artistSong.overridePendingTransition(R.anim.start_anim, R.anim.close_anim);

        }
    }
}
