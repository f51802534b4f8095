package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

import com.pelnotra.musicana.pro.models.ArtistSongModel;

/**
 * Row tap of ArtistSongAdapter: hands the bound model, the row's current position and its art to
 * the listener.
 */
class ArtistSongAdapter$ViewHolder$1 implements View.OnClickListener {
    private final ArtistSongAdapter$ViewHolder holder;
    private final ArtistSongAdapter.itemClickListener listener;
    private final ArtistSongModel model;

    ArtistSongAdapter$ViewHolder$1(ArtistSongAdapter$ViewHolder holder, ArtistSongAdapter.itemClickListener listener, ArtistSongModel model) {
        this.holder = holder;
        this.listener = listener;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(model, holder.getAdapterPosition(), holder.albumArt);
    }
}
