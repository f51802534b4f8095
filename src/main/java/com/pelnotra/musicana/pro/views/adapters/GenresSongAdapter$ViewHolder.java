package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;

/**
 * Holder for album_list_item rows. The album name is shown in song_name and the artist in
 * song_album_artist.
 */
public class GenresSongAdapter$ViewHolder extends RecyclerView.ViewHolder {
    TextView album;
    ImageView albumArt;
    TextView artistName;
    private GenresSongAdapter adapter;

    public GenresSongAdapter$ViewHolder(GenresSongAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        album = itemView.findViewById(R.id.song_name);
        albumArt = itemView.findViewById(R.id.album_art);
        artistName =itemView.findViewById(R.id.song_album_artist);
    }
    /**
     * A tap anywhere on the row passes the bound song to the listener. Each bind replaces the
     * earlier one.
     */
    public void bind(final SongInfoModel currentPos, final GenresSongAdapter.itemClickListener listener) {
        itemView.setOnClickListener(new GenresSongAdapter$ViewHolder$1(this, listener, currentPos));
    }
}
