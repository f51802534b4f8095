package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;

/**
 * Holds the text view that shows one folder path.
 */
public class AddFolderFilterAdapter$ViewHolder extends RecyclerView.ViewHolder {
    private AddFolderFilterAdapter adapter;

    TextView FolderPath;

    public AddFolderFilterAdapter$ViewHolder(AddFolderFilterAdapter adapter, View view) {
        super(view);
        this.adapter=adapter;
        // The path goes into the view with id textAlbumArt.
        FolderPath = view.findViewById(R.id.textAlbumArt);
    }
}
