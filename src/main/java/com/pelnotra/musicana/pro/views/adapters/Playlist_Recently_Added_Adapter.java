package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.Utility;

import java.util.ArrayList;

/**
 * Read-only list of songs showing name, artist, duration and artwork. Rows have no click handling.
 */
public class Playlist_Recently_Added_Adapter extends RecyclerView.Adapter<Playlist_Recently_Added_Adapter$ViewHolder> {
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Context context;


    public Playlist_Recently_Added_Adapter(ArrayList<SongInfoModel> SongList, Context context) {
        this.SongList = SongList;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // A null list shows as empty.
        if (SongList == null) {
            return 0;
        }
        return SongList.size();
    }


    @Override
    public void onBindViewHolder(final Playlist_Recently_Added_Adapter$ViewHolder holder, final int position) {
        final SongInfoModel data = SongList.get(position);
        holder.songName.setText(data.SongName);
        holder.artistName.setText(data.ArtistName);
        holder.duration.setText(String.valueOf(data.duration));
        String timeDuration;
        // The duration text ends up as the value formatted by Utility.convertDuration.
        timeDuration = Utility.convertDuration(data.getDuration());
        holder.duration.setText(timeDuration);
        // Glide cancels any earlier load into this ImageView, so a recycled row does not show the
        // previous song's artwork.
        Glide.with(context).load(data.getAlbumIDArtwork()).into(holder.iv_artwork);
    }

    @Override
    public Playlist_Recently_Added_Adapter$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493005, parent, false);
        return new Playlist_Recently_Added_Adapter$ViewHolder(this, view);
    }

}
