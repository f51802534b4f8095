/*
 * Drives the media player service in Robolectric and checks playback, queue movement, repeat and
 * shuffle, notifications, media and headset buttons, audio interruptions, sensors and the release
 * of resources. Each test resets the service's statics, stores the three-song queue through
 * StorageUtil and starts the service with a PlayNewAudio intent through play. Later steps reach
 * the service through local broadcasts, started-service intents, system broadcasts or shadowed
 * system callbacks. idle advances the main looper's clock so that song ends and delays happen at
 * set points. Assertions learn which song is loaded from the shadow MediaPlayer's data source.
 * WidgetTest reuses songs, freshSingletons, current, idle and waitFor.
 */
package com.pelnotra.musicana.pro.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback service driven with the app's own intents and broadcasts on the device stand-in's songs
 * (queue in title order: Alpha 2 s, Beta 3 s, Gamma 2.5 s).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    /**
     * Prefix joined with an action name to make the service's intent actions, for example P +
     * "ACTION_PLAY_NEXT".
     */
    static final String P = "com.pelnotra.musicana.pro.";

    private Application app;
    private StorageUtil storage;
    private ArrayList<SongInfoModel> queue;
    private ServiceController<MediaPlayerService> service;
    /**
     * Both sensors are added to the shadow SensorManager in setUp, so the tests can send events to
     * whatever listeners the service registers.
     */
    private Sensor accelerometer;
    private Sensor proximity;

    @Before
    public void setUp() {
        // Shared singletons are cleared before Device.install runs, and cleared again in tearDown.
        freshSingletons();
        Device.install();
        app = RuntimeEnvironment.getApplication();
        // The call-state tests need this permission granted before the service is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the app's statics outlive a test in Robolectric's sandbox: each test starts from a stopped player
        MediaPlayerService.instance = null;
        MediaPlayerService.mediaPlayer = new MediaPlayer();
        BaseActivity.serviceBound = false;
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The proximity test sends 5, this maximum, as a far reading and 0 as a near one.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(proximity);
        storage = new StorageUtil(app);
        // songs asserts three entries, so setUp fails here if the media data is missing.
        queue = songs(app);
        // The service reads the queue and index from storage, so the queue must be stored before
        // play runs.
        storage.storeAudio(queue);
    }

    @After
    public void tearDown() {
        // Only a started service is destroyed. A test that destroys it itself sets the field to
        // null to avoid a second destroy.
        if (service != null) service.destroy();
        freshSingletons();
        MediaPlayerService.instance = null;
        MediaPlayerService.mediaPlayer = new MediaPlayer();
    }

    static void freshSingletons() {
        Device.freshSingletons();
    }

    /** The songs as the Songs tab reads them from the media store, in title order. */
    static ArrayList<SongInfoModel> songs(Context context) {
        // With the cursor sorted by TITLE, the list is Alpha, Beta, Gamma at indexes 0, 1 and 2,
        // matching the indexes the tests store.
        ArrayList<SongInfoModel> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.Media.TITLE)) {
            while (c.moveToNext()) {
                long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                list.add(new SongInfoModel(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)), null,
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)), 0,
                        c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)), albumId,
                        "content://media/external/audio/albumart/" + albumId));
            }
        }
        assertEquals(3, list.size());
        return list;
    }

    /** As BaseActivity.playAudio does with no service bound: stores the index and starts the service. */
    private MediaPlayerService play(int index) {
        // The index is stored before the service starts, because the PlayNewAudio action plays the
        // stored queue entry.
        storage.storeAudioIndex(index);
        // Flags 0 and start id 1. The other delivery paths use start ids 2 and 3.
        service = Robolectric.buildService(MediaPlayerService.class,
                new Intent(app, MediaPlayerService.class).setAction(P + "PlayNewAudio")).create().startCommand(0, 1);
        // 30 ms of looper time lets the player prepare and start, so playing() and current() are
        // settled when play returns.
        idle(30);
        return service.get();
    }

    static void idle(long ms) {
        // idleFor moves the looper clock and runs every task that falls due on the way. For
        // example, idle(2100) passes the 2 s end of Alpha.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(Intent intent) {
        // The service's own actions go through LocalBroadcastManager, while system broadcasts such
        // as ACTION_AUDIO_BECOMING_NOISY are sent with app.sendBroadcast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle(30);
    }

    private void send(String action) {
        send(new Intent(P + action));
    }

    /** The title of the song the player holds, or null. */
    static String current(List<SongInfoModel> songs) {
        // Each song's path is converted with DataSource.toDataSource and compared with what the
        // player was given. The first match wins, which is harmless with repeated songs because
        // repeats share a title. The result is null when nothing matching is loaded.
        DataSource source = shadowOf(MediaPlayerService.mediaPlayer).getDataSource();
        for (SongInfoModel s : songs) {
            if (DataSource.toDataSource(s.getData()).equals(source)) return s.getSongName();
        }
        return null;
    }

    private String current() {
        return current(queue);
    }

    private static boolean playing() {
        return MediaPlayerService.mediaPlayer.isPlaying();
    }

    private static int position() {
        return MediaPlayerService.mediaPlayer.getCurrentPosition();
    }

    /** Runs the main looper without moving the clock until the condition holds (Glide answers from its threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // The loop runs at most 300 rounds of 10 ms real sleep, about 3 s in all. idle() runs due
        // tasks without moving the clock, so song positions stay put while the test waits for
        // other threads.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the loop goes on to its final check.
                Thread.currentThread().interrupt();
            }
        }
        // The message names the awaited state when the wait runs out.
        assertTrue(what, condition.getAsBoolean());
    }

    private Notification foreground() {
        // The notification may appear only after artwork loading answers, so the test waits for it
        // instead of asserting at once.
        waitFor("the service posts its notification", () -> shadowOf(service.get()).getLastForegroundNotification() != null);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /** What the system does with a media-button PendingIntent: MediaButtonReceiver starts the service with it. */
    private void deliverToService(PendingIntent pendingIntent) throws Exception {
        // The media-button intent must reach both onStartCommand and the session callback, as the
        // system would deliver it.
        pendingIntent.send();
        idle(10);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the button starts the service", started);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, started.getAction());
        // Start id 2 separates this delivery from the initial start, which used 1.
        service.withIntent(started).startCommand(0, 2);
        toSession(started);
        idle(30);
    }

    private void mediaButton(KeyEvent event) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
        // This skips the PendingIntent step and feeds the key straight to onStartCommand and then
        // to the session.
        service.withIntent(intent).startCommand(0, 3);
        toSession(intent);
        idle(10);
    }

    /**
     * The system's part of MediaButtonReceiver.handleIntent: the key the service hands its session's controller
     * reaches the session's callback (Robolectric's MediaController does not pass it on).
     */
    private void toSession(Intent mediaButtonIntent) throws Exception {
        // dispatchMediaButton is not public, so it is looked up and called by reflection, with a
        // RemoteUserInfo naming this package and pid and uid 0.
        MediaSession session = (MediaSession) session().getMediaSession();
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton",
                MediaSessionManager.RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(session, new MediaSessionManager.RemoteUserInfo(app.getPackageName(), 0, 0), mediaButtonIntent);
    }

    /** A private field of the object, or of a class it extends. */
    private static Object field(Object owner, String name) {
        // The search moves up the class chain one superclass at a time. A NoSuchFieldException
        // means trying the parent, and an AssertionError is thrown when no class declares the
        // name.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private MediaSessionCompat session() {
        return (MediaSessionCompat) field(service.get(), "mediaSession");
    }

    /** What the service gave its session (Robolectric's session controllers don't read it back). */
    private Object sessionHolds(String name) {
        // mImpl is the compat session's platform-specific implementation. The named field, such as
        // mMetadata, is read from it.
        return field(field(session(), "mImpl"), name);
    }

    /**
     * hasControl throws IllegalStateException once the effect is released, so a throw means
     * released and a normal return means still live.
     */
    private static boolean released(Object effect) {
        try {
            ((AudioEffect) effect).hasControl();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void playsTheQueueEntryAndRecordsRecentlyAndMostPlayed() {
        // play(1) starts Beta, the second entry, and the stored index stays 1.
        play(1);
        assertTrue(playing());
        assertEquals(Device.BETA, current());
        assertEquals(1, storage.loadAudioIndex());

        send("ACTION_PLAY_NEXT");
        // PlayNewAudio replays whatever index is stored, so Beta's index is put back first.
        storage.storeAudioIndex(1);
        send("PlayNewAudio");
        assertEquals(Device.BETA, current());

        MyDBHandler db = new MyDBHandler(app);
        // Recently played lists the latest song first: Beta, replayed, then Gamma. Most played
        // counts two distinct songs, with Beta, played twice, ahead of Gamma.
        assertEquals(Device.BETA, db.getRecentlyPlayed().get(0).getSongName());
        assertEquals(Device.GAMMA, db.getRecentlyPlayed().get(1).getSongName());
        assertEquals(Device.BETA, db.getMostPlayed().get(0).getSongName());
        assertEquals(2, db.getMostPlayed().size());
    }

    @Test
    public void pauseAndResumeKeepThePlace() {
        play(0);
        // 500 ms of playback gives a nonzero position to keep across the pause.
        idle(500);
        send("ACTION_PLAY_PLAY_PAUSE");
        assertFalse(playing());
        int at = position();
        idle(400);
        // 400 ms later the position has not moved, so the player is really paused.
        assertEquals(at, position());
        // A different toggle action resumes, and the position stays within 100 ms of the paused
        // one.
        send("ACTION_PLAY_SLIDE_PLAY_PAUSE");
        assertTrue(playing());
        assertEquals(Device.ALPHA, current());
        assertTrue(Math.abs(position() - at) < 100);
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueue() {
        play(0);
        send("ACTION_PLAY_NEXT");
        assertEquals(Device.BETA, current());
        send("ACTION_PLAY_NEXT");
        assertEquals(Device.GAMMA, current());
        assertEquals(2, storage.loadAudioIndex());
        send("ACTION_PLAY_PREVIOUS");
        assertEquals(Device.BETA, current());
        assertEquals(1, storage.loadAudioIndex());
        assertTrue(playing());
    }

    @Test
    public void seekbarMovesThePlayerToTheSecondGiven() {
        play(1);
        // Progress is given in seconds: 2 becomes 2000 ms, inside Beta's 3 s.
        send(new Intent(P + "ACTION_PLAY_SEEKBAR").putExtra("Progress", 2));
        assertTrue(Math.abs(position() - 2000) < 100);
        assertTrue(playing());
    }

    @Test
    public void completionMovesOnOrRepeatsOneOrWrapsAround() {
        play(0);
        // Each idle is chosen to pass exactly one song end. 2100 ms passes Alpha's 2 s end.
        idle(2100);                      // Alpha ends: repeat off plays the next song
        assertEquals(Device.BETA, current());
        storage.setRepeatStatus(1);
        // 3000 ms covers Beta's 3 s. With repeat one, Beta restarts, which is why its position is
        // below 500.
        idle(3000);                      // Beta ends: repeat one plays it again
        assertEquals(Device.BETA, current());
        assertTrue(position() < 500);
        storage.setRepeatStatus(2);
        // With repeat all, the next Beta end moves on to Gamma, and 2500 ms more reaches Gamma's
        // 2.5 s end, which wraps to index 0.
        idle(3000);                      // repeat all: Beta, then Gamma, then back to Alpha
        assertEquals(Device.GAMMA, current());
        idle(2500);
        assertEquals(Device.ALPHA, current());
        assertEquals(0, storage.loadAudioIndex());
        assertTrue(playing());

        storage.setRepeatStatus(0);
        storage.storeAudioIndex(2);
        send("PlayNewAudio");
        // 2600 ms passes Gamma's 2.5 s end. With repeat off and no next entry, the player stops
        // and the index stays 2.
        idle(2600);                      // repeat off: the queue ends with its last song
        assertFalse(playing());
        assertEquals(Device.GAMMA, current());
        assertEquals(2, storage.loadAudioIndex());
    }

    @Test
    public void shuffleOnShufflesTheQueueAndOffRestoresIt() {
        ArrayList<SongInfoModel> big = new ArrayList<>();
        // Twelve entries, each song four times, allow 12!/(4!·4!·4!) = 34650 distinct orders. A
        // shuffle therefore almost never matches the original, while three entries would match one
        // time in six.
        for (int i = 0; i < 4; i++) big.addAll(queue);
        storage.storeAudio(big);
        List<String> original = paths(big);
        play(0);

        send(new Intent(P + "ACTION_PLAY_SHUFFLE_ALL").putExtra("ShuffleStatus", "on"));
        ArrayList<SongInfoModel> shuffled = storage.loadAudio();
        assertNotEquals(original, paths(shuffled));
        // Sorted, the shuffled paths equal the sorted original, so shuffling only reorders the
        // queue.
        List<String> sorted = paths(shuffled);
        Collections.sort(sorted);
        List<String> sortedOriginal = new ArrayList<>(original);
        Collections.sort(sortedOriginal);
        assertEquals(sortedOriginal, sorted);
        // Shuffling resets the index to 0 and loads the first shuffled song.
        assertEquals(0, storage.loadAudioIndex());
        assertEquals(shuffled.get(0).getSongName(), current(big));

        send(new Intent(P + "ACTION_PLAY_SHUFFLE_ALL").putExtra("ShuffleStatus", "off"));
        // Turning shuffle off restores the exact original order and plays Alpha again.
        assertEquals(original, paths(storage.loadAudio()));
        assertEquals(Device.ALPHA, current());
        assertTrue(playing());
    }

    private static List<String> paths(List<SongInfoModel> songs) {
        List<String> paths = new ArrayList<>();
        for (SongInfoModel s : songs) paths.add(s.getData());
        return paths;
    }

    @Test
    public void defaultNotificationShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        storage.setDefaultNotiSwitch(true);
        play(0);
        Notification n = foreground();
        assertEquals(Device.ALPHA, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The actions are, in order, previous, pause and next, which the indexes below rely on.
        assertEquals(3, n.actions.length);

        deliverToService(n.actions[2].actionIntent);          // next
        assertEquals(Device.BETA, current());
        // The metadata update waits on artwork loading, so the test lets it land before pausing.
        waitFor("the session shows the new song, its artwork failed or not", () -> {
            MediaMetadataCompat meta = (MediaMetadataCompat) sessionHolds("mMetadata");
            return meta != null && Device.BETA.equals(meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        });
        deliverToService(n.actions[1].actionIntent);          // pause
        assertFalse(playing());
        deliverToService(n.actions[0].actionIntent);          // previous
        assertEquals(Device.ALPHA, current());
        assertTrue(playing());
    }

    @Test
    public void customNotificationShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        storage.setDefaultNotiSwitch(false);
        play(1);
        Notification n = foreground();
        // The RemoteViews are inflated into real views so their text can be read.
        View view = n.contentView.apply(app, null);
        assertEquals(Device.BETA, ((TextView) view.findViewById(R.id.custom_noti_songName)).getText().toString());
        assertEquals("Artist One", ((TextView) view.findViewById(R.id.custom_noti_artist)).getText().toString());
        View big = n.bigContentView.apply(app, null);
        assertEquals("First Album", ((TextView) big.findViewById(R.id.custom_noti_albumName)).getText().toString());

        // The click fires the button's PendingIntent, which starts the service. The intent then
        // goes the same two ways as in deliverToService.
        assertTrue(view.findViewById(R.id.custom_next).performClick());
        idle(10);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the next button reaches the service", started);
        service.withIntent(started).startCommand(0, 2);
        toSession(started);
        idle(30);
        assertEquals(Device.GAMMA, current());
    }

    private void headsetClicks(int clicks) throws Exception {
        for (int i = 0; i < clicks; i++) {
            // Each click is a DOWN and an UP. The 600 ms idle afterwards gives the service time to
            // act on the whole series of clicks.
            mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            mediaButton(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
        idle(600);
    }

    @Test
    public void mediaButtonsAndHeadsetClickActions() throws Exception {
        play(0);
        foreground();
        mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        idle(30);
        assertEquals(Device.BETA, current());

        // HeadsetSettings: double click = play/pause (2), triple and long click = next (1)
        storage.setDoubleClickAction(2);
        storage.setTripleClickAction(1);
        storage.setLongClickAction(1);
        headsetClicks(2);
        // With the headset switch off, custom actions are ignored, so the double click moves from
        // Beta to Gamma.
        assertEquals("switched off, a double click is the system's next", Device.GAMMA, current());
        mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        idle(30);
        assertEquals(Device.BETA, current());

        storage.setHeadsetEnableSwitch(true);
        headsetClicks(2);
        assertFalse("the double click pauses", playing());
        assertEquals(Device.BETA, current());
        headsetClicks(3);
        assertEquals("the triple click plays the next song", Device.GAMMA, current());
        assertTrue(playing());

        mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        idle(30);
        mediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        // changeTimeRepeat sets the repeat count to 1, which marks the key as held down, so the
        // pair is read as a long click.
        mediaButton(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK), 0, 1));
        idle(600);
        assertEquals("the long click plays the next song", Device.GAMMA, current());
        assertTrue(playing());
    }

    @Test
    public void audioFocusLossCallsAndUnpluggedHeadphonesPause() {
        play(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The shadow keeps the last focus request, and its listener is called directly to simulate
        // a transient loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());

        // Playback is resumed first, so the ringing call has something to pause.
        send("ACTION_PLAY_PLAY_PAUSE");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertFalse("a ringing phone pauses", playing());
        // Returning to idle resumes only the pause the call itself caused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(10);
        assertTrue("the call's pause is undone", playing());

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(10);
        assertFalse("unplugged headphones pause", playing());

        storage.setPauseHeadphone(false);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(10);
        // With setPauseHeadphone(false), the noisy broadcast neither pauses nor resumes.
        assertFalse("switched off, a paused song stays paused", playing());
        send("ACTION_PLAY_PLAY_PAUSE");
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(10);
        assertTrue("switched off, a playing song goes on", playing());
    }

    @Test
    public void aSongPausedBeforeACallStaysPausedAfterIt() {
        play(0);
        send("ACTION_PLAY_PLAY_PAUSE");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(10);
        // The player was paused by the user, not by the call, so the idle state leaves it paused.
        assertFalse(playing());
    }

    @Test
    public void shakeShufflesOnlyWhenSwitchedOn() {
        play(1);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // After 1 s of playback the position is above 900, so any restart would show.
        idle(1000);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 30f, 30f}).build());
        idle(30);
        assertTrue("switched off, a shake changes nothing", position() > 900);
        assertEquals(Device.BETA, current());

        storage.setShakeToShuffleSwitchPref(true);
        // The wait keeps the second shake from being merged with the first one.
        idle(600);                               // shakes closer together than half a second count as one
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 30f, 30f}).build());
        idle(30);
        // A position below 100 shows a fresh start. The played song is the one at the newly stored
        // index.
        assertTrue("a shake starts a song picked at random", position() < 100);
        assertEquals(queue.get(storage.loadAudioIndex()).getSongName(), current());
        assertTrue(playing());
    }

    @Test
    public void proximityPlaysNextOnlyWhenSwitchedOn() {
        play(0);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        idle(500);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        idle(30);
        assertEquals(Device.ALPHA, current());
        // Played 500 ms already, a position above 400 shows the song was neither restarted nor
        // changed.
        assertTrue("switched off, the song is not restarted", position() > 400);

        storage.setHoverToPlayNextSwitch(true);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5f}).build());
        idle(30);
        assertEquals("a far reading changes nothing", Device.ALPHA, current());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        idle(30);
        assertEquals(Device.BETA, current());
    }

    @Test
    public void sleepTimerPausesAndStoppingTheServiceStopsThePlayer() {
        // The equalizer setting must be on before play for bassBoost and loudnessEnhancer to
        // exist.
        storage.setEqualizerStatus(true);       // the effects are made with the service
        play(0);
        MediaPlayerService running = service.get();
        // The effects and the session implementation are read before destroying, since the service
        // fields cannot be reached afterwards.
        Object bass = field(running, "bassBoost");
        Object loudness = field(running, "loudnessEnhancer");
        Object sessionImpl = field(session(), "mImpl");
        assertFalse(released(bass) || released(loudness));
        send("SLEEPTIME");
        assertFalse(playing());
        send("ACTION_PLAY_PLAY_PAUSE");
        // Resuming after SLEEPTIME shows the timer only paused and did not release the player.
        assertTrue(playing());
        service.destroy();                       // what the sleep timer's stopService leads to
        // The field is cleared so tearDown does not destroy the service again.
        service = null;
        assertFalse(playing());
        assertTrue("the effects are released", released(bass) && released(loudness));
        assertEquals("the session is released", true, field(sessionImpl, "mDestroyed"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The abandoned focus listener is the service object itself.
        assertEquals("the audio focus is given up", running, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aFileThatCannotBeOpenedIsSkippedAndTheLastOneEndsTheQueue() {
        // Deleting Beta's file makes opening it fail. The toast names the skipped song.
        assertTrue(new File(queue.get(1).getData()).delete());
        play(1);                                 // Beta is gone: the next song plays instead
        assertEquals(Device.GAMMA, current());
        assertTrue(playing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Device.BETA));

        assertTrue(new File(queue.get(2).getData()).delete());
        // From Gamma, previous tries Beta, whose file is gone. Gamma's is gone too, so nothing
        // plays and the index stays at 2.
        send("ACTION_PLAY_PREVIOUS");            // Beta and Gamma are gone: nothing plays, nothing loops
        assertFalse(playing());
        assertEquals(2, storage.loadAudioIndex());
    }
}
