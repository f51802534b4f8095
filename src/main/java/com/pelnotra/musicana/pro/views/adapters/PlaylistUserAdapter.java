/*
 * Drives an editable playlist screen. Each song_item row shows a song and can expand a panel of
 * actions, be swiped to reveal a delete button, or be long-pressed to start a drag. Row taps and
 * panel actions go to a SongClickListener, the swipe delete goes to swipeToDelete, and the drag
 * start goes to OnStartDragListener. Expanded panels are kept in expandState keyed by position,
 * and onItemMove and onItemDismiss keep those keys aligned with SongList. updatePlaying stores the
 * reported song and rebinds every row, so the highlight follows it.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.CardViewAnimation;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistUserAdapter extends RecyclerView.Adapter<PlaylistUserAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Removal of a song from the playlist through the row's swipe-out delete button.
     */
    public interface swipeToDelete {
        /**
         * Gets the bound song, the row's SwipeLayout and the holder's adapter position read at tap
         * time.
         */
        void deleteSong(SongInfoModel song, SwipeLayout swipeLayout, int position);

        void swipeTodelete(LinearLayout row, int position, SwipeLayout swipeLayout);
    }

    private Context context;
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    /**
     * Each holder's long press calls this to begin dragging that row.
     */
    final OnStartDragListener mDragStartListener;
    /**
     * Receives the row tap and every action button in the expanded panel.
     */
    SongClickListener listener;
    PlaylistUserAdapter.swipeToDelete deleteListener;


    /**
     * Expanded flags keyed by adapter position; missing keys read as false. onItemMove and
     * onItemDismiss shift them with the songs.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    /**
     * Title of the song the player reports and whether it is playing; its row is highlighted.
     */
    private String playingSongName;
    private boolean isPlaying;

    /**
     * notifyDataSetChanged rebinds all visible rows, because both the old and the new playing rows
     * need their background redrawn. Passing playing false clears every highlight and keeps
     * playingSongName.
     */
    public void updatePlaying(String songName, boolean playing) {
        playingSongName = songName;
        isPlaying = playing;
        notifyDataSetChanged();
    }

    public PlaylistUserAdapter(Context context, ArrayList<SongInfoModel> SongList, OnStartDragListener mDragStartListener, SongClickListener listener, PlaylistUserAdapter.swipeToDelete deleteListener) {
        this.context = context;
        // onItemMove and onItemDismiss edit this list in place, so the caller's list changes with
        // them.
        this.SongList = SongList;
        this.listener = listener;
        this.mDragStartListener = mDragStartListener;
        this.deleteListener = deleteListener;


    }


    /**
     * Toggles on the panel's current visibility, not on expandState. It records the new state at
     * position i, so onBindViewHolder restores it when the row is recycled. Expanding sets
     * elevation 10 and 50 pixels of top padding; collapsing sets elevation back to 0.
     */
    final void onClickButton(final RelativeLayout expandableLayout, int i, CardView card_view) {
        if (expandableLayout.getVisibility() == View.VISIBLE) {
            card_view.setCardElevation(0);
            expandState.put(i, false);
            CardViewAnimation mAnimationHelper = new CardViewAnimation(context);
            mAnimationHelper.collapse(expandableLayout);

        } else {
            card_view.setCardElevation(10);
            expandState.put(i, true);
            CardViewAnimation mAnimationHelper = new CardViewAnimation(context);
            mAnimationHelper.expand(expandableLayout);
            expandableLayout.setPadding(0, 50, 0, 0);

        }
    }

    @Override
    public int getItemCount() {
        return SongList.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final SongInfoModel data = SongList.get(position);
        // SparseBooleanArray.get returns false for a position that was never toggled, so new rows
        // start collapsed. Setting the visibility here also resets a recycled holder that was
        // expanded for another song.
        boolean isSelected = expandState.get(position);
        holder.expandableLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);


        holder.songName.setText(data.SongName);
        holder.artistName.setText(data.ArtistName);
        holder.duration.setText(String.valueOf(data.duration));
        holder.duration.setText(Utility.convertDuration(data.getDuration()));
        // The placeholder shows until the artwork arrives. Picasso cancels any earlier load into
        // the same view when the holder is reused.
        Picasso.get().load(data.getAlbumIDArtwork())
                .placeholder(R.drawable.placeholder_artwork)
                .into(holder.iv_artwork);
        Picasso.get().load(R.mipmap.ic_drag_arrow).into(holder.expandArrow);
        holder.bind(data, listener);
        // Matching is by title, so every row with the playing title is highlighted. Every other
        // row is set to transparent, which also clears a highlight left on a recycled holder.
        holder.topLayout.setBackgroundColor(isPlaying && data.getSongName().equals(playingSongName) ? context.getResources().getColor(R.color.selectedViewColor) : Color.TRANSPARENT);
        holder.expandArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The panel toggles as soon as the arrow is pressed. Returning true claims the
                // gesture, so the arrow keeps receiving its later events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getAdapterPosition gives the row's place now, so the flag lands on the
                        // right key even after a drag moved the row without rebinding it.
                        onClickButton(holder.expandableLayout, holder.getAdapterPosition(), holder.card_view);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }


                return true;


            }
        });

        // swipe_bottom is registered as the left-edge drag view and pulled out next to the row.
        // The two enable calls leave a single swipe direction active.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewById(R.id.swipe_bottom));
        holder.swipeLayout.setRightSwipeEnabled(true);
        holder.swipeLayout.setLeftSwipeEnabled(false);

        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.deleteSongPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener removes the row from SongList, the list this adapter shows.
                deleteListener.deleteSong(data, holder.swipeLayout, holder.getAdapterPosition());

            }
        });

        //call on card view for playSong
        holder.PlaySongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's current position, since a drag moves rows without binding them again.
                listener.playNow(data, holder.getAdapterPosition());
            }
        });
        //Call for Add to PlayList
        holder.AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add, edit-tags, ringtone and share actions pass only the song; play and
                // delete also pass the live position.
                listener.addToPlaylist(data);
            }
        });
        //call on card view for Edit Tag
        holder.EditTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.editTags(data);
            }
        });
        //Call for Set Ringtone
        holder.RingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.setRingtone(data);
            }
        });
        //call on card view for share
        holder.ShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.shareSong(data);
            }
        });
        //Call for Delete
        holder.DeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This delete goes to SongClickListener, unlike the swipe button, which goes to
                // swipeToDelete.
                listener.deleteSong(data, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);

        return new ViewHolder(this, view);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing first and then notifying one row lets RecyclerView animate just that row.
        // The flags below the removed row move up one place with their songs.
        SongList.remove(position);
        // The loop runs through the old last index. For example, with 4 songs, dismissing 1 leaves
        // a size of 3, and i = 1..3 copies flags 2, 3 and 4 down one place. Flag 4 was never set
        // and reads false, so the slot freed at the end is cleared.
        for (int i = position; i <= SongList.size(); i++) {
            expandState.put(i, expandState.get(i + 1));
        }
        notifyItemRemoved(position);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // trackMoved below sits outside the bounds check, so it receives the positions and the
        // list even when no move took place.
        ContentResolver resolver = context.getContentResolver();
        // Both positions must lie inside the list; a move out of range leaves SongList and the
        // flags unchanged.
        if (fromPosition < SongList.size() && toPosition < SongList.size()) {
            if (fromPosition < toPosition) {
                // Adjacent swaps slide the dragged song one step at a time. Moving 1 to 3 swaps
                // (1,2) and then (2,3), so the songs that were at 2 and 3 shift up to 1 and 2. The
                // expand flags get the same swaps.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(SongList, i, i + 1);
                    swapExpandState(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(SongList, i, i - 1);
                    swapExpandState(i, i - 1);
                }
            }
            // A single move notification matches the net effect of all the swaps.
            notifyItemMoved(fromPosition, toPosition);
        }

        // Receives the list already reordered, together with the resolver from this adapter's
        // context.
        PlayListUser.trackMoved(fromPosition, toPosition, resolver, SongList);

        // Always true, reporting the move as accepted.
        return true;
    }

    /** Panel flags go with their songs when two rows swap. */
    private void swapExpandState(int a, int b) {
        // Unset keys read as false, so swapping two untouched rows stores two explicit false
        // entries.
        boolean open = expandState.get(a);
        expandState.put(a, expandState.get(b));
        expandState.put(b, open);
    }

    @Override
    public void onDrop() {

    }

    /**
     * Also implements ItemTouchHelperViewHolder, so it receives onItemSelected and onItemClear
     * callbacks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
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
       /**
        * bind reaches mDragStartListener through this field when a long press starts a drag.
        */
       final PlaylistUserAdapter adapter;

       public ViewHolder(PlaylistUserAdapter adapter, View view) {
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

       public void bind(final SongInfoModel song, final SongClickListener listener) {
          // topLayout is passed along as the view that was tapped.
          this.topLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                listener.onClick(song, getAdapterPosition(), topLayout);
             }
          });
          this.topLayout.setOnLongClickListener(new View.OnLongClickListener() {
             @Override
             public boolean onLongClick(View view) {
                // The drag start receives this holder and its song. Returning false leaves the
                // long click unconsumed.
                adapter.mDragStartListener.onStartDrag(ViewHolder.this, song);
                return false;
             }
          });
       }

       @Override
       public void onItemClear() {
          // Transparent clears the highlight set in onItemSelected.
          this.itemView.setBackgroundColor(Color.TRANSPARENT);
       }

       @Override
       public void onItemSelected() {
          this.itemView.setBackgroundColor(Color.LTGRAY);
       }


    }
}
