package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

import com.pelnotra.musicana.pro.models.SongInfoModel;

/**
 * Row tap of GenresSongAdapter: hands the bound album, the row's current position, its art and
 * its album-name view to the listener.
 */
class GenresSongAdapter$ViewHolder$1 implements View.OnClickListener {
    private final GenresSongAdapter$ViewHolder holder;
    private final GenresSongAdapter.itemClickListener listener;
    private final SongInfoModel model;

    GenresSongAdapter$ViewHolder$1(GenresSongAdapter$ViewHolder holder, GenresSongAdapter.itemClickListener listener, SongInfoModel model) {
        this.holder = holder;
        this.listener = listener;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(model, holder.getAdapterPosition(), holder.albumArt, holder.album);
    }
}
