package com.pelnotra.musicana.pro.device;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.adapters.SectionsPageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user playlist's life through the app's own screens, against the media store stand-in: created from a song's
 * add-to-playlist chooser, filled, renamed and deleted on the Playlists tab, reordered by drag on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistLifecycleTest {

    /**
     * Used by the store queries to reach the ContentResolver.
     */
    private Application app;
    /**
     * Replaced when the app is restarted. tab always reads the current one.
     */
    private MainActivity main;

    @Test
    public void createsRenamesReordersAndDeletesAPlaylist() throws Exception {
        Device.install();
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start, resume and makes the activity visible, so the tabs can build
        // their fragments.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // created from the first song's chooser ("new playlist"), then the other two added to it
        RecyclerView songs = tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        // Choice 2 is "new playlist", which opens the name dialog filled on the next lines.
        addToPlaylist(songs, 0, 2);
        Dialog create = dialog();
        ((EditText) create.findViewById(R.id.playlist_title)).setText("Mix");
        create.findViewById(R.id.ok_playlist).performClick();
        // Choice 3 is the first user list, at this point Mix. So songs 0, 1 and 2 go in that
        // order, giving ALPHA, BETA, GAMMA.
        addToPlaylist(songs, 1, 3);
        addToPlaylist(songs, 2, 3);
        // Exactly one playlist exists, so playlistId and members below refer to it.
        assertEquals(Collections.singletonList("Mix"), playlists());
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), members());

        // renamed on the Playlists tab (three built-in rows come first), on the app's next start: the tab
        // loaded its list when the app started, and nothing reloads it after a create
        main.finish();
        // A fresh MainActivity makes the Playlists tab read the store again and show Mix.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four rows: the three built-in ones, then Mix at position 3.
        RecyclerView lists = tab(R.string.title_playlists, R.id.playlists_recyclerView, 4);
        option(lists, 0);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.rename_playlist_et)).setText("Evening mix");
        rename.findViewById(R.id.doneRenameIV).performClick();
        assertEquals(Collections.singletonList("Evening mix"), playlists());
        // The store holds the new name at once. The row updates later, so this polls instead of
        // asserting once.
        waitFor("the tab shows the new name", () -> "Evening mix".equals(text(lists, 3, R.id.playlistNameTV)));

        // opened, and its first song dragged to the end
        row(lists, 3).findViewById(R.id.playlistParentLayout).performClick();
        // The row's click starts PlayListUser. The intent is taken from the application's record
        // of started activities and built by hand.
        Intent open = shadowOf(app).getNextStartedActivity();
        PlayListUser screen = Robolectric.buildActivity(PlayListUser.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_userid_inside);
        // The playlist's songs arrive after setup, so this waits until all three rows are there.
        waitFor("the playlist is read", () -> count(list) == 3);
        // moved one row at a time, as ItemTouchHelper reports a drag
        ItemTouchHelper.Callback drag = touchCallback(list);
        // Each onMove swaps neighbours as a drag reports them. A B C becomes B A C, then B C A.
        drag.onMove(list, holder(list, 0), holder(list, 1));
        drag.onMove(list, holder(list, 1), holder(list, 2));
        // clearView is where a real drag ends. The store's play order is checked only after it.
        drag.clearView(list, holder(list, 2));
        assertEquals(Arrays.asList(Device.BETA, Device.GAMMA, Device.ALPHA), members());
        screen.finish();

        // deleted on the Playlists tab, with its members
        long id = playlistId();
        option(lists, 1);
        dialog().findViewById(R.id.delete_ok).performClick();
        assertEquals(Collections.emptyList(), playlists());
        // Zero member rows for the old id shows the members were removed along with the playlist.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** Opens the row's panel, taps "add to playlist" and picks a chooser row (2 new playlist, 3 the first list). */
    private void addToPlaylist(RecyclerView songs, int position, int choice) {
        // The arrow opens the row's panel, which holds the add-to-playlist entry clicked next. row
        // is called again so that click lands on a laid-out row.
        row(songs, position).findViewById(R.id.arrowImg).performClick();
        row(songs, position).findViewById(R.id.AddPlayListLayout).performClick();
        RecyclerView choices = dialog().findViewById(R.id.rv_play_list_item);
        row(choices, choice).performClick();
        // Gives the chooser's action 300 ms of looper time before the caller goes on.
        idle(300);
    }

    /** Long-presses the user playlist (row 3) and picks Rename (0) or Delete (1). */
    private void option(RecyclerView lists, int which) {
        row(lists, 3).findViewById(R.id.playlistParentLayout).performLongClick();
        // The long-press shows an AlertDialog list. Its item is clicked through the list view's
        // shadow.
        shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(which);
    }

    private RecyclerView tab(int title, int listId, int rows) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        SectionsPageAdapter pages = (SectionsPageAdapter) pager.getAdapter();
        // The page is found by its title string, so a change in tab order does not break the
        // lookup.
        int position = pages.getPosiFromTitle(main.getString(title));
        pager.setCurrentItem(position);
        Fragment fragment = pages.getFragment(position);
        // The fragment's view and adapter may not exist yet. count returns -1 in that case, which
        // never equals rows.
        waitFor(main.getString(title) + " lists " + rows, () -> fragment.getView() != null
                && count(fragment.getView().findViewById(listId)) == rows);
        return fragment.getView().findViewById(listId);
    }

    private List<String> playlists() {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    private long playlistId() {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, null, null, null)) {
            // Fails the test when the store has no playlist.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** The titles of the only playlist's members in play order, as the store keeps them. */
    private List<String> members() {
        List<String> titles = new ArrayList<>();
        // Sorting by PLAY_ORDER makes the titles follow the playlist's order, not insertion order.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId()), new String[]{MediaStore.Audio.Media.TITLE}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws ReflectiveOperationException {
        // ItemTouchHelper adds itself to the list as an item decoration. That is how it is found
        // here, and its callback is then read from its private field.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    private static void idle(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // At most 200 rounds, so about 10 s of looper time plus short real sleeps. The final
        // assert then fails with the message what.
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

    private static int count(RecyclerView list) {
        // -1 marks a missing list or adapter, so it is never taken for an empty list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        idle(50);
        // A fixed 480 by 4000 pixel layout is tall enough for these short lists. The rows are
        // bound, and findViewHolderForAdapterPosition can find each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    private static String text(RecyclerView list, int position, int textId) {
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    private static Dialog dialog() {
        // Runs the looper first so a dialog whose show was posted is already the latest one.
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog;
    }
}
