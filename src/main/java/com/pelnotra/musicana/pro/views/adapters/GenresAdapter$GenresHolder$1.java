package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

import com.pelnotra.musicana.pro.models.GenresModel;

/**
 * Genre row tap: hands the bound genre, the row's current position and its layout to the listener.
 */
class GenresAdapter$GenresHolder$1 implements View.OnClickListener {
    private final GenresAdapter$GenresHolder holder;
    private final GenresAdapter.GenreItemClickListener listener;
    private final GenresModel model;

    GenresAdapter$GenresHolder$1(GenresAdapter$GenresHolder holder, GenresAdapter.GenreItemClickListener listener, GenresModel model) {
        this.holder = holder;
        this.listener = listener;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        listener.onClickListener(model, holder.getAdapterPosition(), holder.genreLayout);
    }
}
