/*
 * Stand-in for me.samthompson.bubbleactions.BubbleActions of the BubbleActions library (me.samthompson:bubble-actions,
 * served by no registry). Only the members the app calls: on(View), addAction(CharSequence, int, Callback), show().
 * The library shows the actions as bubbles around the long-pressed view; this replacement shows them as a plain
 * list dialog over the view's screen, and choosing one runs its callback.
 */
package me.samthompson.bubbleactions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class BubbleActions {

    private final View view;
    private final List<CharSequence> names = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    private BubbleActions(View view) {
        this.view = view;
    }

    public static BubbleActions on(View view) {
        return new BubbleActions(view);
    }

    /** The icon is not drawn by this replacement. */
    public BubbleActions addAction(CharSequence actionName, int drawableResId, Callback callback) {
        names.add(actionName);
        callbacks.add(callback);
        return this;
    }

    public void show() {
        new AlertDialog.Builder(view.getContext())
                .setItems(names.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.get(which).doAction();
                    }
                })
                .show();
    }
}
