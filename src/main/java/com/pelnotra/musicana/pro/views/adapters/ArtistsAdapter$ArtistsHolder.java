package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistsModel;

/**
 * Holds an artist row: the name text and the layout that takes taps.
 */
public class ArtistsAdapter$ArtistsHolder extends RecyclerView.ViewHolder {
    private ArtistsAdapter adapter;

    TextView ArtistText;
    private LinearLayout artistLayout;

    public ArtistsAdapter$ArtistsHolder(ArtistsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        ArtistText = view.findViewById(R.id.textAlbumArt);
        artistLayout = view.findViewById(2131296333);
    }

    public void bind(final ArtistsModel onclick, final ArtistsAdapter.RecyclerItemClickListener itemClickListener) {
        // The click is set on artistLayout, not on itemView. Each bind replaces the earlier
        // listener.
        artistLayout.setOnClickListener(new ArtistsAdapter$ArtistsHolder$1(this, itemClickListener, onclick));
    }
}
