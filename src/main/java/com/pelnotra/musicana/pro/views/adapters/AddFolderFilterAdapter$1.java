package com.pelnotra.musicana.pro.views.adapters;

import android.view.View;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import me.samthompson.bubbleactions.BubbleActions;

/**
 * Long-press handler for one folder row. It keeps the row's holder and storage helper for the
 * delete action.
 */
class AddFolderFilterAdapter$1 implements View.OnLongClickListener {
    final  AddFolderFilterAdapter adapter;
    final  AddFolderFilterAdapter$ViewHolder holder;
    final  StorageUtil util;

    AddFolderFilterAdapter$1(AddFolderFilterAdapter adapter, AddFolderFilterAdapter$ViewHolder holder, StorageUtil util) {
        this.adapter = adapter;
        this.holder=holder;
        this.util=util;
    }

    @Override
    public boolean onLongClick(View view) {
        BubbleActions.on(holder.itemView)
                .addAction("Delete", R.drawable.ic_delete_bubble, new AddFolderFilterAdapter$1$1(this))
                .show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
