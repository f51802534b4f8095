/*
 * Drives the actions of one Songs-tab row through the main screen. Each test opens a row's
 * expandable panel, or selects rows, on the three installed songs and presses one button. It then
 * checks the result where it lands: the stored play queue and index, the media store's playlist
 * members, the file's tags, the default ringtone, the started share chooser, or the files, rows
 * and store rows left after a delete. setUp gives every test a fresh Music folder and a Songs tab
 * already showing its three rows, so rows 0, 1 and 2 hold Alpha, Beta and Gamma.
 */
package com.pelnotra.musicana.pro.tabs;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.fragments.Songs;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.musicana.pro.tabs.TabsHost.count;
import static com.pelnotra.musicana.pro.tabs.TabsHost.dialog;
import static com.pelnotra.musicana.pro.tabs.TabsHost.row;
import static com.pelnotra.musicana.pro.tabs.TabsHost.texts;
import static com.pelnotra.musicana.pro.tabs.TabsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song row's panel in the Songs tab (play, add to playlist, edit tags, ringtone, share, delete) and deleting a selection. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    private Application app;
    /**
     * The folder Device.install() filled with alpha.wav, beta.wav and gamma.wav. Tests read the
     * files back from it to check tag edits, deletes and the ringtone's path.
     */
    private File music;
    private TabsHost host;
    private Songs songs;
    private RecyclerView list;

    @Before
    public void setUp() {
        music = Device.install();
        app = RuntimeEnvironment.getApplication();
        host = new TabsHost();
        // host.tab returns only once the list holds three rows, so every test starts with the
        // songs loaded and can address rows 0 to 2.
        songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        list = TabsHost.list(songs, R.id.songsRecyclerView);
    }

    /**
     * Opens a row's panel with its arrow and presses one of its buttons, given as a layout id such
     * as R.id.PlaySongLayout. The row is fetched again after the arrow click because row() idles
     * the main looper and lays the list out anew, so the visibility check sees the row after the
     * click was handled.
     */
    private void panel(int position, int button) {
        row(list, position).findViewById(R.id.arrowImg).performClick();
        View row = row(list, position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable_layout).getVisibility());
        row.findViewById(button).performClick();
    }

    /**
     * Clicks one entry of the latest dialog's choice list. The fixed entries are play next (0),
     * add to queue (1) and new playlist (2); existing playlists follow from 3.
     */
    private static void chooseInChooser(int position) {
        RecyclerView choices = dialog().findViewById(R.id.rv_play_list_item);
        row(choices, position).performClick();
    }

    /**
     * Finds a playlist by name in the media store: the first matching row gives the id, then its
     * members' titles are read in the order the query returns them. With no such playlist the id
     * stays -1 and the member query runs with it.
     */
    private List<String> playlistMembers(String name) {
        List<String> titles = new ArrayList<>();
        long id = -1;
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null)) {
            if (c.moveToFirst()) id = c.getLong(0);
        }
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[]{MediaStore.Audio.Playlists.Members.TITLE}, null, null, null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    @Test
    public void panelPlaysTheSong() {
        // Playing from row 2's panel stores the whole three-song list as the queue, with 2 as the
        // index into it.
        panel(2, R.id.PlaySongLayout);
        assertEquals(2, new StorageUtil(app).loadAudioIndex());
        assertEquals(3, new StorageUtil(app).loadAudio().size());
    }

    @Test
    public void chooserAddsToNewAndExistingPlaylistsAndTheQueue() {
        panel(0, R.id.AddPlayListLayout);
        List<String> choices = texts(dialog().findViewById(R.id.rv_play_list_item), R.id.songName);
        // Before any playlist exists, the chooser offers only the three fixed entries.
        assertEquals(Arrays.asList(app.getString(R.string.play_next), app.getString(R.string.play_queue),
                app.getString(R.string.add_new_playlist)), choices);
        // Entry 2 opens the naming dialog; confirming it creates "Road trip" holding row 0's song,
        // Alpha.
        chooseInChooser(2);
        Dialog create = dialog();
        ((EditText) create.findViewById(R.id.playlist_title)).setText("Road trip");
        create.findViewById(R.id.ok_playlist).performClick();
        assertEquals(Arrays.asList(Device.ALPHA), playlistMembers("Road trip"));
        // The Playlists tab is found by its title; its list has to pick up the new playlist while
        // the test stays on the Songs tab.
        Fragment playlists = host.pages.getFragment(host.pages.getPosiFromTitle(app.getString(R.string.title_playlists)));
        waitFor("the open Playlists tab shows it",
                () -> texts(TabsHost.list(playlists, R.id.playlists_recyclerView), R.id.playlistNameTV).contains("Road trip"));

        // The new playlist is offered next time, after the three fixed choices.
        panel(1, R.id.AddPlayListLayout);
        // The first playlist entry comes right after the three fixed ones, at index 3.
        assertEquals("Road trip", texts(dialog().findViewById(R.id.rv_play_list_item), R.id.songName).get(3));
        chooseInChooser(3);
        // Adding Beta appends it after Alpha, so the members come back in the order they were
        // added.
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), playlistMembers("Road trip"));

        // Add to queue puts the song at the end of the play queue.
        row(list, 0).performClick();
        // The tap on row 0 stored a three-song queue; adding Gamma through entry 1 makes it four
        // songs, with Gamma last at index 3.
        panel(2, R.id.AddPlayListLayout);
        chooseInChooser(1);
        List<SongInfoModel> queue = new StorageUtil(app).loadAudio();
        assertEquals(4, queue.size());
        assertEquals(Device.GAMMA, queue.get(3).getSongName());

        // The online songs' chooser queues them too, and says so.
        new SongMenuOptions(host.main).addToPlaylistForOnline(new ArrayList<>(queue.subList(0, 1)), new StorageUtil(app));
        // The online chooser's entry 1 appends the single song passed to it: 4 + 1 = 5.
        chooseInChooser(1);
        assertEquals(5, new StorageUtil(app).loadAudio().size());
        assertEquals(app.getString(R.string.added_to_queue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheTagsOfTheFileAndTheList() throws Exception {
        // Row 1 is Beta, so the edit dialog opens with Beta's title already filled in.
        panel(1, R.id.EditTag);
        Dialog edit = dialog();
        assertEquals(Device.BETA, ((TextView) edit.findViewById(R.id.edt_song_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_song_title)).setText("Beta Remix");
        ((EditText) edit.findViewById(R.id.edt_artist)).setText("Artist Nine");
        edit.findViewById(R.id.img_submit).performClick();

        // The tags are read from the file on disk, so the check covers what was written rather
        // than what the list shows. The album, which was left untouched, keeps "First Album".
        Tag tag = AudioFileIO.read(new File(music, "beta.wav")).getTag();
        assertEquals("Beta Remix", tag.getFirst(FieldKey.TITLE));
        assertEquals("Artist Nine", tag.getFirst(FieldKey.ARTIST));
        assertEquals("First Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals(app.getString(R.string.updated_tag), ShadowToast.getTextOfLatestToast());
        // The list reloads after the edit; it must still hold three rows, one of them showing the
        // new title.
        waitFor("the list shows the new title", () -> count(list) == 3 && texts(list, R.id.songName).contains("Beta Remix"));
    }

    @Test
    public void setsTheRingtone() {
        // The write-settings grant (an app op) is given.
        assertTrue(android.provider.Settings.System.canWrite(app));
        // Alpha's store id is taken before the ringtone is set, so it can be compared with the
        // ringtone's row afterwards.
        long alphaId;
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.TITLE + "=?", new String[]{Device.ALPHA}, null)) {
            assertTrue(c.moveToFirst());
            alphaId = c.getLong(0);
        }
        panel(0, R.id.RingtoneLayout);
        // The default ringtone URI points into the media store and is queried for the file path,
        // the ringtone flag, the id and the music flag.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        try (Cursor c = app.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_MUSIC}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(new File(music, "alpha.wav").getAbsolutePath(), c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals("the song keeps its row, so its playlists keep it", alphaId, c.getLong(2));
            assertEquals("and it stays music", 1, c.getInt(3));
        }

        // Without the write-settings grant the system page for it opens instead.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on OPSTR_WRITE_SETTINGS for this app's uid and package withdraws the grant.
        // The ringtone button on row 1 must then start the system's write-settings page from the
        // activity.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        panel(1, R.id.RingtoneLayout);
        Intent asked = shadowOf(host.main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
    }

    @Test
    public void sharesTheFileThroughTheProvider() {
        panel(2, R.id.ShareLayout);
        // The share is started through the application context, and the chooser wraps the send
        // intent as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority. The read-permission
        // flag lets the receiving app open it.
        assertEquals("com.pelnotra.musicana.pro.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("gamma.wav"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deletesTheSongFromDiskListAndStore() {
        panel(0, R.id.DeleteLayout);
        Dialog confirm = dialog();
        // The confirm message is R.string.txt_delete filled in with the song's title.
        assertEquals(app.getString(R.string.txt_delete, Device.ALPHA),
                ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.img_ok).performClick();
        // Idling 100 ms lets the delete and the list update run on the main looper before the
        // checks.
        TabsHost.idle(100);
        assertFalse(new File(music, "alpha.wav").exists());
        assertEquals(Arrays.asList(Device.BETA, Device.GAMMA), texts(list, R.id.songName));
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The store drops from three rows to two, matching the deleted file and the removed
            // list row.
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void deletesTheSelectedSongs() {
        // A long press on row 0 starts the selection; the plain tap on row 1 then adds that row
        // instead of playing it.
        row(list, 0).performLongClick();
        row(list, 1).performClick();
        songs.getView().findViewById(R.id.deleteSelected).performClick();
        Dialog confirm = dialog();
        // The confirm message carries the number of selected songs, 2.
        assertTrue(((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString().contains("2"));
        confirm.findViewById(R.id.img_ok).performClick();
        TabsHost.idle(100);
        assertFalse(new File(music, "alpha.wav").exists());
        assertFalse(new File(music, "beta.wav").exists());
        // Gamma was never selected, so its file survives.
        assertTrue(new File(music, "gamma.wav").exists());
        assertEquals(Arrays.asList(Device.GAMMA), texts(list, R.id.songName));
    }
}
