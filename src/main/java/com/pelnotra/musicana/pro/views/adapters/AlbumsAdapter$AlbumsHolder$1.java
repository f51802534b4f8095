package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

import com.pelnotra.musicana.pro.models.AlbumsModel;

/**
 * Album row tap: hands the bound album and the row's current position to the listener.
 */
class AlbumsAdapter$AlbumsHolder$1 implements View.OnClickListener {
    private final AlbumsAdapter$AlbumsHolder holder;
    private final AlbumsAdapter.RecyclerItemClickListener listener;
    private final AlbumsModel model;

    AlbumsAdapter$AlbumsHolder$1(AlbumsAdapter$AlbumsHolder holder, AlbumsAdapter.RecyclerItemClickListener listener, AlbumsModel model) {
        this.holder = holder;
        this.listener = listener;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        listener.onClickListener(model, holder.getAdapterPosition());
    }
}
