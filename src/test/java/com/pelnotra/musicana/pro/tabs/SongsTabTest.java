/*
 * Checks the Songs tab as a whole on the three installed songs. It covers the list and its default
 * order, playing a tapped row, sorting, the duration and folder filters, shuffle, multi-selection,
 * and reloads that overlap or run while the view is rebuilt. Each test builds its own TabsHost and
 * drives the tab through clicks, menu items or the broadcasts the tab listens for. It then reads
 * the rows on screen, what StorageUtil holds, or the started service. Alpha lasts 2 s, Beta 3 s
 * and Gamma 2.5 s, which the filter test relies on.
 */
package com.pelnotra.musicana.pro.tabs;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.pelnotra.musicana.pro.views.fragments.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.musicana.pro.tabs.TabsHost.count;
import static com.pelnotra.musicana.pro.tabs.TabsHost.row;
import static com.pelnotra.musicana.pro.tabs.TabsHost.texts;
import static com.pelnotra.musicana.pro.tabs.TabsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Songs tab: its list, playing, sorting, filters, shuffle and multi-selection. */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    private File music;
    /**
     * Holds what the tab stores (queue, index, sort choice, shuffle state) and takes the filter
     * settings the broadcasts tell the tab to reapply.
     */
    private StorageUtil storage;

    @Before
    public void setUp() {
        music = Device.install();
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
    }

    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.songName);
    }

    /**
     * Returns the song names of the stored queue. It throws a NullPointerException while no queue
     * is stored, so tests call it only after something has played.
     */
    private List<String> queue() {
        List<String> names = new ArrayList<>();
        for (SongInfoModel song : storage.loadAudio()) names.add(song.getSongName());
        return names;
    }

    @Test
    public void listsTheSongsAndPlaysTheTappedOne() {
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        RecyclerView list = TabsHost.list(songs, R.id.songsRecyclerView);
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), titles(list));

        // A tap on row 1 queues the whole list, stores index 1 and starts MediaPlayerService.
        row(list, 1).performClick();
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), queue());
        assertEquals(1, storage.loadAudioIndex());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.pelnotra.musicana.pro.views.MediaPlayerService", started.getComponent().getClassName());
    }

    @Test
    public void sortsFromTheMenuAndKeepsTheChoice() {
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        RecyclerView list = TabsHost.list(songs, R.id.songsRecyclerView);

        songs.onOptionsItemSelected(new RoboMenuItem(R.id.sort_menu));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 1 of the sort dialog shows the rows as Gamma, Beta, Alpha and is stored as 1.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Arrays.asList(Device.GAMMA, Device.BETA, Device.ALPHA), titles(list));
        assertEquals(1, storage.getSortOptionSongFrag());
    }

    @Test
    public void appliesTheDurationAndFolderFilters() throws Exception {
        // Delta goes into a sibling folder, Other, so it lies outside Music; at 4 s it is the
        // longest song.
        File other = new File(music.getParentFile(), "Other");
        Device.song(new File(other, "delta.wav"), 4000, 300, "Delta Song", "Artist Three", "Third Album", "Pop", 1);
        Device.scan(other);
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 4);
        RecyclerView list = TabsHost.list(songs, R.id.songsRecyclerView);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(host.main);

        // Songs of at least 3 s (Beta 3 s, Delta 4 s).
        storage.setDurationFilter(3);
        // The filter is in seconds and keeps songs of at least that length. With 3, Beta (3000 ms)
        // and Delta (4000) stay, while Alpha (2000) and Gamma (2500) go.
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER"));
        waitFor("two long songs", () -> count(list) == 2);
        assertEquals(Arrays.asList(Device.BETA, "Delta Song"), titles(list));

        // A folder filter that is switched off changes nothing.
        storage.storeFolderPaths(new ArrayList<>(Arrays.asList(music.getAbsolutePath() + "/%")));
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
        // Idling first gives any reload the broadcast starts time to finish before the count is
        // checked.
        TabsHost.idle(1000);
        waitFor("still two long songs", () -> count(list) == 2);
        assertEquals(Arrays.asList(Device.BETA, "Delta Song"), titles(list));

        // Switched on: the long songs of the Music folder only; with no duration filter, all of them.
        storage.setfolderFilterSwitchStatus(true);
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
        // Both filters now apply together, and of the Music songs only Beta reaches 3 s.
        waitFor("one long song in Music", () -> count(list) == 1);
        assertEquals(Arrays.asList(Device.BETA), titles(list));
        storage.setDurationFilter(0);
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER"));
        // A duration of 0 lifts the length limit, leaving the three Music songs.
        waitFor("the three songs of Music", () -> count(list) == 3);

        // Switched off again with the folder still listed: every song.
        storage.setfolderFilterSwitchStatus(false);
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
        // With the switch off, the listed folder is ignored and the duration filter is still 0, so
        // all four songs show.
        waitFor("all four songs", () -> count(list) == 4);

        // The folder removed again: the duration filter alone applies.
        storage.storeFolderPaths(new ArrayList<String>());
        storage.setDurationFilter(3);
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
        // No folder is listed and the duration is 3 again, so Beta and Delta remain.
        waitFor("two long songs again", () -> count(list) == 2);
    }

    @Test
    public void shufflesAllSongs() {
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        // The index is random, so only its range is checked: 0 to 2 for the three queued songs.
        songs.getView().findViewById(R.id.shuffleallasong).performClick();
        TabsHost.idle(300);
        assertEquals(3, queue().size());
        assertTrue(storage.loadAudioIndex() >= 0 && storage.loadAudioIndex() < 3);
        assertTrue(storage.getShuffleStatus());
    }

    @Test
    public void playsTheSelectedSongs() {
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        RecyclerView list = TabsHost.list(songs, R.id.songsRecyclerView);
        View menu = songs.getView().findViewById(R.id.arc_menu_expanded_song);

        // A long press starts selection mode and shows the expanded action menu.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        row(list, 2).performClick();
        // During a selection, the tap on row 2 only selects it. No queue has been stored since
        // setUp, so loadAudio() still returns null.
        assertTrue(storage.loadAudio() == null);
        songs.getView().findViewById(R.id.playSelected).performClick();
        TabsHost.idle(300);
        // The selected songs are queued in list order and play from the first.
        assertEquals(Arrays.asList(Device.ALPHA, Device.GAMMA), queue());
        assertEquals(0, storage.loadAudioIndex());

        // Selection is over: a tap plays again, from the whole list.
        row(list, 1).performClick();
        // Once the selection has been played, a tap plays the whole list again and Alpha's
        // selected flag is cleared.
        assertEquals(3, queue().size());
        assertFalse(songs.SongList.get(0).isSelected());
    }

    @Test
    public void aLongPressDuringASelectionTogglesTheRow() {
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        RecyclerView list = TabsHost.list(songs, R.id.songsRecyclerView);

        // Row 0 starts the selection, row 2 joins it, and row 1 is added then removed by its
        // second long press, leaving Alpha and Gamma.
        row(list, 0).performLongClick();
        row(list, 2).performLongClick();
        row(list, 1).performLongClick();
        row(list, 1).performLongClick();
        songs.getView().findViewById(R.id.playSelected).performClick();
        TabsHost.idle(300);
        assertEquals(Arrays.asList(Device.ALPHA, Device.GAMMA), queue());
        // Playing the selection clears every song's flag; the song's name labels a failure.
        for (SongInfoModel song : songs.SongList) assertFalse(song.getSongName(), song.isSelected());
    }

    @Test
    public void reloadsLeaveTheRowsOnScreenAloneAndListEachSongOnce() {
        TabsHost host = new TabsHost();
        Songs songs = host.tab(R.string.title_musics, R.id.songsRecyclerView, 3);
        RecyclerView list = TabsHost.list(songs, R.id.songsRecyclerView);
        // Keeping the first adapter shows whether the old rows stay bound while the reloads run.
        RecyclerView.Adapter<?> shown = list.getAdapter();

        // Two reloads back to back (tags edited, then a filter changed): the rows on screen keep their
        // songs until the new list comes, which holds each song once.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(host.main);
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS"));
        broadcasts.sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER"));
        TabsHost.idle(50);
        // 50 ms in, the old adapter still reports three items.
        assertEquals(3, shown.getItemCount());
        waitFor("the reloaded list", () -> list.getAdapter() != shown);
        // settle lets the second reload end as well, so a late load that appended rows would show
        // up as repeated titles.
        TabsHost.settle();
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), titles(list));

        // The tab's view made again lists each song once.
        host.recreate(songs);
        // After the detach and attach the fragment has a new view, so its list is looked up again.
        RecyclerView again = TabsHost.list(songs, R.id.songsRecyclerView);
        waitFor("the list of the new view", () -> count(again) == 3);
        TabsHost.settle();
        // After settling, a load begun for the old view has not added rows to the new one.
        assertEquals(3, count(again));
    }

    @Test
    public void anOrderPickedWhileTheSongsLoadIsShownOnceLoaded() {
        TabsHost host = new TabsHost();
        // A new Songs instance with no slot on screen; its first load is still running when the
        // sort is picked.
        Songs loading = host.loading(new Songs());
        loading.onOptionsItemSelected(new RoboMenuItem(R.id.sort_menu));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        RecyclerView list = TabsHost.list(loading, R.id.songsRecyclerView);
        waitFor("the songs load", () -> count(list) == 3);
        List<String> shown = new ArrayList<>();
        // The order is read from the adapter's own SongList.
        for (SongInfoModel song : ((SongAdapter) list.getAdapter()).SongList) shown.add(song.getSongName());
        assertEquals(Arrays.asList(Device.GAMMA, Device.BETA, Device.ALPHA), shown);
        assertEquals(1, storage.getSortOptionSongFrag());
    }
}
