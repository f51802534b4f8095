package com.pelnotra.musicana.pro;

import android.content.Context;

import com.pelnotra.musicana.pro.views.adapters.TabsReorderAdapter;

/**
 * Drag-to-reorder for the rows of the tab order screen. Drags start from a row's handle (the screen
 * calls startDrag), and rows are never swiped away: the same rules as a playlist's rows.
 */
public class EditItemTouchHelperCallbackTabReorder extends EditItemTouchHelperCallback {

    public EditItemTouchHelperCallbackTabReorder(TabsReorderAdapter adapter, Context context) {
        super(adapter, context);
    }
}
