package com.pelnotra.musicana.pro.tabs;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.adapters.SectionsPageAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its tabs, as the tab tests drive it. */
final class TabsHost {

    final MainActivity main;
    final SectionsPageAdapter pages;

    TabsHost() {
        // The system's part: the player service a play binds to (app statics outlive a test in the sandbox).
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity.serviceBound = false;
        MediaPlayerService.instance = null;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        pages = (SectionsPageAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
    }

    static void idle(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the background loads and the main looper run until the condition holds (AsyncTasks run on threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !holds(condition); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A row that a reload has just taken away is not there yet: the condition is asked again. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** Lets loads still running end: the background threads and the main looper run for a while. */
    static void settle() {
        int[] rounds = {0};
        waitFor("loads end", () -> ++rounds[0] > 20);
    }

    /** Takes the fragment's view away and gives it a new one, as the pager does when it drops a tab and comes back. */
    void recreate(Fragment fragment) {
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** Adds a new instance of a tab's fragment (with no view of its own in the screen): its first load runs. */
    <T extends Fragment> T loading(T fragment) {
        main.getSupportFragmentManager().beginTransaction().add(fragment, "loading").commitNow();
        return fragment;
    }

    /** The tab with this title, shown, once its list holds the given number of rows. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T tab(int title, int listId, int rows) {
        int position = pages.getPosiFromTitle(main.getString(title));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(position);
        T fragment = (T) pages.getFragment(position);
        waitFor(main.getString(title) + " lists " + rows + " rows", () -> count(list(fragment, listId)) == rows);
        return fragment;
    }

    static RecyclerView list(Fragment fragment, int listId) {
        return fragment.getView().findViewById(listId);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row view at this position, laid out. */
    static View row(RecyclerView list, int position) {
        idle(50);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The texts of one view of every row. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static Dialog dialog() {
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog;
    }
}
