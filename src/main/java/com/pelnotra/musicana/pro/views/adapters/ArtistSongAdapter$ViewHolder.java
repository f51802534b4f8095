package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistSongModel;

/**
 * Holder for album_list_item rows. The album name goes into song_name and the artist into
 * song_album_artist.
 */
public class ArtistSongAdapter$ViewHolder extends RecyclerView.ViewHolder {
    private ArtistSongAdapter adapter;
    ImageView albumArt;
    TextView albumName;
    TextView artistName;

    public ArtistSongAdapter$ViewHolder(ArtistSongAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        albumArt = view.findViewById(R.id.album_art);
        albumName = view.findViewById(R.id.song_name);
        artistName = view.findViewById(R.id.song_album_artist);
    }

    /**
     * A tap anywhere on the row passes the bound model. Each bind replaces the earlier listener.
     */
    public void bind(ArtistSongModel onclick, final ArtistSongAdapter.itemClickListener listener) {
        itemView.setOnClickListener(new ArtistSongAdapter$ViewHolder$1(this, listener, onclick));
    }
}
