package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;

/**
 * Row holder for an album: cover image, album name and artist name.
 */
public class AlbumsAdapter$AlbumsHolder extends RecyclerView.ViewHolder {

    private AlbumsAdapter adapter;
    ImageView albumImages;

    TextView albumName;

    TextView artistName;

    public AlbumsAdapter$AlbumsHolder(AlbumsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        albumImages = view.findViewById(R.id.album_image);
        albumName = view.findViewById(R.id.album_name_title);
        artistName = view.findViewById(R.id.artist_name_title);
    }

    /**
     * Makes a tap anywhere on the row report the given album. Each call replaces the listener set
     * by the previous bind.
     */
    public void bind(AlbumsModel onclick, final AlbumsAdapter.RecyclerItemClickListener listener) {
        itemView.setOnClickListener(new AlbumsAdapter$AlbumsHolder$1(this, listener, onclick));
    }
}
