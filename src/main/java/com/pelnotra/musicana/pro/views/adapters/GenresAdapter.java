/*
 * Shows genre names as tappable rows. The caller's list is kept as is. Each bind sets the name and
 * attaches a listener to the row's genre_layout, which reports the genre, its current position and
 * that layout view.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.GenresModel;

import java.util.ArrayList;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenresHolder> {

    /**
     * Genre row taps, with the row's layout.
     */
    public interface GenreItemClickListener {
        void onClickListener(GenresModel genresModel, int position, LinearLayout genreLayout);
    }


    /**
     * The caller's list, read on every count and bind, so changes to it show once the caller
     * notifies the adapter.
     */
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
    public GenresHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching applies the layout's parameters and
        // leaves adding the row to the RecyclerView.
        View itemView = LayoutInflater.from(gContext).inflate(R.layout.genres_list_item, parent, false);
        return new GenresHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GenresHolder holder, int position) {

        GenresModel mGenre = Genrelist.get(position);

        holder.genreText.setText(mGenre.getGenreName());

        // Rebinding makes a recycled row report its new genre.
        holder.bind(mGenre, listenerGenre);

    }

    public static class GenresHolder extends RecyclerView.ViewHolder {
        TextView genreText;
        LinearLayout genreLayout;
        private GenresAdapter adapter;

        public GenresHolder(GenresAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            genreText = itemView.findViewById(R.id.genre_text);
            // The layout is kept so it can serve as the tap target and also be handed to the
            // listener.
            genreLayout = itemView.findViewById(R.id.genre_layout);

        }

        public void bind(final GenresModel genre, final GenresAdapter.GenreItemClickListener listener) {
            // Only taps inside genre_layout reach the listener.
            genreLayout.setOnClickListener(new RowClickListener(this, listener, genre));
        }

        /**
         * Genre row tap: hands the bound genre, the row's current position and its layout to the listener.
         */
        static class RowClickListener implements View.OnClickListener {
            private final GenresHolder holder;
            private final GenresAdapter.GenreItemClickListener listener;
            private final GenresModel model;

            RowClickListener(GenresHolder holder, GenresAdapter.GenreItemClickListener listener, GenresModel model) {
                this.holder = holder;
                this.listener = listener;
                this.model = model;
            }

            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it reflects shifts since the bind. The
                // layout passed is this row's own.
                listener.onClickListener(model, holder.getAdapterPosition(), holder.genreLayout);
            }
        }
    }
}
