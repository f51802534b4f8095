/*
 * Lists an artist's albums with cover, album name and artist, after a first row that stands for
 * all of the artist's songs. Position 0 always gets a fixed title, an empty artist and the default
 * art, whatever its model holds. Still, that first row is bound to its model and reported on tap
 * like every other row. The tap listener receives the model, the current position and the row's
 * cover ImageView.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistSongModel;

import java.util.ArrayList;

public class ArtistSongAdapter extends RecyclerView.Adapter<ArtistSongAdapter.ViewHolder> {

    /**
     * Row taps; position 0 is the "All Songs" row.
     */
    public interface itemClickListener {
        void onClick(ArtistSongModel artistSongModel, int position, ImageView albumArt);
    }

    /**
     * Element 0 backs the All Songs row, and its album fields are not displayed.
     */
    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();

    private Context context;

    private ArtistSongAdapter.itemClickListener itemClickListener;

    public ArtistSongAdapter(ArrayList<ArtistSongModel> ArtistSongList, Context context, ArtistSongAdapter.itemClickListener itemClickListener) {
        this.ArtistSongList = ArtistSongList;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because size() is called on it directly.
        return ArtistSongList.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        ArtistSongModel album = ArtistSongList.get(position);
        // the first row stands for all songs of the artist
        if (position == 0) {
            holder.albumName.setText("All Songs");
            // The artist text is cleared so a recycled row does not keep an earlier artist name.
            holder.artistName.setText("");
            // The local drawable replaces any cover a recycled row showed before, so no
            // placeholder is needed here.
            Glide.with(context).load(R.drawable.bg0).into(holder.albumArt);
        }
        else {
            holder.artistName.setText(album.getArtistName());

            // The placeholder shows while loading and at once clears a recycled row's earlier
            // cover.
            Glide.with(context).load(album.getAlbumArt()).apply(new RequestOptions().placeholder(R.drawable.bg0)).into(holder.albumArt);
            holder.albumName.setText(album.getAlbumName());
        }

        // This runs in both branches, so tapping All Songs passes element 0 and position 0.
        holder.bind(album, itemClickListener);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_list_item, parent, false);
        return new ViewHolder(this, view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ArtistSongAdapter adapter;
        ImageView albumArt;
        TextView albumName;
        TextView artistName;

        public ViewHolder(ArtistSongAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            albumArt = view.findViewById(R.id.album_art);
            // In this layout, song_name holds the album name and song_album_artist holds the
            // artist.
            albumName = view.findViewById(R.id.song_name);
            artistName = view.findViewById(R.id.song_album_artist);
        }

        public void bind(ArtistSongModel album, final ArtistSongAdapter.itemClickListener listener) {
            itemView.setOnClickListener(new RowClickListener(this, listener, album));
        }

        /**
         * Row tap of ArtistSongAdapter: hands the bound model, the row's current position and its art to
         * the listener.
         */
        static class RowClickListener implements View.OnClickListener {
            private final ViewHolder holder;
            private final ArtistSongAdapter.itemClickListener listener;
            private final ArtistSongModel model;

            RowClickListener(ViewHolder holder, ArtistSongAdapter.itemClickListener listener, ArtistSongModel model) {
                this.holder = holder;
                this.listener = listener;
                this.model = model;
            }

            @Override
            public void onClick(View view) {
                // The ImageView passed is the row's own view and shows whatever this row last
                // loaded. The position is read at tap time, so it reflects shifts since the bind.
                listener.onClick(model, holder.getAdapterPosition(), holder.albumArt);
            }
        }
    }
}
