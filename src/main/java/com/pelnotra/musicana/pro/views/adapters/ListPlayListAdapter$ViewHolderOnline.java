package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;

public class ListPlayListAdapter$ViewHolderOnline extends RecyclerView.ViewHolder {
   private ListPlayListAdapter adapter;
   TextView playlistType;

   public ListPlayListAdapter$ViewHolderOnline(ListPlayListAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.playlistType = (TextView) view.findViewById(R.id.songName);
   }

   /**
    * As in the local holder, each bind replaces the click listener. The item comes from this bind
    * and the position from getAdapterPosition() at click time.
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
