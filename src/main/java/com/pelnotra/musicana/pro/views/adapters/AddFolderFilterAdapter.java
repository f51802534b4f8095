/*
 * Shows a list of folder paths, one text row each, and lets the user remove a path by
 * long-pressing its row and choosing the bubble's Delete action. The adapter keeps the caller's
 * list instance in folderPath. Each bind creates a long-click listener that holds the adapter, the
 * holder and a StorageUtil. The delete callback reaches back through that listener to edit the
 * list, save it and notify the view.
 */
package com.pelnotra.musicana.pro.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import java.util.ArrayList;

public class AddFolderFilterAdapter extends RecyclerView.Adapter<AddFolderFilterAdapter.ViewHolder> {

    /**
     * The rows shown. The constructor replaces this initial list with the caller's own instance,
     * so a removal here also changes the caller's list.
     */
    ArrayList<String> folderPath = new ArrayList<>();
    Context context;


    public AddFolderFilterAdapter(Context context, ArrayList<String> folderPath) {

        this.context = context;

        this.folderPath = folderPath;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return (null == folderPath) ? 0 : folderPath.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // A new StorageUtil is made on each bind, and it is used only if this row is later
        // deleted.
        final StorageUtil util = new StorageUtil(context);

        holder.FolderPath.setText(folderPath.get(position));

        // Setting a new listener replaces the one left from an earlier bind, so a recycled row
        // deletes its current path.
        holder.itemView.setOnLongClickListener(new RowLongClickListener(this, holder, util));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_filter_item
                , null, false);

        return new ViewHolder(this, view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AddFolderFilterAdapter adapter;

        TextView FolderPath;

        public ViewHolder(AddFolderFilterAdapter adapter, View view) {
            super(view);
            this.adapter=adapter;
            FolderPath = view.findViewById(R.id.textAlbumArt);
        }
    }

    static class RowLongClickListener implements View.OnLongClickListener {
        final  AddFolderFilterAdapter adapter;
        final  ViewHolder holder;
        final  StorageUtil util;

        RowLongClickListener(AddFolderFilterAdapter adapter, ViewHolder holder, StorageUtil util) {
            this.adapter = adapter;
            this.holder=holder;
            this.util=util;
        }

        @Override
        public boolean onLongClick(View view) {
            BubbleActions.on(holder.itemView)
                    .addAction("Delete", R.drawable.ic_delete_bubble, new DeleteFolderAction(this))
                    .show();
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            return true;
        }

        /**
         * The "Delete" bubble of a folder row: removes the path from the list and from storage, and tells
         * the Songs tab to query again.
         */
        static class DeleteFolderAction implements Callback {
            final RowLongClickListener listener;

            DeleteFolderAction(RowLongClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void doAction() {
                // The position is read at tap time rather than taken from bind time, because
                // earlier deletions shift the rows. For example, after row 1 is deleted, the row
                // bound at position 3 now sits at index 2.
                int position = listener.holder.getAdapterPosition();
                listener.adapter.folderPath.remove(position);
                // The whole remaining list is saved, so storage matches what is shown.
                listener.util.storeFolderPaths(listener.adapter.folderPath);
                // This comes after the removal, so getItemCount already returns the smaller size
                // when the RecyclerView animates the single row out.
                listener.adapter.notifyItemRemoved(position);
                LocalBroadcastManager.getInstance(listener.adapter.context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
            }
        }
    }
}
