/*
 * Backs the reorderable play queue. Each SongInfoModel row shows the song name, artist, formatted
 * duration, album art and a drag arrow. Touching the arrow asks the OnStartDragListener to start a
 * drag; whatever calls the ItemTouchHelperAdapter methods then calls onItemMove during the drag,
 * onDrop when it ends and onItemDismiss on a swipe. onDrop and onItemDismiss both pass the edited
 * SongList to QueuePlaylist.trackMoved, so the queue's owner sees every change. Taps and long
 * presses go to the SongClickListener.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class QueuePlaylistAdapter extends RecyclerView.Adapter<QueuePlaylistAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * The constructor replaces this with the caller's list, which moves and removals then edit in
     * place.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Context context;
    private SongClickListener listener;
    OnStartDragListener onStartDragListener;
    private QueuePlaylist queuePlaylist;

    public QueuePlaylistAdapter(Context context, ArrayList<SongInfoModel> list, OnStartDragListener onStartDragListener, SongClickListener listener, QueuePlaylist queuePlaylist) {
        this.SongList = list;
        this.context = context;
        this.listener = listener;
        this.onStartDragListener = onStartDragListener;
        this.queuePlaylist = queuePlaylist;

    }

    /**
     * The queue screen serves as drag listener, click listener and queue owner at once.
     */
    public QueuePlaylistAdapter(Context context, ArrayList<SongInfoModel> list, QueuePlaylist queuePlaylist) {
        this(context, list, queuePlaylist, queuePlaylist, queuePlaylist);
    }

    @Override
    public int getItemCount() {
        if (SongList == null) return 0;
        else return SongList.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final SongInfoModel model = SongList.get(position);


        holder.songName.setText(model.SongName);
        holder.artistName.setText(model.ArtistName);
        holder.duration.setText(String.valueOf(model.duration));


        holder.duration.setText(Utility.convertDuration(model.getDuration()));
        // The placeholder artwork shows while Glide loads the album image.
        Glide.with(context).asBitmap().load(model.getAlbumIDArtwork()).apply(new RequestOptions().placeholder(R.drawable.placeholder_artwork)).into(holder.iv_artwork);

        Picasso.get().load(R.mipmap.ic_drag_arrow).into(holder.expandArrow);
        // Swiping is turned off and the expandable part of the shared song_item layout is hidden
        // on every bind, so queue rows show only the basic row.
        holder.swipeLayout.setSwipeEnabled(false);
        holder.expandableLayout.setVisibility(View.GONE);



        holder.bind(model, listener);


        // Touching the arrow starts dragging the row
        holder.expandArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch (ACTION_DOWN) starts a drag and is consumed; every other
                // event returns false and passes on.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(holder, model);
                    return true;
                }
                return false;
            }
        });





    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params declared on the root of song_item are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.song_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onDrop() {
        // A drop passes -1 as the position, while a swipe passes the index of the removed row, so
        // trackMoved can tell the two apart.
        queuePlaylist.trackMoved(SongList, -1);
    }

    @Override
    public void onItemDismiss(int position) {

        // The list is changed first, then RecyclerView is told, then the owner gets the shortened
        // list along with the index the row had before removal.
        SongList.remove(position);
        notifyItemRemoved(position);
        updateSongListAfterSwipe(SongList, position);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves whose indexes are outside the list are ignored, but true is returned anyway.
        // Otherwise adjacent swaps shift the row: moving 1 to 3 swaps (1,2) and then (2,3), so the
        // row ends at 3 and the rows at 2 and 3 each move up one place.
        if (fromPosition < SongList.size() && toPosition < SongList.size()) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(SongList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(SongList, i, i - 1);
                }
            }
            // One notifyItemMoved covers the whole shift, since in the view only the dragged row
            // changed place.
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    public void updateSongListAfterSwipe(ArrayList<SongInfoModel> songs, int position) {

        queuePlaylist.trackMoved(songs, position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView songName;
        TextView artistName;
        TextView duration;
        ImageView iv_artwork;
        SwipeLayout swipeLayout;
        RelativeLayout expandableLayout;
        ImageView expandArrow;
        LinearLayout topLayout;


        public ViewHolder(View itemView) {
            super(itemView);

            songName = itemView.findViewById(R.id.songName);
            artistName = itemView.findViewById(R.id.artistName);

            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.trackImg);


            swipeLayout = itemView.findViewById(R.id.swipe);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            expandArrow = itemView.findViewById(R.id.arrowImg);
            topLayout = itemView.findViewById(R.id.song_tvll);

        }


        /**
         * getAdapterPosition is read when the click happens, so the listener gets the row's
         * current position even after drags have moved it.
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

        @Override
        public void onItemSelected() {
            // A black background marks the row while it is being dragged.
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            // Transparent clears the black set in onItemSelected.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
