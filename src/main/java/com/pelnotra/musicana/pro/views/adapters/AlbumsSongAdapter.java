/*
 * Lists the songs of one album and shows only each song's name, with no click handling. The
 * caller's list is kept as is and read on every count and bind.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsSongModel;

import java.util.ArrayList;

public class AlbumsSongAdapter extends RecyclerView.Adapter<AlbumsSongAdapter.AlbumsSongHolder> {

    private ArrayList<AlbumsSongModel> songs = new ArrayList<>();
    private Context mContext;

    public AlbumsSongAdapter(Context context, ArrayList<AlbumsSongModel> albumSongs) {
        mContext = context;
        songs = albumSongs;
    }

    @Override
    public AlbumsSongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the layout's parameters and
        // leaves adding the row to the RecyclerView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.album_song_item, parent, false);
        return new AlbumsSongHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(AlbumsSongHolder holder, int position) {
        AlbumsSongModel song = songs.get(position);
        // Only the name view is filled, so nothing else in a recycled row is reset here.
        holder.songName.setText(song.getSongName());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because size() is called on it directly.
        return songs.size();
    }

    public static class AlbumsSongHolder extends RecyclerView.ViewHolder {
        TextView songName;
        private AlbumsSongAdapter adapter;

        public AlbumsSongHolder(AlbumsSongAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            songName = itemView.findViewById(R.id.small_name_title);
        }
    }
}
