/*
 * Checks the small and medium home-screen widget providers against the media player service. Each
 * test resets the service's statics and stores the queue, then place enables one provider and
 * creates its widget through Robolectric's AppWidgetManager shadow. The widget's views are read
 * back from that shadow. Clicks on widget buttons fire PendingIntents that start the service, and
 * tap builds the service on the first such intent and delivers each one through onStartCommand.
 * Widget text and images may change only after work on other threads, so checks on them go through
 * waitFor from PlaybackServiceTest.
 */
package com.pelnotra.musicana.pro.service;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetSmall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.pelnotra.musicana.pro.service.PlaybackServiceTest.current;
import static com.pelnotra.musicana.pro.service.PlaybackServiceTest.idle;
import static com.pelnotra.musicana.pro.service.PlaybackServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The small and medium home-screen widgets: the current song, their buttons driving the service, opening the app. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private StorageUtil storage;
    private ArrayList<SongInfoModel> queue;
    private AppWidgetManager widgets;
    private ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() {
        // The same resets as PlaybackServiceTest, since the statics outlive a test in the sandbox.
        PlaybackServiceTest.freshSingletons();
        Device.install();
        app = RuntimeEnvironment.getApplication();
        MediaPlayerService.instance = null;
        MediaPlayerService.mediaPlayer = new MediaPlayer();
        storage = new StorageUtil(app);
        queue = PlaybackServiceTest.songs(app);
        storage.storeAudio(queue);
        widgets = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        PlaybackServiceTest.freshSingletons();
        MediaPlayerService.instance = null;
        MediaPlayerService.mediaPlayer = new MediaPlayer();
    }

    /** Places a widget as the launcher does: the provider is enabled, then the widget is made and updated. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // The service's update broadcast names its provider; Robolectric hands it to every receiver of the action,
        // so the other widget provider (no widget of it is placed) leaves the receivers.
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            // The registered receivers are copied first, so unregistering does not change the list
            // being iterated.
            if (w.broadcastReceiver instanceof AppWidgetProvider && !provider.isInstance(w.broadcastReceiver)) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        // The ENABLED broadcast is addressed to the provider's component, as the launcher sends it
        // before the first widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, provider)));
        idle(10);
        // The returned id is the widget whose views text, image and tap read.
        return shadowOf(widgets).createWidget(provider, layout);
    }

    private String text(int widget, int id) {
        // getViewFor gives the views the provider last set for that widget id.
        return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(id)).getText().toString();
    }

    private int image(int widget, int id) {
        ImageView view = shadowOf(widgets).getViewFor(widget).findViewById(id);
        // The drawable's resource id is compared with R.drawable values, for example ic_pause once
        // a song plays.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps a widget button; the service is not running, so the widget starts it with its action, which is delivered. */
    private void tap(int widget, int id, String action) {
        View button = shadowOf(widgets).getViewFor(widget).findViewById(id);
        assertTrue(button.performClick());
        idle(10);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the button starts the service", started);
        assertEquals("com.pelnotra.musicana.pro." + action, started.getAction());
        // The service is created only on the first tap. Later taps deliver their intent to the
        // same instance.
        if (service == null) {
            service = Robolectric.buildService(MediaPlayerService.class, started).create();
        }
        // Start id 1 is reused for each delivery.
        service.withIntent(started).startCommand(0, 1);
        idle(30);
    }

    @Test
    public void smallWidgetShowsTheSongPlaysNextAndOpensTheApp() {
        // Index 0 is stored before placing, so the widget shows Alpha.
        storage.storeAudioIndex(0);
        int widget = place(MusicanaWidgetSmall.class, R.layout.music_musicana_widget_small);
        // Enabling the small provider records its type in storage.
        assertEquals("WidgetSmall", storage.getWidgetType());
        waitFor("the widget shows the current song", () -> Device.ALPHA.equals(text(widget, R.id.song_name)));
        assertEquals("Artist One", text(widget, R.id.artist_name));

        tap(widget, R.id.skip_next, "ACTION_PLAY_NEXT_WIDGET");
        assertEquals(Device.BETA, current(queue));
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        waitFor("the service refreshes the widget", () -> Device.BETA.equals(text(widget, R.id.song_name)));
        waitFor("a playing song shows the pause button", () -> image(widget, R.id.skip_play_pause) == R.drawable.ic_pause);

        tap(widget, R.id.skip_previous, "ACTION_PLAY_PREVIOUS_WIDGET");
        assertEquals(Device.ALPHA, current(queue));

        // This button opens MainActivity instead of starting the service.
        assertTrue(shadowOf(widgets).getViewFor(widget).findViewById(R.id.refresh_widget).performClick());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void smallWidgetShowsASongWhoseArtworkLoadsWithNoServiceRunning() throws Exception {
        // An 8×8 PNG in the cache gives Gamma a real artwork file to load.
        File art = new File(app.getCacheDir(), "art.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        queue.get(2).setAlbumIDArtwork(art.getAbsolutePath());
        storage.storeAudio(queue);
        storage.storeAudioIndex(2);
        // No button is tapped, so service stays null, the test runs without the service, and
        // tearDown skips the destroy.
        int widget = place(MusicanaWidgetSmall.class, R.layout.music_musicana_widget_small);
        waitFor("the widget shows the song", () -> Device.GAMMA.equals(text(widget, R.id.song_name)));
        assertEquals("Artist Two", text(widget, R.id.artist_name));
    }

    @Test
    public void mediumWidgetPlaysPausesAndGoesBackFromAStoppedService() {
        storage.storeAudioIndex(1);
        int widget = place(MusicanaWidgetMedium.class, R.layout.musicana_widget_medium);
        waitFor("the widget shows the current song", () -> Device.BETA.equals(text(widget, R.id.recent_song_title)));

        // With the service stopped, the play/pause action starts the stored song, Beta.
        tap(widget, R.id.widget_play_pause, "ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
        assertEquals("the stopped service plays the stored song", Device.BETA, current(queue));
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        waitFor("a playing song shows the pause button", () -> image(widget, R.id.widget_play_pause) == R.drawable.ic_pause_btn);

        // A second tap on the same button pauses.
        tap(widget, R.id.widget_play_pause, "ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());

        // Previous from Beta goes back to Alpha, and the widget text follows.
        tap(widget, R.id.widget_previous, "ACTION_PLAY_PREVIOUS_WIDGET");
        assertEquals(Device.ALPHA, current(queue));
        waitFor("the widget follows", () -> Device.ALPHA.equals(text(widget, R.id.recent_song_title)));

        // The album art opens the app, like the small widget's refresh button.
        assertTrue(shadowOf(widgets).getViewFor(widget).findViewById(R.id.albumArt).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
