package com.pelnotra.musicana.pro.views.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.pro.presenters.SongClickListener;

/**
 * Row of PlaylistUserAdapter. It looks up all views once and reacts to drag selection through
 * ItemTouchHelperViewHolder.
 */
public class PlaylistUserAdapter$ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
   TextView songName;
   TextView artistName;
   TextView duration;
   RelativeLayout expandableLayout;
   CardView card_view;
   ImageView iv_artwork;
   ImageView expandArrow;
   LinearLayout PlaySongLayout;
   LinearLayout AddPlayListLayout;
   LinearLayout EditTag;
   LinearLayout RingtoneLayout;
   LinearLayout ShareLayout;
   LinearLayout DeleteLayout;
   LinearLayout topLayout;
   SwipeLayout swipeLayout;
   ImageView deleteSongPlaylist;
   final PlaylistUserAdapter adapter;

   public PlaylistUserAdapter$ViewHolder(PlaylistUserAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.songName = (TextView) view.findViewById(R.id.indivitual_song_textview);
      this.artistName = (TextView) view.findViewById(R.id.artist_name);
      this.duration = (TextView) view.findViewById(R.id.duration);
      this.iv_artwork = (ImageView) view.findViewById(R.id.art_work_image);
      this.expandableLayout = (RelativeLayout) view.findViewById(R.id.expandableLayout);
      this.card_view = (CardView) view.findViewById(R.id.card_view);
      this.expandArrow = (ImageView) view.findViewById(R.id.expandSlide);
      this.PlaySongLayout = (LinearLayout) view.findViewById(R.id.PlaySongLayout);
      this.AddPlayListLayout = (LinearLayout) view.findViewById(R.id.AddPlayListLayout);
      this.EditTag = (LinearLayout) view.findViewById(R.id.EditTag);
      this.RingtoneLayout = (LinearLayout) view.findViewById(R.id.Ringtone);
      this.ShareLayout = (LinearLayout) view.findViewById(R.id.Share);
      this.DeleteLayout = (LinearLayout) view.findViewById(R.id.Delete);
      this.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
      this.deleteSongPlaylist = (ImageView) view.findViewById(R.id.delete_song_playlist);
      this.topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
   }

   /**
    * Each bind replaces both listeners on topLayout.
    */
   public void bind(final SongInfoModel video, final SongClickListener listener) {
      this.topLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            listener.onClick(video, getAdapterPosition(), topLayout);
         }
      });
      this.topLayout.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            // A long press starts a drag through the adapter's drag listener. Returning false
            // leaves the long click unconsumed.
            adapter.mDragStartListener.onStartDrag(PlaylistUserAdapter$ViewHolder.this, video);
            return false;
         }
      });
   }

   @Override
   public void onItemClear() {
      // 0 is a fully transparent colour, which clears the highlight set in onItemSelected.
      this.itemView.setBackgroundColor(0);
   }

   @Override
   public void onItemSelected() {
      // Highlight shown while ItemTouchHelper has this row selected.
      this.itemView.setBackgroundColor(-3355444);
   }


}
