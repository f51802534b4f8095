package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;

/**
 * Looks up the row's views once at creation, so binding does not search the view tree again.
 */
public class Playlist_Recently_Added_Adapter$ViewHolder extends RecyclerView.ViewHolder {
   private Playlist_Recently_Added_Adapter adapter;
   TextView songName;
   TextView artistName;
   TextView duration;
   ImageView iv_artwork;

   public Playlist_Recently_Added_Adapter$ViewHolder(Playlist_Recently_Added_Adapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.songName = (TextView) view.findViewById(R.id.indivitual_song_textview);
      this.artistName = (TextView) view.findViewById(R.id.artist_name);
      this.duration = (TextView) view.findViewById(R.id.duration);
      this.iv_artwork = (ImageView) view.findViewById(R.id.art_work_image);
   }
}
