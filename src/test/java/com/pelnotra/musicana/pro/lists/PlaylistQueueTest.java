/*
 * Robolectric tests that drive the user-playlist screen and the queue screen through their rows,
 * their ItemTouchHelper callback and local broadcasts. They check three places: the MediaStore
 * playlist members, the queue and index kept by StorageUtil, and the data source of the shared
 * static MediaPlayer. openMix builds a three-song playlist in the resolver and opens PlayListUser.
 * openQueue stores a three-song queue and index and then opens QueuePlaylist. Both helpers return
 * only once the list shows three rows. openMix sets playlistId, and members() and storedMembers()
 * read it, so they give meaningful results only after openMix has run.
 */
package com.pelnotra.musicana.pro.lists;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user playlist's screen and the queue screen: play, drag to reorder, swipe to remove. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistQueueTest extends ListsTestBase {

    /**
     * Set by openMix from the inserted playlist's Uri and read by members(); it stays 0 in tests
     * that never call openMix.
     */
    private long playlistId;

    /** A MediaStore playlist "Mix" holding Gamma, Alpha, Beta (member row ids 1, 2, 3; audio ids differ). */
    private PlayListUser openMix() {
        // The insert returns the new playlist's Uri, and its last path segment is the id, e.g. a
        // Uri ending in /playlists/5 gives 5.
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Mix");
        Uri playlist = resolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name);
        playlistId = Long.parseLong(playlist.getLastPathSegment());
        // Play order counts up from 0, so Gamma gets 0, Alpha 1 and Beta 2; storedMembers sorts by
        // this column.
        int order = 0;
        for (String title : new String[]{Device.GAMMA, Device.ALPHA, Device.BETA}) {
            ContentValues member = new ContentValues();
            // Each member points at its song by the audio id looked up by title, which is why
            // audio ids and member row ids differ.
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId(title));
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            resolver().insert(members(), member);
        }
        // The screen is handed the playlist id and name as extras; the name is what the first test
        // expects in playlist_text.
        PlayListUser screen = open(PlayListUser.class, new Intent()
                .putExtra("playListID", playlistId).putExtra("playlistName", "Mix"));
        RecyclerView list = screen.findViewById(R.id.recyclerview_userid_inside);
        // The rows are filled in off the main thread, so this polls the looper until all three
        // members are listed, failing with this message otherwise.
        waitFor("the playlist is read", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return screen;
    }

    /**
     * The members table of the playlist in playlistId on the "external" volume.
     */
    private Uri members() {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    /** The playlist's songs as the store keeps them, in play order. */
    private List<String> storedMembers() {
        List<String> titles = new ArrayList<>();
        // Sorting by PLAY_ORDER returns the order the store keeps, which is what drag and delete
        // must change; try-with-resources closes the cursor.
        try (Cursor c = resolver().query(members(), null, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) titles.add(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        }
        return titles;
    }

    /**
     * Returns the colour of a plain-colour background and 0 for no background or any other
     * drawable, so 0 in the assertions means "not tinted".
     */
    private static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    @Test
    public void playlistScreenPlaysFromTheTappedSong() {
        PlayListUser screen = openMix();
        RecyclerView list = screen.findViewById(R.id.recyclerview_userid_inside);

        // Rows follow play order, not title order.
        assertEquals(Arrays.asList(Device.GAMMA, Device.ALPHA, Device.BETA), texts(list, R.id.indivitual_song_textview));
        assertEquals("Mix", ((TextView) screen.findViewById(R.id.playlist_text)).getText().toString());

        // Tapping the second row (Alpha) stores the whole playlist as the queue, and index 1
        // points at Alpha.
        click(row(list, 1).itemView.findViewById(R.id.top_layout));

        assertPlayRequested();
        assertEquals(Arrays.asList(Device.GAMMA, Device.ALPHA, Device.BETA), storedQueue());
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
    }

    @Test
    public void rowPanelOpensFromTheArrowAndOffersTheSongActions() {
        PlayListUser screen = openMix();
        View row = row(screen.findViewById(R.id.recyclerview_userid_inside), 0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.expandableLayout).getVisibility());

        // The arrow reacts to a touch-down, not a click, so a bare ACTION_DOWN at (5, 5) is
        // dispatched with no matching up event.
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.expandSlide).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandableLayout).getVisibility());

        // The "add to playlist" entry in the opened panel is expected to show a dialog.
        click(row.findViewById(R.id.AddPlayListLayout));
        assertTrue("the playlist chooser is shown", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playlistSongsCarryTheirAudioIdNotTheMemberRowId() {
        PlayListUser screen = openMix();
        click(row(screen.findViewById(R.id.recyclerview_userid_inside), 0).itemView.findViewById(R.id.top_layout));

        // what "add to playlist" and the play records take as the song's id
        SongInfoModel gamma = new StorageUtil(app).loadAudio().get(0);
        // Gamma sits at queue position 0 because the tap stored the whole playlist in play order;
        // its id must be its audio id, not member row id 1.
        assertEquals(audioId(Device.GAMMA), gamma.getSongID());
    }

    @Test
    public void dragReordersThePlaylistInTheStore() throws Exception {
        PlayListUser screen = openMix();
        RecyclerView list = screen.findViewById(R.id.recyclerview_userid_inside);

        // a long press on the row starts the drag
        row(list, 0).itemView.findViewById(R.id.top_layout).performLongClick();
        // While held, the dragged row is tinted opaque grey.
        assertEquals(0xFFCCCCCC, background(row(list, 0).itemView));

        // Gamma dragged from the top to the bottom, one row at a time, as ItemTouchHelper reports it
        ItemTouchHelper.Callback drag = touchCallbackOf(list);
        // Adjacent moves, as the helper reports them: 0→1 gives Alpha, Gamma, Beta, then 1→2
        // (Gamma now at row 1) gives Alpha, Beta, Gamma.
        assertTrue(drag.onMove(list, row(list, 0), row(list, 1)));
        assertTrue(drag.onMove(list, row(list, 1), row(list, 2)));
        // clearView is the drop; the store must hold the new order once it returns.
        drag.clearView(list, row(list, 2));

        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), storedMembers());
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), texts(list, R.id.indivitual_song_textview));

        // the moved row's panel plays the song where it now stands
        click(row(list, 2).itemView.findViewById(R.id.PlaySongLayout));
        StorageUtil storage = new StorageUtil(app);
        // The index must point at Gamma's new place, 2, not its old place, 0.
        assertEquals(Device.GAMMA, storage.loadAudio().get(storage.loadAudioIndex()).getSongName());
    }

    @Test
    public void swipeDeleteRemovesTheSongFromThePlaylistOnly() {
        PlayListUser screen = openMix();
        RecyclerView list = screen.findViewById(R.id.recyclerview_userid_inside);

        // The delete view on Alpha's row is clicked directly.
        click(row(list, 1).itemView.findViewById(R.id.delete_song_playlist));

        assertEquals(Arrays.asList(Device.GAMMA, Device.BETA), storedMembers());
        assertEquals(Arrays.asList(Device.GAMMA, Device.BETA), texts(list, R.id.indivitual_song_textview));
        // Only the playlist membership goes; Alpha's file in the device's music folder must still
        // exist.
        assertTrue("the file stays", new File(music, "alpha.wav").exists());
    }

    @Test
    public void playerPanelBroadcastMarksThePlayingSong() {
        PlayListUser screen = openMix();
        RecyclerView list = screen.findViewById(R.id.recyclerview_userid_inside);
        // Beta is tapped first so that a song is playing for the broadcast to mark.
        click(row(list, 2).itemView.findViewById(R.id.top_layout));

        // the service's broadcast carries no extras
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_UP"));

        // The tapped row's top layout takes selectedViewColor, while the other rows stay untinted
        // (0 from background()).
        int selected = app.getResources().getColor(R.color.selectedViewColor);
        assertEquals(selected, background(row(list, 2).itemView.findViewById(R.id.top_layout)));
        assertEquals(0, background(row(list, 0).itemView.findViewById(R.id.top_layout)));
    }

    private QueuePlaylist openQueue(int playing) {
        ArrayList<SongInfoModel> queue = new ArrayList<>();
        for (String title : new String[]{Device.ALPHA, Device.BETA, Device.GAMMA}) {
            // The file name is the first word of the title in lower case plus .wav, so ALPHA maps
            // to alpha.wav, matching what assertPlaying expects.
            queue.add(new SongInfoModel(audioId(title), title, "", "", null, 0, 1000L,
                    new File(music, title.split(" ")[0].toLowerCase() + ".wav").getPath(), 1L, null));
        }
        StorageUtil storage = new StorageUtil(app);
        // Both the queue and the index are stored before the screen opens, and the screen is then
        // expected to list all three songs.
        storage.storeAudio(queue);
        storage.storeAudioIndex(playing);
        QueuePlaylist screen = open(QueuePlaylist.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView_queue);
        waitFor("the queue is read", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return screen;
    }

    @Test
    public void queueScreenShowsTheQueueAndATapPlaysFromIt() {
        QueuePlaylist screen = openQueue(0);
        RecyclerView list = screen.findViewById(R.id.recyclerView_queue);
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA, Device.GAMMA), texts(list, R.id.songName));

        // The click goes to the row view itself, not a child.
        click(row(list, 2).itemView);

        assertPlayRequested();
        assertEquals(2, new StorageUtil(app).loadAudioIndex());
    }

    @Test
    public void queueDragAndSwipeUpdateTheStoredQueue() throws Exception {
        // Index 2 makes Gamma the playing song.
        QueuePlaylist screen = openQueue(2);
        RecyclerView list = screen.findViewById(R.id.recyclerView_queue);

        // touching the handle starts the drag
        long now = SystemClock.uptimeMillis();
        // Touching the handle starts the drag, and the held row turns black.
        row(list, 0).itemView.findViewById(R.id.arrowImg)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Color.BLACK, background(row(list, 0).itemView));

        ItemTouchHelper.Callback touch = touchCallbackOf(list);
        // One move swaps rows 0 and 1, so after the drop the stored queue is Beta, Alpha, Gamma,
        // with Gamma still at index 2.
        assertTrue(touch.onMove(list, row(list, 0), row(list, 1)));
        touch.clearView(list, row(list, 1));
        assertEquals(Arrays.asList(Device.BETA, Device.ALPHA, Device.GAMMA), storedQueue());

        // swiping away a song before the playing one keeps the index on the playing song
        touch.onSwiped(row(list, 0), ItemTouchHelper.START);
        assertEquals(Arrays.asList(Device.ALPHA, Device.GAMMA), storedQueue());
        // Removing Beta at 0 leaves Alpha, Gamma, so the playing Gamma moves from index 2 to 1.
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
        assertEquals(Arrays.asList(Device.ALPHA, Device.GAMMA), texts(list, R.id.songName));
    }

    /** After a drop or a swipe on the queue screen, the song after the playing one is the next to play. */
    @Test
    public void queueEditsKeepTheSongAfterThePlayingOneNext() throws Exception {
        // Index 1 makes Beta the playing song.
        QueuePlaylist screen = openQueue(1);
        RecyclerView list = screen.findViewById(R.id.recyclerView_queue);
        // The broadcast asks the player to play the stored index, and 50 ms of looper time lets it
        // load beta.wav.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BaseActivity.Broadcast_PLAY_NEW_AUDIO));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertPlaying("beta.wav");

        // Alpha dragged from the top to the bottom: [Beta, Gamma, Alpha], Gamma follows Beta
        long now = SystemClock.uptimeMillis();
        row(list, 0).itemView.findViewById(R.id.arrowImg)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ItemTouchHelper.Callback touch = touchCallbackOf(list);
        assertTrue(touch.onMove(list, row(list, 0), row(list, 1)));
        assertTrue(touch.onMove(list, row(list, 1), row(list, 2)));
        touch.clearView(list, row(list, 2));
        // 3000 ms of looper time lets the player move on from Beta; after the drop, the next data
        // source must be gamma.wav.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertPlaying("gamma.wav");

        // Beta swiped away: [Gamma, Alpha], Alpha follows Gamma
        touch.onSwiped(row(list, 0), ItemTouchHelper.START);
        // Another 2500 ms for Gamma to give way; after Beta's removal the queue is Gamma, Alpha,
        // so alpha.wav follows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertPlaying("alpha.wav");
    }

    /** With repeat all, the queue as edited plays on and wraps from its last song to its first. */
    @Test
    public void repeatAllWrapsTheEditedQueue() throws Exception {
        QueuePlaylist screen = openQueue(1);
        // The javadoc calls repeat status 2 "repeat all".
        new StorageUtil(app).setRepeatStatus(2);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BaseActivity.Broadcast_PLAY_NEW_AUDIO));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));

        // Alpha, before the playing Beta, swiped away: [Beta, Gamma]
        RecyclerView list = screen.findViewById(R.id.recyclerView_queue);
        // Alpha at 0 comes before the playing Beta at 1, so the queue becomes Beta, Gamma.
        touchCallbackOf(list).onSwiped(row(list, 0), ItemTouchHelper.START);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertPlaying("gamma.wav");
        // Once the player moves on, the stored index is 1, Gamma's place in the two-song queue.
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Gamma is last, so repeat all wraps back to index 0, Beta.
        assertPlaying("beta.wav");
    }

    /**
     * Compares the static player's data source with the one built from the file's path in the
     * music folder; the message names the expected file.
     */
    private void assertPlaying(String file) {
        assertEquals(file, DataSource.toDataSource(new File(music, file).getPath()),
                shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
    }
}
