/*
 * Robolectric tests for the Playlists tab. setUp inserts the user playlists Road and Work into the
 * media store and opens the tab, which lists three built-in playlists first, five rows in all.
 * Tests tap rows and check which activity starts. They use option to work the long-press menu for
 * renaming or deleting, and compare the names read back by storedNames. A reload is detected by
 * the tab setting a new adapter, so tests capture the old adapter and wait until it is replaced.
 */
package com.pelnotra.musicana.pro.tabs;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Played;
import com.pelnotra.musicana.pro.views.fragments.Playlists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.musicana.pro.tabs.TabsHost.count;
import static com.pelnotra.musicana.pro.tabs.TabsHost.dialog;
import static com.pelnotra.musicana.pro.tabs.TabsHost.row;
import static com.pelnotra.musicana.pro.tabs.TabsHost.texts;
import static com.pelnotra.musicana.pro.tabs.TabsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playlists tab: the built-in and the user's playlists, opening them, renaming and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabTest {

    private Application app;
    private TabsHost host;
    /**
     * Kept so it can be compared with the id the tab passes on when Road is opened.
     */
    private long roadId;
    private Playlists playlists;
    private RecyclerView list;

    private long playlist(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The insert returns a content URI that ends in the new row's id; a URI ending in /12
        // gives 12.
        return Long.parseLong(uri.getLastPathSegment());
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        // Reads every stored playlist name in the provider's default order; try-with-resources
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Before
    public void setUp() {
        Device.install();
        app = RuntimeEnvironment.getApplication();
        roadId = playlist("Road");
        playlist("Work");
        host = new TabsHost();
        // 5 is the three built-in rows plus Road and Work.
        playlists = host.tab(R.string.title_playlists, R.id.playlists_recyclerView, 5);
        list = TabsHost.list(playlists, R.id.playlists_recyclerView);
    }

    private Class<?> opens(int position) {
        row(list, position).findViewById(R.id.playlistParentLayout).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Takes the next recorded start; returns null when nothing started or the intent names no
        // component, so such cases compare as null instead of throwing.
        return intent == null ? null : intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Long-presses the row and picks Rename (0) or Delete (1). */
    private Dialog option(int position, int which) {
        row(list, position).findViewById(R.id.playlistParentLayout).performLongClick();
        // The long press shows a list dialog of options; after the pick, dialog() is read again to
        // get the rename or delete dialog it opened.
        ListView options = ((AlertDialog) dialog()).getListView();
        shadowOf(options).performItemClick(which);
        return dialog();
    }

    @Test
    public void listsAndOpensThePlaylists() {
        assertEquals(Arrays.asList(app.getString(R.string.recently_played), app.getString(R.string.most_played),
                app.getString(R.string.recently_added), "Road", "Work"), texts(list, R.id.playlistNameTV));
        assertEquals(Playlist_Recently_Played.class, opens(0));
        assertEquals(PlayList_Most_Played.class, opens(1));
        assertEquals(Playlist_Recently_Added.class, opens(2));

        row(list, 3).findViewById(R.id.playlistParentLayout).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayListUser.class.getName(), intent.getComponent().getClassName());
        // The stored id, not the row position, is what the opened screen receives for Road.
        assertEquals(roadId, intent.getLongExtra("playListID", -1));
        assertEquals("Road", intent.getStringExtra("playlistName"));

        // Built-in playlists offer no rename or delete.
        row(list, 0).findViewById(R.id.playlistParentLayout).performLongClick();
        // Null means no dialog has been shown in this test, so the long press on a built-in row
        // opened none.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void renamesAPlaylist() {
        Dialog rename = option(3, 0);
        ((EditText) rename.findViewById(R.id.rename_playlist_et)).setText("Road trip");
        // Captured so the reload can be seen as the adapter being replaced.
        RecyclerView.Adapter before = list.getAdapter();
        rename.findViewById(R.id.doneRenameIV).performClick();
        // The stored names change as soon as Done is clicked, while the rows on screen change only
        // after the reload.
        assertEquals(Arrays.asList("Road trip", "Work"), storedNames());
        waitFor("the tab reloads", () -> list.getAdapter() != before);
        assertEquals("Road trip", texts(list, R.id.playlistNameTV).get(3));

        // A name another playlist has is refused.
        rename = option(3, 0);
        ((EditText) rename.findViewById(R.id.rename_playlist_et)).setText("Work");
        rename.findViewById(R.id.doneRenameIV).performClick();
        assertEquals("Playlist name is already exists", ShadowToast.getTextOfLatestToast());
        // The refused rename leaves both stored names as they were.
        assertEquals(Arrays.asList("Road trip", "Work"), storedNames());
    }

    @Test
    public void deletesAPlaylist() {
        Dialog delete = option(4, 1);
        // The message comes from the resource, with the playlist's name filled in as its argument.
        assertEquals(app.getString(R.string.delete_playlist_message, "Work"),
                ((TextView) delete.findViewById(R.id.delete_tv)).getText().toString());
        RecyclerView.Adapter before = list.getAdapter();
        delete.findViewById(R.id.delete_ok).performClick();
        assertEquals(Arrays.asList("Road"), storedNames());
        waitFor("the tab reloads", () -> list.getAdapter() != before);
        // Four rows: the three built-in ones plus Road.
        assertEquals(4, count(list));
        assertTrue(texts(list, R.id.playlistNameTV).contains("Road"));
    }

    @Test
    public void reloadsListEachPlaylistOnce() throws InterruptedException {
        List<String> names = texts(list, R.id.playlistNameTV);
        // Two reloads back to back (two playlists renamed, as the rename broadcast reloads), then the
        // tab's view made again. The rows on screen are emptied at once, and the loads running on
        // their threads add nothing to them before the main thread shows their lists.
        RecyclerView.Adapter before = list.getAdapter();
        playlists.updatePlaylist();
        playlists.updatePlaylist();
        // Sleeps in real time so the background loads can run, while the main looper is not
        // advanced, so nothing they post has shown yet.
        Thread.sleep(500);
        assertEquals(0, before.getItemCount());
        waitFor("the tab reloads", () -> list.getAdapter() != before);
        TabsHost.settle();
        // After settle, the names must match the first listing exactly, with nothing added twice
        // by the second reload.
        assertEquals(names, texts(list, R.id.playlistNameTV));

        host.recreate(playlists);
        RecyclerView again = TabsHost.list(playlists, R.id.playlists_recyclerView);
        // Five rows: the rebuilt view loads the three built-in and two user playlists once.
        waitFor("the list of the new view", () -> count(again) == 5);
        TabsHost.settle();
        assertEquals(names, texts(again, R.id.playlistNameTV));
    }
}
