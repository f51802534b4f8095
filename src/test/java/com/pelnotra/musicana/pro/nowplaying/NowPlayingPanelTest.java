/*
 * Runs the now-playing panel of BaseActivity in each of the four styles stored through
 * StorageUtil.setSelectScreen, from an album screen, the Songs tab or the queue screen. In each
 * case it taps a song, then does the system's part by starting and binding MediaPlayerService from
 * the intent the tap recorded. The tests share static state with the app:
 * BaseActivity.serviceBound and MediaPlayerService.instance and mediaPlayer. They also share the
 * fields screen and service, and setUp and close reset all of these. Most tests loop over styles 0
 * to 3 and call close at the end of each round, so every round builds a fresh activity and
 * service. The id arrays turn one control into its view id in the chosen style. Time is moved by
 * idling the main looper, which lets broadcasts, player preparation and the one-second progress
 * ticks happen.
 */
package com.pelnotra.musicana.pro.nowplaying;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;
import com.pelnotra.musicana.pro.views.activity.SongLyricsActivity;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen2;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen3;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen4;
import com.pelnotra.musicana.pro.views.fragments.SlidingUpPanelFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The now-playing panel of BaseActivity in its four styles, driven from a real list screen (an album's songs)
 * and the real player service on the device stand-in's songs.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingPanelTest {

    /** Per style (index = stored screen): fragment class and the ids of its views. */
    private static final Class<?>[] SCREEN = {SlidingUpPanelFragment.class, NowPlayingScreen2.class,
            NowPlayingScreen3.class, NowPlayingScreen4.class};
    /**
     * Each id array below has four entries, aligned with SCREEN, so entry [style] is the view in
     * that style's layout. Some styles share an id, for example full_song_name for styles 1 and 2
     * in FULL_TITLE, and overflow_menu for styles 0, 2 and 3 in OVERFLOW.
     */
    private static final int[] MINI_TITLE = {R.id.song_slide_name, R.id.slide_song_name, R.id.songNameRoot, R.id.SongNameSlide};
    private static final int[] FULL_TITLE = {R.id.song_name_full, R.id.full_song_name, R.id.full_song_name, R.id.fullSongName};
    /**
     * The tests pause with PLAY_PAUSE and resume with MINI_PLAY, and after a pause both must still
     * be clickable.
     */
    private static final int[] PLAY_PAUSE = {R.id.slide_song_image, R.id.play_pause_image, R.id.play_pause_image, R.id.play_pause_np};
    private static final int[] MINI_PLAY = {R.id.music_play_around_song, R.id.slide_play_image, R.id.play_button_slide, R.id.playSlideImage};
    private static final int[] NEXT = {R.id.next_song, R.id.next_songplayer, R.id.next_button, R.id.nextSong};
    private static final int[] PREVIOUS = {R.id.previous_song, R.id.previous_songplayer, R.id.previous_button, R.id.previousSong};
    private static final int[] SHUFFLE = {R.id.shuffle_song, R.id.shuffle_songplayer, R.id.shuffle_button, R.id.nps1_shuffleSong};
    private static final int[] REPEAT = {R.id.repeat, R.id.repeat_songplayer, R.id.repeat_button, R.id.nps1_repeatSong};
    /**
     * After 1.1 s of looper time, the tests expect these views to read "0:01".
     */
    private static final int[] ELAPSED = {R.id.time, R.id.song_duration_np, R.id.duration_timer, R.id.durationTimer};
    private static final int[] QUEUE = {R.id.play_queue, R.id.play_queue_image, R.id.queueImage, R.id.QueueImage};
    private static final int[] OVERFLOW = {R.id.overflow_menu, R.id.now_playing_overflow, R.id.overflow_menu, R.id.overflow_menu};
    /**
     * The bar is only checked for styles above 0, and the seek test drives the listeners of styles
     * 1 and 2.
     */
    private static final int[] BAR = {R.id.duration_seekbar1, R.id.circular_seek_bar, R.id.circular_seekBar, R.id.circularSeekBar};
    private static final int[] DOWN = {R.id.down_arrow, R.id.down_arrow_now, R.id.down_arrow, R.id.downArrow};

    /**
     * Set in setUp. close still checks it for null, since tearDown runs even when setUp failed
     * before the assignment.
     */
    private Application app;
    /**
     * Whichever activity the test has open: AlbumsSong, MainActivity or QueuePlaylist. close takes
     * it down and clears it.
     */
    private ActivityController<? extends BaseActivity> screen;
    /**
     * Built anew by each startsThePlayer call, so close destroys only the controller built last.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() {
        Device.install();
        app = RuntimeEnvironment.getApplication();
        // statics of the app outlive a test in Robolectric's sandbox: start each from a stopped player
        BaseActivity.serviceBound = false;
        MediaPlayerService.instance = null;
        // A new, unprepared player replaces the previous test's player, so isPlaying starts out
        // false.
        MediaPlayerService.mediaPlayer = new MediaPlayer();
    }

    @After
    public void tearDown() {
        close();
    }

    /**
     * Serves both as teardown and as the end of each loop round. It resets the same statics as
     * setUp, so the next round starts from a stopped player again.
     */
    private void close() {
        try {
            // The activity is walked down its lifecycle in order (pause, stop, destroy) before the
            // service is destroyed.
            if (screen != null) screen.pause().stop().destroy();
            if (service != null) service.destroy();
        } catch (RuntimeException ignored) {
            // a failure in teardown must not hide the test's own result
        }
        // These resets sit outside the try, so they happen even when teardown threw.
        screen = null;
        service = null;
        BaseActivity.serviceBound = false;
        MediaPlayerService.instance = null;
        MediaPlayerService.mediaPlayer = new MediaPlayer();
        // Clears the recorded start intents, so the next round's getNextStartedService sees only
        // its own taps.
        if (app != null) shadowOf(app).clearStartedServices();
    }

    /** Opens the album "First Album" (Alpha Song, Beta Song) with the given now-playing style stored. */
    private AlbumsSong openAlbum(int style) {
        // The style is stored before the activity is built, because the panel fragment checked in
        // the tests depends on it.
        new StorageUtil(app).setSelectScreen(style);
        Intent intent = new Intent(app, AlbumsSong.class)
                .putExtra("album_id", 1L)
                .putExtra("total_songs", "2")
                .putExtra("artist_name", "Artist One")
                .putExtra("album_name", "First Album")
                .putExtra("album_art", "content://media/external/audio/albumart/1");
        // setup() runs the activity through create, start and resume, and the idle then runs the
        // work that was posted meanwhile.
        ActivityController<AlbumsSong> album = Robolectric.buildActivity(AlbumsSong.class, intent).setup();
        screen = album;
        shadowOf(getMainLooper()).idle();
        return album.get();
    }

    /** The main screen on its Songs tab (whose songs carry their album), with the given now-playing style stored. */
    private MainActivity openSongsTab(int style) {
        new StorageUtil(app).setSelectScreen(style);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = (MainActivity) screen.get();
        // Each check advances the looper clock by 50 ms. The Songs tab is ready once its adapter
        // holds 3 songs, while the album holds 2.
        waitFor("the Songs tab lists the songs", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView list = main.findViewById(R.id.songsRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        return main;
    }

    /** Taps the row, then plays the system's part: starts the service the tap asked for and binds it. */
    private MediaPlayerService tapSong(BaseActivity host, int row) {
        // The list id depends on the host: the album screen and the Songs tab use different
        // RecyclerViews.
        RecyclerView list = host.findViewById(host instanceof AlbumsSong ? R.id.albumSongRecyclerView : R.id.songsRecyclerView);
        // The list gets an exact 480 x 4000 px measure and layout, so it creates view holders for
        // its rows. Without this, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " of the album is shown", holder);
        return startsThePlayer(holder.itemView);
    }

    /** Taps the view, then plays the system's part: starts the service the tap asked for and binds it. */
    private MediaPlayerService startsThePlayer(View tapped) {
        // The controller is built before the tap so its binder can be registered. When the
        // activity binds to MediaPlayerService, it receives this instance's binder.
        service = Robolectric.buildService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(null));
        tapped.performClick();
        shadowOf(getMainLooper()).idle();   // a panel button's broadcast
        // Pops the first start intent recorded since the last clear and checks that it names
        // MediaPlayerService.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the tap starts the player service", started);
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        // Creates the service and hands it the tap's intent with flags 0 and start id 1.
        service.withIntent(started).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));   // the player prepares (10 ms) and starts
        return service.get();
    }

    /** Runs the main looper (without moving the clock) until the condition holds; Glide answers from its own threads. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Up to 3000 checks with 10 ms of real sleep each, roughly 30 s, give other threads time
        // to answer. After that the assertion fails with the given description.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Waits for the view with this id to show the text.
     */
    private static void waitForText(BaseActivity album, int id, String text) {
        TextView view = album.findViewById(id);
        try {
            waitFor("shows " + text, () -> text.contentEquals(view.getText()));
        } catch (AssertionError e) {
            assertEquals(view.toString(), text, view.getText().toString());
        }
    }

    /** Lets a slide of the panel run to its end: the frames in which the sliding layout computes its scroll. */
    private static void settle(BaseActivity album) {
        // 40 frames of 16 ms advance the clock by 640 ms. computeScroll is called by hand after
        // each frame so the layout's scroll moves forward.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            album.slidingUpPanelLayout.computeScroll();
        }
    }

    /**
     * Requests the expanded state, lets the slide finish, and checks that the panel got there.
     */
    private static void expand(BaseActivity album) {
        album.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
        settle(album);
        assertEquals(PanelState.EXPANDED, album.slidingUpPanelLayout.getPanelState());
    }

    /**
     * performClick returns true only when a click listener is attached, so a view without a
     * handler fails here. The idle then runs what the click posted.
     */
    private static void click(BaseActivity album, int id) {
        View view = album.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aSongTappedInAListPlaysAndShowsInThePanel() {
        // Style 0 uses SlidingUpPanelFragment. Before any song has played, the panel is hidden.
        AlbumsSong album = openAlbum(0);
        assertEquals(PanelState.HIDDEN, album.slidingUpPanelLayout.getPanelState());

        tapSong(album, 0);

        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // The tap stores the album's two songs as the queue, with the tapped row 0 as the current
        // index.
        assertEquals(0, new StorageUtil(app).loadAudioIndex());
        assertEquals(2, new StorageUtil(app).loadAudio().size());
        waitForText(album, R.id.song_slide_name, Device.ALPHA);
        waitForText(album, R.id.song_name_full, Device.ALPHA);
        // The panel is allowed to finish sliding before its COLLAPSED state is checked.
        settle(album);
        assertEquals(PanelState.COLLAPSED, album.slidingUpPanelLayout.getPanelState());
        assertTrue(BaseActivity.serviceBound);
        // Compares identity: the activity's player must be the very object the service published
        // as its instance.
        assertTrue(album.player == MediaPlayerService.instance);
    }

    @Test
    public void eachStyleShowsTheSongAndItsProgressAndPlayPauseDrivesThePlayer() {
        for (int style = 0; style < 4; style++) {
            AlbumsSong album = openAlbum(style);
            tapSong(album, 1);
            // The fragment in the panel container must have the class SCREEN gives for this style.
            Fragment panel = album.getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
            assertEquals(SCREEN[style], panel.getClass());
            waitForText(album, MINI_TITLE[style], Device.BETA);
            waitForText(album, FULL_TITLE[style], Device.BETA);

            // 1.1 s of looper time lets the elapsed text pass one second.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
            TextView elapsed = album.findViewById(ELAPSED[style]);
            assertEquals("style " + style, "0:01", elapsed.getText().toString());
            if (style > 0) {
                SeekBar bar = album.findViewById(BAR[style]);
                // A maximum of 3000 matches Beta Song's length in milliseconds, so after 1.1 s of
                // play the progress must be at least 1000.
                assertEquals("style " + style + ": the bar spans the song", 3000, bar.getMax());
                assertTrue(bar.getProgress() >= 1000);
            }

            click(album, PLAY_PAUSE[style]);
            assertFalse("style " + style + " pauses", MediaPlayerService.mediaPlayer.isPlaying());
            assertTrue(album.findViewById(PLAY_PAUSE[style]).isClickable());
            click(album, MINI_PLAY[style]);
            assertTrue("style " + style + " resumes", MediaPlayerService.mediaPlayer.isPlaying());
            close();
        }
    }

    @Test
    public void nextPreviousShuffleRepeatAndQueueInEachStyle() {
        for (int style = 0; style < 4; style++) {
            AlbumsSong album = openAlbum(style);
            StorageUtil storage = new StorageUtil(app);
            // Starts on row 0 (Alpha). Next moves the stored index to 1 (Beta), and previous
            // brings it back to Alpha. The 30 ms idles let the player prepare each new song.
            tapSong(album, 0);
            waitForText(album, MINI_TITLE[style], Device.ALPHA);

            click(album, NEXT[style]);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
            waitForText(album, MINI_TITLE[style], Device.BETA);
            assertEquals(1, storage.loadAudioIndex());
            click(album, PREVIOUS[style]);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
            waitForText(album, MINI_TITLE[style], Device.ALPHA);

            // Starting from its initial value, the first repeat click must store 1 and the second
            // 2.
            click(album, REPEAT[style]);
            assertEquals("style " + style, 1, storage.getRepeatStatus());
            click(album, REPEAT[style]);
            assertEquals(2, storage.getRepeatStatus());
            // Shuffle is compared with the value read before the click, so the test holds whatever
            // shuffle state is stored.
            boolean shuffle = storage.getShuffleStatus();
            click(album, SHUFFLE[style]);
            assertEquals(!shuffle, storage.getShuffleStatus());

            // The queue button is clicked only once the panel is fully expanded.
            expand(album);
            click(album, QUEUE[style]);
            Intent queue = shadowOf(app).getNextStartedActivity();
            assertEquals(QueuePlaylist.class.getName(), queue.getComponent().getClassName());
            close();
        }
    }

    /** Expands the panel and opens its overflow menu; returns the menu's click handler. */
    private static PopupMenu overflow(BaseActivity host, int style) {
        expand(host);
        ImageView overflow = host.findViewById(OVERFLOW[style]);
        assertEquals("style " + style + ": the icon is drawn", 255, overflow.getImageAlpha());
        assertEquals(1f, overflow.getAlpha(), 0f);
        click(host, OVERFLOW[style]);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(6, popup.getMenu().size());
        return popup;
    }

    @Test
    public void overflowMenuOfEachStyleOpensTheRightScreens() {
        for (int style = 0; style < 4; style++) {
            AlbumsSong album = openAlbum(style);
            // Equalizer choice 1 is stored before the tap. With it, item 2 is expected to open
            // MusicanaEqualizer.
            new StorageUtil(app).setEqualizerChoice(1);
            tapSong(album, 0);
            waitForText(album, MINI_TITLE[style], Device.ALPHA);
            PopupMenu popup = overflow(album, style);
            Menu menu = popup.getMenu();
            PopupMenu.OnMenuItemClickListener items = shadowOf(popup).getOnMenuItemClickListener();

            // Items are run through the menu's listener directly. By position they are lyrics,
            // share, equalizer, add to playlist, artist and album.
            items.onMenuItemClick(menu.getItem(0));
            Intent lyrics = shadowOf(app).getNextStartedActivity();
            assertEquals("style " + style, SongLyricsActivity.class.getName(), lyrics.getComponent().getClassName());
            Bundle details = lyrics.getBundleExtra("SongDetails");
            assertEquals(Device.ALPHA, ((SongInfoModel) details.getSerializable("SongInfoModelObj")).getSongName());

            items.onMenuItemClick(menu.getItem(1));
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertNotNull("style " + style + " shares", chooser);
            assertEquals("style " + style, Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps an ACTION_SEND intent. Its data is a content URI with the app's
            // provider authority, and its path ends in the playing song's file name.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("com.pelnotra.musicana.pro.provider", send.getData().getAuthority());
            assertTrue(send.getData().getPath().endsWith("alpha.wav"));

            items.onMenuItemClick(menu.getItem(2));
            Intent equalizer = shadowOf(app).getNextStartedActivity();
            assertEquals("style " + style, MusicanaEqualizer.class.getName(), equalizer.getComponent().getClassName());

            // The newest dialog is compared before and after the click to prove that the click
            // showed a new one. It is then dismissed.
            Dialog before = ShadowDialog.getLatestDialog();
            items.onMenuItemClick(menu.getItem(3));
            Dialog playlists = ShadowDialog.getLatestDialog();
            assertTrue("style " + style + ": the playlist chooser shows", playlists != before && playlists.isShowing());
            playlists.dismiss();

            items.onMenuItemClick(menu.getItem(4));
            Intent artist = shadowOf(app).getNextStartedActivity();
            assertEquals("style " + style, ArtistSong.class.getName(), artist.getComponent().getClassName());
            assertEquals("Artist One", artist.getStringExtra("artist_name"));
            // The artist track count is checked as the string "2", the same value the album was
            // opened with.
            assertEquals("2", artist.getStringExtra("artist_tracks"));

            items.onMenuItemClick(menu.getItem(5));
            Intent albumIntent = shadowOf(app).getNextStartedActivity();
            assertNotNull("style " + style + " opens the album", albumIntent);
            assertEquals("First Album", albumIntent.getStringExtra("album_name"));

            close();
        }
    }

    @Test
    public void shareAfterANextSharesTheSongNowPlayingInEachStyle() {
        for (int style = 0; style < 4; style++) {
            new StorageUtil(app).storeAudioIndex(0);   // the panel opens on Alpha Song (from the round before, if any)
            AlbumsSong album = openAlbum(style);
            tapSong(album, 0);
            click(album, NEXT[style]);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
            waitForText(album, MINI_TITLE[style], Device.BETA);
            PopupMenu popup = overflow(album, style);
            // Item 1 is share. After next, it must name the new song's file, beta.wav, not the
            // file tapped first.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertNotNull("style " + style + " shares", chooser);
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue("style " + style, send.getData().getPath().endsWith("beta.wav"));
            close();
        }
    }

    @Test
    public void goToAlbumOfEachStyleOpensTheAlbumOfASongFromTheSongsTab() {
        for (int style = 0; style < 4; style++) {
            // Uses the Songs tab, so the album to open comes from the song's own data and not from
            // an album screen's extras.
            MainActivity main = openSongsTab(style);
            tapSong(main, 0);
            waitForText(main, MINI_TITLE[style], Device.ALPHA);
            PopupMenu popup = overflow(main, style);
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(5));
            Intent albumIntent = shadowOf(app).getNextStartedActivity();
            assertNotNull("style " + style, albumIntent);
            assertEquals(AlbumsSong.class.getName(), albumIntent.getComponent().getClassName());
            assertEquals("First Album", albumIntent.getStringExtra("album_name"));
            assertEquals("2", albumIntent.getStringExtra("total_songs"));
            close();
        }
    }

    /** With the player service gone (the app left and reopened), the panel's play, previous and next play from the stored song. */
    @Test
    public void playWithNoServiceRunningPlaysTheStoredSongInEachStyle() {
        for (int style = 0; style < 4; style++) {
            // Plays Beta Song, then close destroys the service and clears the statics, so the
            // reopened album has only the stored queue and index 1.
            tapSong(openAlbum(style), 1);
            close();
            AlbumsSong album = openAlbum(style);
            waitForText(album, MINI_TITLE[style], Device.BETA);
            // Play with no service must start one on the stored song and keep index 1.
            startsThePlayer(album.findViewById(MINI_PLAY[style]));
            assertTrue("style " + style, MediaPlayerService.mediaPlayer.isPlaying());
            assertEquals(1, new StorageUtil(app).loadAudioIndex());
            close();

            album = openAlbum(style);
            // Traces the stored index: from 1, previous plays Alpha at index 0, and the next
            // round's next goes back to Beta at index 1.
            startsThePlayer(album.findViewById(PREVIOUS[style]));
            waitForText(album, MINI_TITLE[style], Device.ALPHA);
            assertTrue("style " + style, album.findViewById(MINI_PLAY[style]).isClickable());
            assertTrue("style " + style, album.findViewById(PLAY_PAUSE[style]).isClickable());
            close();
            album = openAlbum(style);
            startsThePlayer(album.findViewById(NEXT[style]));
            waitForText(album, MINI_TITLE[style], Device.BETA);
            assertEquals(1, new StorageUtil(app).loadAudioIndex());
            close();
        }
    }

    @Test
    public void aSeekFromTheBarLandsWhereTheBarIs() {
        // styles 2 and 3 (NowPlayingScreen2 and 3) let the user drag their bar; it is in milliseconds
        for (int style = 1; style <= 2; style++) {
            AlbumsSong album = openAlbum(style);
            tapSong(album, 1);
            // Plays 1.1 s and then pauses, so the position cannot move after the seek.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
            SeekBar bar = album.findViewById(BAR[style]);
            click(album, PLAY_PAUSE[style]);
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());

            // Calls the bar's listener as a user drag (fromUser true) to 2000. The player must
            // then be at 2000 ms.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
            shadowOf(getMainLooper()).idle();
            assertEquals("style " + style, 2000, MediaPlayerService.mediaPlayer.getCurrentPosition());
            close();
        }
    }

    @Test
    public void theDownArrowOfEachStyleCollapsesThePanelAndKeepsTheScreen() {
        for (int style = 0; style < 4; style++) {
            AlbumsSong album = openAlbum(style);
            tapSong(album, 0);
            expand(album);
            assertEquals(PanelState.EXPANDED, album.slidingUpPanelLayout.getPanelState());
            // The down arrow must collapse the panel without finishing the album screen.
            click(album, DOWN[style]);
            settle(album);
            assertEquals("style " + style, PanelState.COLLAPSED, album.slidingUpPanelLayout.getPanelState());
            assertFalse("style " + style, album.isFinishing());
            close();
        }
        // the queue screen leaves Back to BaseActivity: Back closes the open panel, not the screen
        ActivityController<QueuePlaylist> played = Robolectric.buildActivity(QueuePlaylist.class).setup();
        // Stored in screen, so tearDown also destroys this activity.
        screen = played;
        expand(played.get());
        played.get().onBackPressed();
        settle(played.get());
        assertEquals(PanelState.COLLAPSED, played.get().slidingUpPanelLayout.getPanelState());
        assertFalse(played.get().isFinishing());
    }
}
