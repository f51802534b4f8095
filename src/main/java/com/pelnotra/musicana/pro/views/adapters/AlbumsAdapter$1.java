package com.pelnotra.musicana.pro.views.adapters;

import android.widget.Filter;

import com.pelnotra.musicana.pro.models.AlbumsModel;

import java.util.ArrayList;

/**
 * Search filter of AlbumsAdapter: keeps the albums whose name or artist contains the query,
 * ignoring case, out of the full list (FilteredAlbums) and shows them (SongListAlbum). An empty
 * query shows all.
 */
class AlbumsAdapter$1 extends Filter {
    private final AlbumsAdapter adapter;

    AlbumsAdapter$1(AlbumsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        String query = charSequence == null ? "" : charSequence.toString().toLowerCase();
        ArrayList<AlbumsModel> result;
        if (query.isEmpty()) {
            result = adapter.FilteredAlbums;
        } else {
            result = new ArrayList<>();
            for (AlbumsModel album : adapter.FilteredAlbums) {
                if ((album.getAlbumName() != null && album.getAlbumName().toLowerCase().contains(query))
                        || (album.getArtistname() != null && album.getArtistname().toLowerCase().contains(query))) {
                    result.add(album);
                }
            }
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = result;
        return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.SongListAlbum = (ArrayList<AlbumsModel>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
