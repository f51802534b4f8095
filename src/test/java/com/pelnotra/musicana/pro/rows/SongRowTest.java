/*
 * Checks how the song_item row, a SwipeLayout, is laid out in three lists: the Songs tab, the
 * queue loaded from StorageUtil, and a user playlist inserted into the media store. setUp
 * registers a service binder, so any screen that binds MediaPlayerService gets one without a song
 * being tapped. row polls until a list holds the expected rows, then each test checks that the
 * row's card covers it and that the swipe layout is closed. The playlist test also draws a
 * leftward swipe across the row and checks the view it reveals.
 */
package com.pelnotra.musicana.pro.rows;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.PlayListUser;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song row (song_item, a SwipeLayout) as the Songs tab, the queue and a user playlist lay it out. */
@RunWith(RobolectricTestRunner.class)
public class SongRowTest {

    private Application app;
    private File music;

    @Before
    public void setUp() {
        // Device.install returns the music directory, which is used to build the queued song's
        // file path.
        music = Device.install();
        app = RuntimeEnvironment.getApplication();
        BaseActivity.serviceBound = false;
        MediaPlayerService.instance = null;
        // The service is created once here, and its binder is what every bindService to
        // MediaPlayerService returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The screen class is set on the intent, so callers pass only extras.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** The laid-out row at this position once the list holds that many rows (lists load on other threads). */
    private static View row(RecyclerView list, int rows, int position) {
        // Up to 300 rounds, each moving the looper clock 20 ms and sleeping 10 ms, until the
        // adapter count equals rows and the position has a holder.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows
                || list.findViewHolderForAdapterPosition(position) == null); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " of " + rows, holder);
        return holder.itemView;
    }

    /** The row's surface (the card with the texts) covers the row; nothing of it is pushed out of sight. */
    private static void assertSurfaceShown(View row, int textId, String text) {
        // The card must start at x 0 and be as wide as the row, with the swipe layout closed, so
        // no part of it is shifted aside.
        View surface = row.findViewById(R.id.card_view);
        assertTrue("the row has a width", row.getWidth() > 0);
        assertEquals("surface left", 0, surface.getLeft());
        assertEquals("surface width", row.getWidth(), surface.getWidth());
        assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) row).getOpenStatus());
        assertEquals(text, ((TextView) row.findViewById(textId)).getText().toString());
    }

    @Test
    public void songsTabAndQueueShowTheirRows() {
        MainActivity main = open(MainActivity.class, new Intent());
        assertSurfaceShown(row(main.findViewById(R.id.songsRecyclerView), 3, 0), R.id.songName, Device.ALPHA);

        // A one-song queue, Gamma Song at index 0, is stored before QueuePlaylist opens. Its id
        // comes from the media store and its path from the music directory.
        ArrayList<SongInfoModel> queue = new ArrayList<>();
        queue.add(new SongInfoModel(audioId(Device.GAMMA), Device.GAMMA, "", "", null, 0, 1000L,
                new File(music, "gamma.wav").getPath(), 1L, null));
        new StorageUtil(app).storeAudio(queue);
        new StorageUtil(app).storeAudioIndex(0);
        QueuePlaylist screen = open(QueuePlaylist.class, new Intent());
        assertSurfaceShown(row(screen.findViewById(R.id.recyclerView_queue), 1, 0), R.id.songName, Device.GAMMA);
    }

    @Test
    public void playlistRowShowsAndSwipesOpenToItsRemoveButton() {
        // Creates the playlist "Mix", whose id is the last segment of the returned URI, and
        // inserts Beta Song as its member at play order 0.
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Mix");
        long playlist = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name).getLastPathSegment());
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId(Device.BETA));
        member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
        app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), member);
        PlayListUser screen = open(PlayListUser.class, new Intent()
                .putExtra("playListID", playlist).putExtra("playlistName", "Mix"));
        View row = row(screen.findViewById(R.id.recyclerview_userid_inside), 1, 0);
        assertSurfaceShown(row, R.id.indivitual_song_textview, Device.BETA);

        // a finger drawn leftwards across the row, as the list hands it the touches
        int y = row.getHeight() / 2, from = row.getWidth() - 100;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int dx = 20; dx <= 100; dx += 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + dx, MotionEvent.ACTION_MOVE, from - dx, y, 0));
        }
        View surface = row.findViewById(R.id.card_view);
        View remove = row.findViewById(2131296353);
        // After the swipe, the card's left edge is negative, and the view with this resource id
        // must be visible, as tall as the card and starting at the card's right edge.
        assertTrue("the surface follows the finger", surface.getLeft() < 0);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertTrue("the remove view has a size", remove.getWidth() > 0 && remove.getHeight() == surface.getHeight());
        assertEquals("the remove view comes out beside the surface", surface.getRight(), remove.getLeft());
    }

    /**
     * Looks up a song's media store _id by its title. The test fails if no row matches, and the
     * cursor is closed by the try.
     */
    private long audioId(String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }
}
