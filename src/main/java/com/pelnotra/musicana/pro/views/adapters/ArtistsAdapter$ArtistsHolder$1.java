package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

import com.pelnotra.musicana.pro.models.ArtistsModel;

/**
 * Artist row tap: hands the bound artist and the row's current position to the listener.
 */
class ArtistsAdapter$ArtistsHolder$1 implements View.OnClickListener {
    private final ArtistsAdapter$ArtistsHolder holder;
    private final ArtistsAdapter.RecyclerItemClickListener listener;
    private final ArtistsModel model;

    ArtistsAdapter$ArtistsHolder$1(ArtistsAdapter$ArtistsHolder holder, ArtistsAdapter.RecyclerItemClickListener listener, ArtistsModel model) {
        this.holder = holder;
        this.listener = listener;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        listener.onClickListener(model, holder.getAdapterPosition());
    }
}
