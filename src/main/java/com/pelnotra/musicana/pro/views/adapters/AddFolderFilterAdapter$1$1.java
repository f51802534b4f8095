package com.pelnotra.musicana.pro.views.adapters;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.samthompson.bubbleactions.Callback;

/**
 * The "Delete" bubble of a folder row: removes the path from the list and from storage, and tells
 * the Songs tab to query again.
 */
class AddFolderFilterAdapter$1$1 implements Callback {
    final AddFolderFilterAdapter$1 listener;

    AddFolderFilterAdapter$1$1(AddFolderFilterAdapter$1 listener) {
        this.listener = listener;
    }

    @Override
    public void doAction() {
        int position = listener.holder.getAdapterPosition();
        listener.adapter.folderPath.remove(position);
        listener.util.storeFolderPaths(listener.adapter.folderPath);
        listener.adapter.notifyItemRemoved(position);
        LocalBroadcastManager.getInstance(listener.adapter.context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
    }
}
