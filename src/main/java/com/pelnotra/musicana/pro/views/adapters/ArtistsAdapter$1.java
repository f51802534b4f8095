package com.pelnotra.musicana.pro.views.adapters;

import android.widget.Filter;

import com.pelnotra.musicana.pro.models.ArtistsModel;

import java.util.ArrayList;

/**
 * Search filter of ArtistsAdapter: keeps the artists whose name contains the query, ignoring case,
 * out of the full list (filteredArtists) and shows them (artists). An empty query shows all.
 */
class ArtistsAdapter$1 extends Filter {
    private final ArtistsAdapter adapter;

    ArtistsAdapter$1(ArtistsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        String query = charSequence == null ? "" : charSequence.toString().toLowerCase();
        ArrayList<ArtistsModel> result;
        if (query.isEmpty()) {
            result = adapter.filteredArtists;
        } else {
            result = new ArrayList<>();
            for (ArtistsModel artist : adapter.filteredArtists) {
                if (artist.getArtistsName() != null && artist.getArtistsName().toLowerCase().contains(query)) {
                    result.add(artist);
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
        adapter.artists = (ArrayList<ArtistsModel>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
