/*
 * Backs a RecyclerView list of playlists where each row shows a playlist name and reports taps
 * through ItemClickListener. The single viewType given to the constructor is returned for every
 * position, so the whole list uses one layout: 1 inflates list_playlist_item and any other value
 * inflates list_playlist_item_online. onCreateViewHolder builds a ViewHolder for both layouts.
 * onBindViewHolder then fills the songName text view and attaches the row's click handler with the
 * playlist at that position.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;

import java.util.ArrayList;

public class ListPlayListAdapter extends RecyclerView.Adapter {

    /**
     * Chooser row taps: the row's playlist and its position.
     */
    public interface ItemClickListener {
        /**
         * Runs from a row click on the UI thread. It gets the playlist captured at bind time and
         * the holder's adapter position read at the moment of the tap.
         */
        void onClickListener(PlaylistsModel playlist, int position);
    }

    /**
     * The constructor's list is kept by reference, so changes the caller makes to it show up after
     * the next notify call.
     */
    private ArrayList<PlaylistsModel> playlists = new ArrayList<>();
    private Context context;
    private ListPlayListAdapter.ItemClickListener listener;
    /**
     * This one value is the view type of every row: 1 selects the plain layout and anything else
     * selects the online one.
     */
    private int viewType;

    public ListPlayListAdapter(ArrayList<PlaylistsModel> playlists, Context context, ListPlayListAdapter.ItemClickListener listener, int viewType) {
        this.playlists = playlists;
        this.context = context;
        this.listener = listener;
        this.viewType = viewType;

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (playlists == null) {
            return 0;
        }
        return playlists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored here. For example, an adapter built with viewType 2 reports 2 for
        // rows 0, 1 and 2, so onCreateViewHolder takes its else branch for each of them.
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder kinds show getPlaylistName() and send clicks to the same listener.
        if (holder instanceof ViewHolder) {
            PlaylistsModel playlist = playlists.get(position);
            ((ViewHolder) holder).playlistType.setText(playlist.getPlaylistName());
            ((ViewHolder) holder).bind(playlist, listener);
        } else {
            PlaylistsModel playlist = playlists.get(position);
            ((ViewHolderOnline) holder).playlistType.setText(playlist.getPlaylistName());
            ((ViewHolderOnline) holder).bind(playlist, listener);


        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_playlist_item, null);
            return new ViewHolder(this, view);
        } else {
            // the online layout is bound with the local view holder as well
            View view = LayoutInflater.from(context).inflate(R.layout.list_playlist_item_online, null);
            return new ViewHolder(this, view);
        }
    }

    /**
     * Caches the row's name view, which has the id songName in both layouts, and wires the row
     * click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
       private ListPlayListAdapter adapter;
       TextView playlistType;

       public ViewHolder(ListPlayListAdapter adapter, View view) {
          super(view);
          this.adapter = adapter;
          this.playlistType = (TextView) view.findViewById(R.id.songName);
       }

       /**
        * Each bind replaces the row's click listener, so a recycled row reports the playlist it
        * now shows. The position is read when the tap happens, not when the row is bound.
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

    /**
     * It has the same fields and click wiring as ViewHolder. onBindViewHolder casts to it for any
     * holder that is not a ViewHolder.
     */
    public static class ViewHolderOnline extends RecyclerView.ViewHolder {
       private ListPlayListAdapter adapter;
       TextView playlistType;

       public ViewHolderOnline(ListPlayListAdapter adapter, View view) {
          super(view);
          this.adapter = adapter;
          this.playlistType = (TextView) view.findViewById(R.id.songName);
       }

       public void bind(final PlaylistsModel item, final ListPlayListAdapter.ItemClickListener listener) {
          this.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                listener.onClickListener(item, getAdapterPosition());
             }
          });
       }
    }
}
