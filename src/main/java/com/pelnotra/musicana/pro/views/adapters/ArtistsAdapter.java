/*
 * Shows artist names as rows that can be searched and tapped. The constructor stores one list
 * under both artists and allArtists. Counting and binding read artists, while ArtistFilter
 * searches allArtists and publishes its result into artists. Taps are taken on each row's inner
 * artist_layout rather than on the whole item, and they report the artist and its current
 * position.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistsModel;

import java.util.ArrayList;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ArtistsHolder> implements Filterable {

    /**
     * Artist row taps.
     */
    public interface RecyclerItemClickListener {
        void onClickListener(ArtistsModel artistsModel, int position);
    }

    /**
     * The rows currently shown, replaced by each published filter result.
     */
    ArrayList<ArtistsModel> artists = new ArrayList<>();
    /**
     * The source for every search. Only the constructor assigns it, so an empty query brings back
     * the full set.
     */
    ArrayList<ArtistsModel> allArtists = new ArrayList<>();

    private Context aContext;

    private ArtistsAdapter.RecyclerItemClickListener listener;



    public ArtistsAdapter(Context aContext, ArrayList<ArtistsModel> artists, ArtistsAdapter.RecyclerItemClickListener listener) {
        this.aContext = aContext;
        this.artists = artists;
        this.listener = listener;
        this.allArtists = artists;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter that holds this adapter and writes into artists.
        return new ArtistFilter(this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == artists) ? 0 : artists.size();
    }




    @Override
    public void onBindViewHolder(ArtistsHolder holder, int position) {
        // After a search this list holds only the matching artists, so position indexes the
        // filtered set.
        final ArtistsModel artist = artists.get(position);

        holder.ArtistText.setText(artist.getArtistsName());
        // Rebinding moves the tap target to this artist when the row is recycled.
        holder.bind(artist, listener);
    }


    @Override
    public ArtistsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the RecyclerView without attaching applies the layout's parameters and
        // lets the RecyclerView add the row itself.
        View view = LayoutInflater.from(aContext).inflate(R.layout.artist_item
                , viewGroup, false);

        return new ArtistsHolder(this, view);
    }

    public static class ArtistsHolder extends RecyclerView.ViewHolder {
        private ArtistsAdapter adapter;

        TextView ArtistText;
        private LinearLayout artistLayout;

        public ArtistsHolder(ArtistsAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            ArtistText = view.findViewById(R.id.textAlbumArt);
            artistLayout = view.findViewById(R.id.artist_layout);
        }

        public void bind(final ArtistsModel artist, final ArtistsAdapter.RecyclerItemClickListener itemClickListener) {
            // The listener sits on artist_layout, so only taps inside that layout reach it.
            artistLayout.setOnClickListener(new RowClickListener(this, itemClickListener, artist));
        }

        /**
         * Artist row tap: hands the bound artist and the row's current position to the listener.
         */
        static class RowClickListener implements View.OnClickListener {
            private final ArtistsHolder holder;
            private final ArtistsAdapter.RecyclerItemClickListener listener;
            private final ArtistsModel model;

            RowClickListener(ArtistsHolder holder, ArtistsAdapter.RecyclerItemClickListener listener, ArtistsModel model) {
                this.holder = holder;
                this.listener = listener;
                this.model = model;
            }

            @Override
            public void onClick(View view) {
                // The position is read at tap time, and after a search it indexes the filtered
                // list.
                listener.onClickListener(model, holder.getAdapterPosition());
            }
        }
    }

    /**
     * Search filter of ArtistsAdapter: keeps the artists whose name contains the query, ignoring case,
     * out of the full list (allArtists) and shows them (artists). An empty query shows all.
     */
    static class ArtistFilter extends Filter {
        private final ArtistsAdapter adapter;

        ArtistFilter(ArtistsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing both sides makes the match ignore case. A null query acts as an empty
            // one.
            String query = charSequence == null ? "" : charSequence.toString().toLowerCase();
            ArrayList<ArtistsModel> result;
            if (query.isEmpty()) {
                // The full list itself is returned, so after the search is cleared both fields
                // name the same list.
                result = adapter.allArtists;
            } else {
                result = new ArrayList<>();
                for (ArtistsModel artist : adapter.allArtists) {
                    // This is a substring match: the query "bea" keeps "The Beatles". Artists with
                    // a null name are skipped rather than failing.
                    if (artist.getArtistsName() != null && artist.getArtistsName().toLowerCase().contains(query)) {
                        result.add(artist);
                    }
                }
            }
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so artists is replaced only in the latter.
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            adapter.artists = (ArrayList<ArtistsModel>) filterResults.values;
            // The whole set is refreshed, because the filtered list can differ from the old one at
            // any position.
            adapter.notifyDataSetChanged();
        }
    }
}
