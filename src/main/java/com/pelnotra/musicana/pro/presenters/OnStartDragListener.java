package com.pelnotra.musicana.pro.presenters;

import android.support.v7.widget.RecyclerView;

import com.pelnotra.musicana.pro.models.SongInfoModel;

/** Lets a row's drag handle start a drag in the screen's ItemTouchHelper. */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel model);

    /** The adapters start a drag with the row's holder only. */
    default void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        onStartDrag(viewHolder, null);
    }
}
