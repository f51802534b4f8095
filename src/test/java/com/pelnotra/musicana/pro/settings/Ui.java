/*
 * Helpers for tests that drive the settings screens under Robolectric through their view tree.
 * withText searches from a root for the TextView showing a given string, and clickRow climbs from
 * that text to the nearest ancestor with a click listener. Both click helpers drain the main
 * looper afterwards, so work posted by the click finishes before the test asserts. listen returns
 * a list that a receiver on the application's LocalBroadcastManager keeps filling.
 */
package com.pelnotra.musicana.pro.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Finds and clicks the settings screens' rows by their labels; collects local broadcasts. */
final class Ui {

    private Ui() {
    }

    /**
     * Depth-first, root first, then children in order, so the first match in layout order wins;
     * both sides go through toString, and null means no match.
     */
    static TextView withText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row (or button) that shows the given label, as a finger on it would. */
    static void clickRow(Activity activity, int label) {
        View view = withText(activity.getWindow().getDecorView(), activity.getString(label));
        assertNotNull("no row " + activity.getString(label), view);
        // The label is often a child of the row layout that holds the listener, so climbing
        // parents sends the click where a touch would land.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Clicks the image button with the given description. */
    static void clickDescribed(Activity activity, int description) {
        ArrayList<View> found = new ArrayList<>();
        // The content-description flag matches descriptions rather than shown text; only the first
        // view found is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    static void idle() {
        // Runs only the tasks already due; idleFor also moves the looper clock forward, so delayed
        // posts within that span run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records every local broadcast of the given action. */
    static List<Intent> listen(String action) {
        // The list is handed back at once and grows later, as broadcasts of the action are
        // delivered on the main looper.
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}
