/*
 * Read-only RecyclerView list of songs. Each song_item row shows title, artist, formatted duration
 * and album artwork, with no click, swipe or drag handling. The song list is used by reference,
 * and a null list shows no rows.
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
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.Utility;

import java.util.ArrayList;

public class PlayList_Most_Played_adapter extends RecyclerView.Adapter<PlayList_Most_Played_adapter.Viewholder> {
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Context context;

    public PlayList_Most_Played_adapter(ArrayList<SongInfoModel> SongList, Context context) {
        this.SongList = SongList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (SongList == null) {
            return 0;
        }
        return SongList.size();
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        final SongInfoModel data = SongList.get(position);
        holder.songName.setText(data.SongName);
        holder.artistName.setText(data.ArtistName);
        // The raw duration written first is replaced straight away by the Utility.convertDuration
        // text on the next line, which is what the row shows.
        holder.duration.setText(String.valueOf(data.duration));
        holder.duration.setText(Utility.convertDuration(data.getDuration()));
        // Glide ties the load to the adapter's context. It cancels any earlier load into the same
        // ImageView, so a recycled row does not end up with the previous song's artwork.
        Glide.with(context).load(data.getAlbumIDArtwork()).into(holder.iv_artwork);

    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context; attachToRoot false leaves adding the view to
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);

        return new Viewholder(this, view);
    }

    /**
     * Looks up the four row views once per holder, so binding does no findViewById calls.
     */
    public static class Viewholder extends RecyclerView.ViewHolder {
       private PlayList_Most_Played_adapter adapter;
       TextView songName;
       TextView artistName;
       TextView duration;
       ImageView iv_artwork;

       public Viewholder(PlayList_Most_Played_adapter adapter, View view) {
          super(view);
          this.adapter = adapter;
          this.songName = (TextView) view.findViewById(R.id.indivitual_song_textview);
          this.artistName = (TextView) view.findViewById(R.id.artist_name);
          this.duration = (TextView) view.findViewById(R.id.duration);
          this.iv_artwork = (ImageView) view.findViewById(R.id.art_work_image);
       }
    }
}
