package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;

public class ListPlayListAdapter$ViewHolder extends RecyclerView.ViewHolder {
   private ListPlayListAdapter adapter;
   TextView playlistType;

   public ListPlayListAdapter$ViewHolder(ListPlayListAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.playlistType = (TextView) view.findViewById(R.id.songName);
   }

   /**
    * Each bind replaces the row's click listener. The item is fixed at bind time, but the position
    * is read when clicked, so it follows moves made since then.
    */
   public void bind(final PlaylistsModel item, final ListPlayListAdapter.ItemClickListener listener) {
      this.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            listener.onClickListener(item, getAdapterPosition());
         }
      });
   }
}
