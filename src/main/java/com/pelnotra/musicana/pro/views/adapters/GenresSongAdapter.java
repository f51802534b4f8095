/*
 * Lists albums, one per SongInfoModel entry, showing the album name, the artist and a cover that
 * Glide loads from the album art id. The caller's list is kept as is. Each bind fills the row and
 * attaches a click listener. That listener reports the model, the current position, and the row's
 * cover and album-name views.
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
import com.pelnotra.musicana.pro.models.SongInfoModel;

import java.util.ArrayList;

public class GenresSongAdapter extends RecyclerView.Adapter<GenresSongAdapter.ViewHolder> {

    /**
     * Album taps: the album row's model, its position, art and album-name views.
     */
    public interface itemClickListener {
        void onClick(SongInfoModel songInfoModel, int position, ImageView albumArt, TextView album);
    }

    /**
     * Each entry is shown as one album row, even though its type is a song model.
     */
    private ArrayList<SongInfoModel> AlbumList = new ArrayList<>();

    private Context mContext;
    private GenresSongAdapter.itemClickListener listener;

    public GenresSongAdapter(Context mContext, ArrayList<SongInfoModel> AlbumList, GenresSongAdapter.itemClickListener listener) {
        this.mContext = mContext;
        this.AlbumList = AlbumList;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because size() is called on it directly.
        return AlbumList.size();
    }


    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        final SongInfoModel song = AlbumList.get(position);
        holder.album.setText(song.getAlbum());
        holder.artistName.setText(song.getArtistName());
        // The cover loads as a Bitmap. The placeholder shows while loading and at once replaces a
        // recycled row's earlier cover.
        Glide.with(mContext).asBitmap().load(song.getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.bg0)).into(holder.albumArt);
        // Rebinding makes a recycled row report its new album.
        holder.bind(song, listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This uses the same row layout as ArtistSongAdapter. Inflating with the parent's context
        // applies the layout's parameters without attaching the row.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_list_item, parent, false);
        return new ViewHolder(this, view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView album;
        ImageView albumArt;
        TextView artistName;
        private GenresSongAdapter adapter;

        public ViewHolder(GenresSongAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            // In this layout, song_name shows the album name.
            album = itemView.findViewById(R.id.song_name);
            albumArt = itemView.findViewById(R.id.album_art);
            artistName =itemView.findViewById(R.id.song_album_artist);
        }
        public void bind(final SongInfoModel song, final GenresSongAdapter.itemClickListener listener) {
            itemView.setOnClickListener(new RowClickListener(this, listener, song));
        }

        /**
         * Row tap of GenresSongAdapter: hands the bound album, the row's current position, its art and
         * its album-name view to the listener.
         */
        static class RowClickListener implements View.OnClickListener {
            private final ViewHolder holder;
            private final GenresSongAdapter.itemClickListener listener;
            private final SongInfoModel model;

            RowClickListener(ViewHolder holder, GenresSongAdapter.itemClickListener listener, SongInfoModel model) {
                this.holder = holder;
                this.listener = listener;
                this.model = model;
            }

            @Override
            public void onClick(View view) {
                // The views passed are this row's own. The position is read at tap time, so it
                // reflects shifts since the bind.
                listener.onClick(model, holder.getAdapterPosition(), holder.albumArt, holder.album);
            }
        }
    }
}
