package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.GenresModel;

import java.util.ArrayList;

/**
 * List of genre names. A tap on a row's layout reports that genre to the listener.
 */
public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter$GenresHolder> {

    /**
     * Genre row taps, with the row's layout.
     */
    public interface GenreItemClickListener {
        void onClickListener(GenresModel genresModel, int position, LinearLayout genreLayout);
    }


    private ArrayList<GenresModel> Genrelist = new ArrayList<>();

    private Context gContext;

    private GenresAdapter.GenreItemClickListener listenerGenre;


    public GenresAdapter(Context mContext, ArrayList<GenresModel> myGenreList, GenresAdapter.GenreItemClickListener genreListerner) {
        gContext = mContext;
        Genrelist = myGenreList;
        this.listenerGenre = genreListerner;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == Genrelist) ? 0 : Genrelist.size();

    }


    @NonNull
    @Override
    public GenresAdapter$GenresHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed with attach false, so params come from the parent and RecyclerView
        // attaches the row.
        View itemView = LayoutInflater.from(gContext).inflate(R.layout.genres_list_item, parent, false);
        return new GenresAdapter$GenresHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GenresAdapter$GenresHolder holder, int position) {

        GenresModel mGenre = Genrelist.get(position);

        holder.genreText.setText(mGenre.getGenreName());

        // The listener is set again on each bind, so a tap reports the genre now at this position.
        holder.bindSong(mGenre, listenerGenre);

    }
}
