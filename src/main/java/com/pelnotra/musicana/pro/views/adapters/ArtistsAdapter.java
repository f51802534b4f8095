package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelnotra.musicana.pro.models.ArtistsModel;

import java.util.ArrayList;

/**
 * Filterable list of artist names. A tap reports the artist to the listener.
 */
public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter$ArtistsHolder> implements Filterable {

    /**
     * Artist row taps.
     */
    public interface RecyclerItemClickListener {
        void onClickListener(ArtistsModel artistsModel, int position);
    }

    ArrayList<ArtistsModel> artists = new ArrayList<>();
    ArrayList<ArtistsModel> filteredArtists = new ArrayList<>();

    private Context aContext;

    private ArtistsAdapter.RecyclerItemClickListener listener;



    public ArtistsAdapter(Context aContext, ArrayList<ArtistsModel> artists, ArtistsAdapter.RecyclerItemClickListener listener) {
        this.aContext = aContext;
        this.artists = artists;
        this.listener = listener;
        // Both lists start as one instance. Rows are counted and bound from artists only.
        this.filteredArtists = artists;
    }

    @Override
    public Filter getFilter() {
        return new ArtistsAdapter$1(this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == artists) ? 0 : artists.size();
    }




    @Override
    public void onBindViewHolder(ArtistsAdapter$ArtistsHolder holder, int position) {
        final ArtistsModel currentPos = artists.get(position);

        holder.ArtistText.setText(currentPos.getArtistsName());
        holder.bind(currentPos, listener);
    }


    @Override
    public ArtistsAdapter$ArtistsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed with attach false, so params come from the parent and RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(aContext).inflate(2131492994
                , viewGroup, false);

        return new ArtistsAdapter$ArtistsHolder(this, view);
    }


}
