/*
 * Lists songs with name, artist, formatted duration and artwork. Each row can expand into buttons
 * to play, add to a playlist, edit tags, set as ringtone, share or delete, and each button calls
 * the SongClickListener. SongList holds the rows shown and allSongs the list that search filters;
 * the Filter from getFilter replaces SongList and sets isSearch. Which rows are open is kept in
 * expandState by position, so onBindViewHolder restores a row's state when its view is reused.
 * onCreateViewHolder only creates SongHolder objects, and onBindViewHolder relies on this when it
 * casts.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.CardViewAnimation;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.Utility;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> implements Filterable {
   public ArrayList<SongInfoModel> SongList = new ArrayList<>();
   SongClickListener listener;

   private Context context;

   /**
    * Maps a row position to whether it is open. Missing keys read as false, so every row starts
    * closed.
    */
   private SparseBooleanArray expandState = new SparseBooleanArray();

   /**
    * Built once in the constructor and reused for every artwork load.
    */
   private RequestOptions requestOptions;
   ArrayList<SongInfoModel> allSongs;
   /**
    * Public flag that becomes true when the first filter result is published; nothing in this
    * class sets it back to false.
    */
   public boolean isSearch = false;

   public SongAdapter(Context context, ArrayList<SongInfoModel> list, SongClickListener listener) {

      this.context = context;
      this.SongList = list;
      this.listener = listener;
      // The full list the search filters; SongList is what the rows show.
      this.allSongs = list;
      requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_song_artwork);
   }

   @Override
   public int getItemCount() {
      if (SongList == null) return 0;
      else return SongList.size();
   }

   @Override
   public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

      // The cast holds because onCreateViewHolder only creates SongHolder objects.
      final SongHolder songHolder = (SongHolder) holder;
      final SongInfoModel model = SongList.get(position);
      boolean expanded = expandState.get(position);

      // Any exception while filling the text is caught and ignored, so the row keeps whatever text
      // its view held before.
      try {
         songHolder.songName.setText(model.getSongName());
         songHolder.artistName.setText(model.getArtistName());
         songHolder.duration.setText(String.valueOf(model.getDuration()));

         songHolder.duration.setText(Utility.convertDuration(model.getDuration()));

      } catch (Exception w) {

      }

      if (model != null) {

         // Glide is called only when the model has artwork.
         if (model.getAlbumIDArtwork() != null) {

            Glide.with(context).load(model.getAlbumIDArtwork()).apply(requestOptions).into(songHolder.iv_artwork);
         }

      }

      songHolder.bind(model, listener);

      // Opens or closes the row from the stored state, since a recycled view may still show
      // another row's state.
      songHolder.expandableLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);

      if (model.isSelected()) {

         // Selected rows get a highlight color. Others get transparent, so a reused
         // row drops an earlier highlight.
         songHolder.topLayout.setBackgroundColor(context.getResources().getColor(R.color.selectedViewColor));
      } else {

         songHolder.topLayout.setBackgroundColor(Color.TRANSPARENT);


      }
      songHolder.swipeLayout.setSwipeEnabled(false);

      songHolder.expandArrow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The expand toggle, play and delete all use the position captured at bind time.
            onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
         }
      });

      songHolder.PlaySongLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.playNow(model, position);
         }
      });
      songHolder.AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.addToPlaylist(model);

         }
      });
      songHolder.EditTag.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.editTags(model);
         }
      });
      songHolder.RingtoneLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.setRingtone(model);
         }
      });
      songHolder.ShareLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.shareSong(model);
         }
      });
      songHolder.DeleteLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.deleteSong(model, position);
         }
      });


   }


   @NonNull
   @Override
   public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);
      return new SongHolder(view);
   }


   /**
    * Toggles the row and records the new state under its position. Open row: collapse, rotate the
    * arrow from 180 to 0 degrees, elevation 0, state false. Closed row: expand, rotate from 0 to
    * 180, elevation 10, top padding 50 pixels, state true.
    */
   final void onClickButton(RelativeLayout expandableLayout, int position, CardView card_view, ImageView arrowImage) {

      // Collapse when expanded, otherwise expand
      if (expandableLayout.getVisibility() == View.VISIBLE) {

         CardViewAnimation cardViewAnimation = new CardViewAnimation(context);
         cardViewAnimation.collapse(expandableLayout);

         cardViewAnimation.createRotateAnimator(arrowImage, 180f, 0f).start();

         card_view.setCardElevation(0);
         expandState.put(position, false);


      } else {

         CardViewAnimation cardViewAnimation = new CardViewAnimation(context);
         cardViewAnimation.expand(expandableLayout);
         cardViewAnimation.createRotateAnimator(arrowImage, 0f, 180f).start();
         card_view.setCardElevation(10);

         expandState.put(position, true);
         expandableLayout.setPadding(0, 50, 0, 0);

      }


   }

   @Override
   public Filter getFilter() {
      // Each call builds a new Filter over allSongs, so results always start from the full list
      // and not from the last filtered one.
      return new Filter() {
         @Override
         protected FilterResults performFiltering(CharSequence charSequence) {
            // A song matches when its name contains the query, ignoring case. For example, "lo"
            // matches "Hello". An empty query yields the full list.
            String query = charSequence.toString();
            ArrayList<SongInfoModel> result;
            if (query.isEmpty()) {
               // The full list itself is returned, not a copy, so SongList and allSongs become the
               // same list again.
               result = allSongs;
            } else {
               ArrayList<SongInfoModel> filtered = new ArrayList<>();
               for (SongInfoModel row : allSongs) {
                  if (row.getSongName().toLowerCase().contains(query.toLowerCase())) {
                     filtered.add(row);
                  }
               }
               result = filtered;
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;

            return filterResults;


         }

         @Override
         protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the shown rows with the result and redraws the whole list. allSongs is
            // unchanged, so the next query searches every song.
            SongList = (ArrayList<SongInfoModel>) filterResults.values;
            notifyDataSetChanged();
            isSearch = true;

         }
      };
   }


   /**
    * A holder with no views of its own; SongHolder adds the row's views, and the adapter is typed
    * on this base class.
    */
   public class ViewHolder extends RecyclerView.ViewHolder {

      public ViewHolder(View itemView) {
         super(itemView);
      }
   }


   public class SongHolder extends SongAdapter.ViewHolder {
      TextView songName;
      TextView artistName;
      TextView duration;
      ImageView iv_artwork;
      RelativeLayout expandableLayout;
      CardView card_view;
      ImageView expandArrow;
      LinearLayout PlaySongLayout, AddPlayListLayout, EditTag, RingtoneLayout, ShareLayout, DeleteLayout;
      SwipeLayout swipeLayout;
      LinearLayout topLayout;

      public SongHolder(View itemView) {

         super(itemView);

         songName = itemView.findViewById(R.id.songName);
         artistName = itemView.findViewById(R.id.artistName);

         duration = itemView.findViewById(R.id.duration);
         iv_artwork = itemView.findViewById(R.id.trackImg);
         expandableLayout = itemView.findViewById(R.id.expandable_layout);
         card_view = itemView.findViewById(R.id.card_view);
         expandArrow = itemView.findViewById(R.id.arrowImg);
         PlaySongLayout = itemView.findViewById(R.id.PlaySongLayout);

         AddPlayListLayout = itemView.findViewById(R.id.AddPlayListLayout);
         EditTag = itemView.findViewById(R.id.EditTag);
         RingtoneLayout = itemView.findViewById(R.id.RingtoneLayout);
         ShareLayout = itemView.findViewById(R.id.ShareLayout);
         DeleteLayout = itemView.findViewById(R.id.DeleteLayout);
         swipeLayout = itemView.findViewById(R.id.swipe);
         topLayout = itemView.findViewById(R.id.song_tvll);

      }

      /**
       * Each listener reads getAdapterPosition when the click happens, unlike the button
       * listeners, which use the position from bind time.
       */
      public void bind(final SongInfoModel model, final SongClickListener listener) {
         itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               listener.onClick(model, getAdapterPosition(), topLayout);
            }
         });

         itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public boolean onLongClick(View v) {
               listener.OnLongClick(model, getAdapterPosition(), topLayout);
               return true;
            }
         });
      }

   }

}
