package com.pelnotra.musicana.pro.presenters;

/** An adapter whose rows an ItemTouchHelper callback moves and swipes away. */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    /** Called once a drag has ended. */
    void onDrop();
}
