package com.pelnotra.musicana.pro.views.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnotra.musicana.pro.EditItemTouchHelperCallback;
import com.pelnotra.musicana.pro.presenters.ItemTouchHelperAdapter;

/**
 * Queue rows: dragged up and down from their handle (the adapter starts the drag) like a playlist's
 * rows, and also swiped sideways to remove them from the queue. The end of a drag is reported as a drop.
 */
class MyItemTouchHelper extends EditItemTouchHelperCallback {

    MyItemTouchHelper(ItemTouchHelperAdapter adapter) {
        super(adapter, null);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }
}
