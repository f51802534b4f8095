package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;

/**
 * Holds the single title view of a song row.
 */
public class AlbumsSongAdapter$AlbumsSongHolder extends RecyclerView.ViewHolder {
    TextView songName;
    private AlbumsSongAdapter adapter;

    public AlbumsSongAdapter$AlbumsSongHolder(AlbumsSongAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        songName = itemView.findViewById(R.id.small_name_title);
    }
}
