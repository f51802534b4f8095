package com.pelnotra.musicana.pro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnotra.musicana.pro.views.adapters.TabsReorderAdapter;

/**
 * Drag-to-reorder for the rows of the tab order screen. Drags start from a row's handle (the screen
 * calls startDrag), and rows are never swiped away.
 */
public class EditItemTouchHelperCallbackTabReorder extends ItemTouchHelper.Callback {

    private final TabsReorderAdapter mAdapter;
    private final Context context;

    public EditItemTouchHelperCallbackTabReorder(TabsReorderAdapter adapter, Context context) {
        mAdapter = adapter;
        this.context = context;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mAdapter.onDrop();
    }
}
