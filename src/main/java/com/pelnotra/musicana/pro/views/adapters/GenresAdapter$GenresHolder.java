package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.GenresModel;

/**
 * Holds a genre row: the name text and the layout that takes taps.
 */
public class GenresAdapter$GenresHolder extends RecyclerView.ViewHolder {
    TextView genreText;
    LinearLayout genreLayout;
    private GenresAdapter adapter;

    public GenresAdapter$GenresHolder(GenresAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        genreText = itemView.findViewById(R.id.genre_text);
        genreLayout = itemView.findViewById(2131296469);

    }

    /**
     * The click is set on genreLayout, not on itemView. Each call replaces the listener from the
     * previous bind.
     */
    public void bindSong(final GenresModel onclick, final GenresAdapter.GenreItemClickListener listener) {
        genreLayout.setOnClickListener(new GenresAdapter$GenresHolder$1(this, listener, onclick));
    }
}
