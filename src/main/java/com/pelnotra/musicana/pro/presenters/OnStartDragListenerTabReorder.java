package com.pelnotra.musicana.pro.presenters;

import android.support.v7.widget.RecyclerView;

import com.pelnotra.musicana.pro.models.TabsReorderModel;

/** Lets a tab row's drag handle start a drag in the tab order screen. */
public interface OnStartDragListenerTabReorder {

    void onStartDrag(RecyclerView.ViewHolder viewHolder, TabsReorderModel model);
}
