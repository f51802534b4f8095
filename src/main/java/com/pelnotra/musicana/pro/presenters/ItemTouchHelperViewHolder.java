package com.pelnotra.musicana.pro.presenters;

/** A row that shows when it is picked up and put down by an ItemTouchHelper. */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
