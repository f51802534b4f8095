/*
 * Plays the music queue that StorageUtil stores, using one static MediaPlayer, and mirrors each
 * change to a media session, a foreground notification, home-screen widgets and local broadcasts.
 * Commands arrive as start intents, local broadcasts to the receivers registered in onCreate,
 * media-session callbacks from notification buttons and headset keys, and telephony, audio-focus,
 * becoming-noisy and sensor callbacks. Most paths first move and store the queue index
 * (incrementPosition, decrementPosition or a direct store). They then call skipToNext,
 * skipToPrevious or initMediaPlayer, which prepares the song asynchronously so that onPrepared
 * starts it. The stored queue and index are reloaded at nearly every step, so storage rather than
 * the in-memory fields decides what plays. Notifications appear only after their artwork has
 * loaded, and equalizer, bass and loudness effects attach to the player's audio session.
 */
package com.pelnotra.musicana.pro.views;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.ShakeDetector;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.EqualizerInterface;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.musicana.pro.views.widgets.MusicanaWidgetSmall;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The class is its own listener for player events (wired in initMediaPlayer), for audio focus
 * (requestAudioFocus), for shake and proximity events (onCreate) and for equalizer controls
 * through EqualizerInterface, so all of those callbacks act on this instance's fields.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, ShakeDetector.OnShakeListener, EqualizerInterface
{
    /**
     * Returned from every onBind; a bound client calls LocalBinder.getService to reach this
     * instance directly rather than through broadcasts.
     */
    private final IBinder iBinder = new LocalBinder();
    /**
     * Set in onCreate and cleared in onDestroy, so other classes read null once the service has
     * been destroyed.
     */
    public static MediaPlayerService instance;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Static and created when the class loads, so one player outlives each service instance;
     * initMediaPlayer resets and reconfigures it for every song instead of creating a new one.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Playback position in milliseconds that pauseMedia saves and resumeMedia seeks back to; -1
     * means no pause has been recorded in this instance.
     */
    private int resumePosition = -1;
    /**
     * Set only when a call paused playback, so the phone going idle resumes music the call
     * interrupted and leaves a user's own pause alone.
     */
    boolean ongoingCall = false;
    private AudioManager audioManager;
    public Equalizer equalizer;
    private BassBoost bassBoost;
    private BassBoost.Settings bassSetting;
    private LoudnessEnhancer loudnessEnhancer;
    private MyDBHandler myDBHandler;
    /**
     * Lowest band level the equalizer allows, in millibels. Stored slider progress starts at zero
     * and is shifted by this value: with a range starting at -1500, a progress of 1500 sets the
     * band to 0.
     */
    private short lowerBandLevel;

    // ======================== Sensor =================================
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor proximitySensor;
    /**
     * Receives both accelerometer and proximity events and reports them back through onShake and
     * onHover.
     */
    private ShakeDetector mShakeDetector;

    /**
     * In-memory copy of the stored queue; most steps reload it from StorageUtil first, so the
     * stored list, not this field, decides what plays.
     */
    ArrayList<SongInfoModel> songsServiceList = new ArrayList<>();

    SongInfoModel songInfoModelService;

    /**
     * Index of the current song, -1 until one has been picked. Next and previous derive the new
     * index from the stored index, not from this field.
     */
    int songPosn = -1;
    /**
     * Queue as it was before the last shuffle-on, stored again when shuffle is switched off.
     */
    ArrayList<SongInfoModel> originalSongList = new ArrayList<>();
    StorageUtil su;
    // ========================= Custom Notification Variables ==========================
    private static final String CHANNEL_ID = "media_playback_channel_new";
    private static final int NOTIFICATION_ID = 102;
    /**
     * True while the service is in the foreground with its notification; showNotification and
     * onTaskRemoved read it.
     */
    private boolean isNotiAlive = false;
    /**
     * Records which layout the last notification used: a custom one keeps the service in the
     * foreground while paused and keeps it alive when the task is removed.
     */
    private boolean isCustom = false;
    Notification notification;

    NotificationCompat.Builder notificationBuilder;
    MediaSessionCompat mediaSession;
    private ComponentName mReceiverComponent;
    MediaMetadataCompat.Builder metaDataBuilder;
    private PlaybackStateCompat.Builder playbackstateBuilder;

    private NotificationManager notificationManager;
    /**
     * Set by onTaskRemoved and read in onDestroy on API 19 and lower.
     */
    private boolean isRemovedFromTask = false;

    /**
     * Presses counted within the click window; the headsetClicks runnable reads it and clears it.
     */
    int headsetClickCount = 0;
    /**
     * Turned on when a notification is shown and off in onDestroy; custom headset handling applies
     * only while it is true.
     */
    boolean headsetActive = false;
    /**
     * Milliseconds to wait after the last press before acting on the counted presses.
     */
    private static final int HEADSET_CLICK_DELAY = 500;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        su = new StorageUtil(this.getApplicationContext());
        myDBHandler = new MyDBHandler(this.getApplicationContext());
        // The session is created first, because onStartCommand hands its intent to this session
        // and setMediaPlaybackState writes to it.
        initMediaSession();
        metaDataBuilder = new MediaMetadataCompat.Builder();
        playbackstateBuilder = new PlaybackStateCompat.Builder();
        // Each registration here has a matching unregister in onDestroy; a receiver added here
        // needs one there as well.
        callStateListener();
        registerBecomingNoisyReceiver();
        register_playNewAudio();
        register_ActivityPlayBackButtons();
        register_handleSeekbar();
        register_sleepTimerBroadcast();

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(this);
        // The detector samples the accelerometer at the UI rate and the proximity sensor with a
        // requested sampling period of 2,000,000 microseconds, which is two seconds.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mShakeDetector, proximitySensor, 2000000);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Bass boost and loudness are attached only here, when the stored choice is 1. The
        // equalizer alone is also attached later by the play/pause broadcasts and by the
        // EQUALIZER_SWITCH intent.
        if (su.getEqualizerChoice() == 1) {
            initEqualizer();
            initBass();
            initAmp();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media-button intents delivered by MediaButtonReceiver are routed to the session callback
        // set in initMediaSession; other intents pass on unchanged.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        if (intent != null)
        {
            if (intent.getAction() != null)
            {
                switch (intent.getAction())
                {
                    case "com.pelnotra.musicana.pro.EQUALIZER_SWITCH":
                        initEqualizer();
                        break;

                    // The queue and index are read from storage; an index of -1 or one past the
                    // end plays nothing.
                    case "com.pelnotra.musicana.pro.PlayNewAudio":
                        try
                        {
                            songsServiceList = su.loadAudio();
                            songPosn = su.loadAudioIndex();
                            if (songPosn != -1 && songPosn < songsServiceList.size()) {
                                songInfoModelService = songsServiceList.get(songPosn);

                                // If the first focus request is refused, focus is asked for once
                                // more, and playback starts whatever that second request returns.
                                if (!requestAudioFocus()) {
                                    requestAudioFocus();
                                }

                                if (songInfoModelService!=null)
                                {
                                    initMediaPlayer();
                                }

                                else
                                {
                                    Toast.makeText(this, getString(R.string.unable_to_load_file) , Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (NullPointerException e)
                        {
                        }
                        break;

                    // stopSelf leads to onDestroy, which releases the session, the effects and the
                    // receivers.
                    case "com.pelnotra.musicana.pro.ACTION_KILL_APP":
                    {
                        stopMedia();
                        stopSelf();
                        break;
                    }
                }

                // Every intent with an action also goes through the widget checks, after the
                // switch above has handled it.
                handleWidgetIntents(intent);
            }
        }

        if (su!=null)
        {
            // The slide flag is consumed once: it is cleared and a single ACTION_SLIDE_UP
            // broadcast goes to the UI.
            if (su.getSlideStatus() && mediaPlayer!=null) {
                su.setSlideStatus();
                LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_SLIDE_UP"));
            }
        }

        // Not sticky: if the system kills the process, the service is not recreated until
        // something starts it again.
        return super.START_NOT_STICKY;
    }

    private void handleWidgetIntents(Intent intent)
    {
        // Widget next and previous move the stored index first, then reload the queue and play
        // from that index.
        if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET"))
        {
            incrementPosition();
            skipToNext();
        }

        else if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET"))
        {
            decrementPosition();
            skipToPrevious();
        }

        else if (intent.getAction().equalsIgnoreCase("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET"))
        {
            // a service the widget has just started has no song loaded: it plays the stored queue entry
            if (songInfoModelService == null) {
                // Sent to this service's own playNewAudio receiver, which starts the song at the
                // stored index.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.PlayNewAudio"));
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        isRemovedFromTask = true;
        // The service ends with the task only when no foreground notification is alive and the
        // last one used the default layout. A playing song or a custom notification keeps it
        // running.
        if (!isNotiAlive && !isCustom) {
            stopMedia();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.e("Service", "onDestroy");
        headsetActive = false;
        // Tells the UI that playback has ended before the player is stopped.
        LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Paused"));

        // the sleep timer stops the service: the shared player stops with it
        stopMedia();
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        // Removes the detector's accelerometer registration and detaches this service from the
        // detector, so later shake events reach no service.
        mSensorManager.unregisterListener(mShakeDetector, mAccelerometer);
        mShakeDetector.setOnShakeListener(null);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            if (isRemovedFromTask) {
                // Up to API 19, a removed task also has its notification cancelled here.
                BaseActivity.serviceBound = false;

                if (notificationManager != null) {
                    // The notification is posted once more as cancelable and not ongoing, then
                    // removed with cancel.
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    notificationManager.cancel(NOTIFICATION_ID);
                }
                instance = null;
            }
        }

        // On every API level the binding flag and static instance are cleared and the receivers
        // unregistered.
        {
            BaseActivity.serviceBound = false;
            instance = null;

            if (playNewAudio != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(playNewAudio);
                playNewAudio = null;
            }

            if (becomingNoisyReceiver != null) {
                unregisterReceiver(becomingNoisyReceiver);
                becomingNoisyReceiver = null;
            }

            if (activityPlayBackButtons != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(activityPlayBackButtons);
                activityPlayBackButtons = null;
            }

            if (handleSeekbar!= null) {
                LocalBroadcastManager.getInstance(MediaPlayerService.this).unregisterReceiver(handleSeekbar);
                handleSeekbar = null;
            }

            if (sleepTimerBroadcast != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimerBroadcast);
                sleepTimerBroadcast = null;
            }
        }

        // Undoes the registerMediaButtonEventReceiver call made in requestAudioFocus.
        if (audioManager!=null && mReceiverComponent != null) {
            audioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
        }

        if (telephonyManager != null) {
            // LISTEN_NONE ends the call-state callbacks of the listener registered in
            // callStateListener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }

        // Each effect is tied to the player's audio session. Each is released and set to null, so
        // the setters below see no effect and do nothing.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        // The session is released last, after setMediaPlaybackState above has written
        // STATE_STOPPED to it.
        mediaSession.release();
    }

    final void initMediaPlayer() {
        // Listeners are set again on every call because the static player may still point at an
        // earlier service instance.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        // reset returns the player to the idle state that setDataSource requires; the stream type
        // is set before preparing.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The player holds a partial wake lock, which keeps the CPU running while it plays with
        // the screen off; this needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        try {
            // Set the data source to the mediaFile location
            if (songInfoModelService != null) {
                mediaPlayer.setDataSource(songInfoModelService.getData());
                // prepareAsync returns at once and onPrepared starts playback later, so code after
                // this call cannot assume the song is playing.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // If the file cannot be opened, the user is told and the queue advances to the next
            // entry; the last entry has none.
            Toast.makeText(this, getString(R.string.unable_to_load_file)  + songInfoModelService.getSongName() , Toast.LENGTH_SHORT).show();
            // songPosn is compared with the in-memory queue. With 5 songs, a failure at indexes 0
            // to 3 moves on to the next song, and a failure at index 4 ends here.
            if (songPosn < songsServiceList.size() - 1) {
                incrementPosition();
                skipToNext();
            }
        }
    }

    // ==================================================== MEDIA SESSION SETUP ============================================
    private MediaSessionManager mediaSessionManager;

    private void initMediaSession() {
        // The session is built only once. The early return applies after mediaSessionManager has
        // been set, which happens only on API 21 and up.
        if (mediaSessionManager != null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        }
        // The same receiver component is given to the session and to requestAudioFocus, which
        // registers it with the AudioManager.
        mReceiverComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());


        mediaSession = new MediaSessionCompat(this, "MusicanaProMediaSession", mReceiverComponent, null);

        mediaSession.setActive(true);

        // Without these flags the session would not receive hardware media keys or transport
        // controls.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();

                // resumeMedia already rebuilds the notification when it starts playback; this
                // second build also covers the case where the song was already playing.
                resumeMedia();
                buildNotifications(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onStop() {
                super.onStop();
                // A stopped player cannot be started again until initMediaPlayer resets it.
                stopMedia();
                buildNotifications(PlaybackStateCompat.STATE_STOPPED);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                // Same move-then-reload pair as elsewhere. Metadata and the notification are built
                // for the new song at once, while the player is still preparing it.
                incrementPosition();
                skipToNext();
                updateMetaData();
                buildNotifications(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                // At the first entry the index stays at 0, so the first song restarts.
                decrementPosition();
                skipToPrevious();
                updateMetaData();
                buildNotifications(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                buildNotifications(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onSeekTo(long position) {
                // The position is not passed to the player here; seeking goes through the
                // ACTION_PLAY_SEEKBAR receiver.
                super.onSeekTo(position);
            }


            // Headset clicks counted within HEADSET_CLICK_DELAY act once the clicks stop
            private final Handler headsetHandler = new Handler(Looper.getMainLooper());
            private final Runnable headsetClicks = new Runnable() {
                @Override
                public void run() {
                    // The count is read and cleared first, so a press that arrives while the
                    // action runs starts a new count. Presses at 0, 300 and 700 ms keep postponing
                    // this runnable, which runs at 1200 ms with a count of 3.
                    int count = headsetClickCount;
                    headsetClickCount = 0;
                    if (count == 1) {
                        headsetAction(2);
                    } else if (count == 2) {
                        headsetAction(su.getDoubleClickAction());
                    } else if (count >= 3) {
                        headsetAction(su.getTripleClickAction());
                    }
                }
            };

            // The actions of HeadsetSettings: 0 none, 1 next, 2 play/pause
            private void headsetAction(int action) {
                // Any other value, 0 included, does nothing.
                if (action == 1) {
                    onSkipToNext();
                } else if (action == 2) {
                    if (isPlaying()) {
                        onPause();
                    } else {
                        onPlay();
                    }
                }
            }

            @Override
            public boolean onMediaButtonEvent(@NonNull Intent intent) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // With the headset switch on, the headset button follows the HeadsetSettings actions
                if (headsetActive && su.getHeadsetEnableSwitch() && keyEvent != null
                        && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    // Only key-down events are counted. The matching key-up still reaches the
                    // return below and is consumed, so the default handler does not toggle
                    // playback as well.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Repeat 0 is a new press. Repeat 1 is the first auto-repeat of a held
                        // button: it cancels pending clicks and fires the long-click action once,
                        // and later repeats are ignored.
                        if (keyEvent.getRepeatCount() == 0) {
                            headsetClickCount++;
                            headsetHandler.removeCallbacks(headsetClicks);
                            headsetHandler.postDelayed(headsetClicks, HEADSET_CLICK_DELAY);
                        } else if (keyEvent.getRepeatCount() == 1) {
                            // a held button is a long click
                            headsetHandler.removeCallbacks(headsetClicks);
                            headsetClickCount = 0;
                            headsetAction(su.getLongClickAction());
                        }
                    }
                    return true;
                }
                // Other keys get the default handling, which maps them to the transport methods
                // above. So does the headset key while the switch is off or before any
                // notification has been shown.
                return super.onMediaButtonEvent(intent);
            }
        });
    }

    // =========================================================== Media Player Actions Code =======================================
    private void playMedia() {
        // Reached from onPrepared. The check prevents a second start; after starting, the UI is
        // told, the session moves to PLAYING and the notification is rebuilt.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Handler"));
            sendSongDetails(songInfoModelService);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public void stopMedia() {
        // Only a playing player is stopped; a paused one stays paused until the caller resets it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void pauseMedia() {
        if (isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Paused"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            buildNotifications(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void resumeMedia() {
        if (!isPlaying()) {
            // The player seeks to the last saved position before it starts. Only pauseMedia and
            // the end-of-queue branch of onCompletion update resumePosition.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Played"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStateCompat.STATE_PLAYING);
        } else {
            // If the player is already playing and no pause has been recorded, PlayNewAudio is
            // broadcast to restart the song at the stored index.
            if (resumePosition == -1) {
                LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.PlayNewAudio"));
            }
        }
    }

    // ================================================= Play Next/Previous Implementation =============================================
    final void incrementPosition() {
        try {
            // Steps from the stored index, which the queue screen keeps on the playing song.
            songPosn = su.loadAudioIndex() + 1;
            songsServiceList = su.loadAudio();
            if (songPosn != songsServiceList.size()) {
                songInfoModelService = songsServiceList.get(songPosn);
                su.storeAudioIndex(songPosn);
            }
        } catch (Exception e) {

        }
    }

    final void decrementPosition() {
        try {
            // At a stored index of 0 the result is -1: nothing is stored, and skipToPrevious
            // reloads index 0 and restarts that song.
            songPosn = su.loadAudioIndex() - 1;
            songsServiceList = su.loadAudio();
            if (songPosn >= 0) {
                songInfoModelService = songsServiceList.get(songPosn);
                su.storeAudioIndex(songPosn);
            }
        } catch (Exception e) {

        }
    }

    //broadcast Receiver to receive PlayNewAudio intent
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.pelnotra.musicana.pro.PlayNewAudio")) {
                    songsServiceList = su.loadAudio();
                    songPosn = su.loadAudioIndex();
                    if (songPosn != -1 && songPosn < songsServiceList.size()) {
                        songInfoModelService = songsServiceList.get(songPosn);
                        // Stop and reset come before loading, so a song that is playing is
                        // replaced.
                        stopMedia();
                        mediaPlayer.reset();
                        initMediaPlayer();
                    } else {
                        Toast.makeText(MediaPlayerService.this, getString(R.string.unable_to_load_file) , Toast.LENGTH_SHORT).show();
                        // The fallback steps from the stored index. With -1 stored,
                        // incrementPosition stores 0 and skipToNext plays the first song.
                        incrementPosition();
                        skipToNext();
                    }
                }
            }
        }
    };

    /**
     * This does not advance the position. It reloads the queue and the stored index and restarts
     * playback there, so callers must first move and store the index with incrementPosition. It is
     * identical to skipToPrevious.
     */
    final void skipToNext() {
        try {
            songsServiceList = su.loadAudio();
            songPosn = su.loadAudioIndex();
            if (songsServiceList!=null && !songsServiceList.isEmpty() && songPosn!=-1) {
                // Stores again the index it has just read; the index does not move here.
                su.storeAudioIndex(songPosn);
                stopMedia();
                mediaPlayer.reset();
                initMediaPlayer();
            }
        } catch (Exception e) {
            // Any exception along the way, such as a null queue from storage, ends in this
            // message.
            Toast.makeText(MediaPlayerService.this, getResources().getString(R.string.unable_to_load_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like skipToNext, this only restarts playback at the stored index. decrementPosition must run
     * first to move it.
     */
    final void skipToPrevious() {
        try {
            songsServiceList = su.loadAudio();
            songPosn = su.loadAudioIndex();
            if (songsServiceList!=null && !songsServiceList.isEmpty() && songPosn!=-1) {
                su.storeAudioIndex(songPosn);
                stopMedia();
                mediaPlayer.reset();
                initMediaPlayer();
            }
        } catch (Exception e) {
            Toast.makeText(MediaPlayerService.this, getResources().getString(R.string.unable_to_load_file), Toast.LENGTH_SHORT).show();
        }
    }

    // ==================================================================== Custom Notifications code ===========================================
    private void buildNotifications(final int playbackState) {
        // A stored switch picks the layout. Both builders show the notification only after the
        // artwork has loaded.
        if (su.getDefaultNotiSwitch())
        {
            buildDefaultNotifications(playbackState);
        }

        else
        {
            buildCustomNotifications(playbackState);
        }
    }

    @SuppressLint("CheckResult")
    private void buildDefaultNotifications(final int playbackState) {
        isCustom = false;
        PendingIntent contentIntent;
        PendingIntent onCloseIntent;

        //Open the player screen when the user touches the notification
        contentIntent = PendingIntent.getActivity(this, 100,
                new Intent(this, MainActivity.class), 0);
        //Send the kill intent if the user swipes the notification away
        Intent killIntent = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction("com.pelnotra.musicana.pro.ACTION_KILL_APP");
        // Swiping the notification away starts this service with ACTION_KILL_APP, which stops
        // playback and the service.
        onCloseIntent = PendingIntent.getService(getApplicationContext(), 0, killIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists keeps its user settings and changes only its
            // name and description.
            createChannel();
        }

        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        int playPauseAction;
        PendingIntent pendingIntent = null;
        String playPauseTitle;
        // Playing shows pause and paused shows play. Any other state, such as STOPPED, shows a
        // play icon with an empty title and a null intent, so that button does nothing.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            playPauseAction = R.drawable.ic_pause_black_24dp;
            pendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                    PlaybackStateCompat.ACTION_PAUSE);
            playPauseTitle = "pause";
        }
        else
        {
            if (playbackState == PlaybackStateCompat.STATE_PAUSED)
            {
                pendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_PLAY);

                playPauseTitle = "play";
            }

            else
            {
                playPauseTitle = "";
            }
            playPauseAction = R.drawable.ic_play_arrow_black_24dp;
        }

        // MediaStyle ties the notification to the session token. Below API 21 it also gets a
        // cancel button wired to the kill intent. When Build.MANUFACTURER equals the one name
        // checked here, no style is set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                notificationBuilder.setStyle(new MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
            }
        }
        else {
            if (!Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                notificationBuilder.setStyle(new MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setCancelButtonIntent(onCloseIntent)
                        .setShowCancelButton(true)
                        .setShowActionsInCompactView(0, 1, 2));
            }
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_gradient_music_samall);
        // The notification is ongoing only while playing, so a paused one can be swiped away,
        // which fires the delete intent.
        notificationBuilder.setOngoing(playbackState == PlaybackStateCompat.STATE_PLAYING);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setDeleteIntent(onCloseIntent);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setContentTitle(songInfoModelService.getSongName());
        notificationBuilder.setContentText(songInfoModelService.getArtistName());

        // The compact-view indexes 0, 1 and 2 above refer to these three actions in the order they
        // are added: previous, play/pause, next.
        notificationBuilder.addAction(R.drawable.ic_skip_previous_black_24dp, "previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        notificationBuilder.addAction(
                playPauseAction,
                playPauseTitle,
                pendingIntent);

        notificationBuilder.addAction(R.drawable.ic_skip_next_black_24dp,
                "next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT));


            // The notification is built and shown only from these callbacks: the album art first,
            // then the bundled artwork if that fails. If both loads fail, nothing is shown.
            Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.ic_music_artwork)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            notificationBuilder.setLargeIcon(resource);
                                            notification = notificationBuilder.build();
                                            showNotification(notification, playbackState);
                                        }
                                    });
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            notificationBuilder.setLargeIcon(resource);
                            notification = notificationBuilder.build();
                            showNotification(notification, playbackState);
                        }
                    });
    }

    @SuppressLint("CheckResult")
    private void buildCustomNotifications(final int playbackState) {
        isCustom = true;
        PendingIntent contentIntent;
        PendingIntent onCloseIntent;

        //Open the player screen when the user touches the notification
        contentIntent = PendingIntent.getActivity(this, 100,
                new Intent(this, MainActivity.class), 0);
        //Send the kill intent if the user swipes the notification away
        Intent killIntent = new Intent(MediaPlayerService.this, MediaPlayerService.class).setAction("com.pelnotra.musicana.pro.ACTION_KILL_APP");
        onCloseIntent = PendingIntent.getService(getApplicationContext(), 0, killIntent, 0);

        // contentViews is the collapsed layout and bigContentViews the expanded one; both get the
        // same buttons and texts.
        final RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notifications);
        final RemoteViews bigContentViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification_expend);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createChannel();
        }

        bigContentViews.setOnClickPendingIntent(R.id.custom_next,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        // These play/pause intents are replaced below by one that matches the playback state.
        bigContentViews.setOnClickPendingIntent(R.id.custom_pause,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE));

        bigContentViews.setOnClickPendingIntent(R.id.custom_prev,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        bigContentViews.setOnClickPendingIntent(R.id.parent_container_notification, contentIntent);
        bigContentViews.setOnClickPendingIntent(R.id.clear_notification, onCloseIntent);

        contentViews.setOnClickPendingIntent(R.id.custom_next,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        contentViews.setOnClickPendingIntent(R.id.custom_pause,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE));

        contentViews.setOnClickPendingIntent(R.id.custom_prev,
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        contentViews.setOnClickPendingIntent(R.id.parent_container_notification, contentIntent);
        contentViews.setOnClickPendingIntent(R.id.clear_notification, onCloseIntent);

        contentViews.setTextViewText(R.id.custom_noti_songName, songInfoModelService.getSongName());
        contentViews.setTextViewText(R.id.custom_noti_artist, songInfoModelService.getArtistName());
        contentViews.setTextColor(R.id.custom_noti_songName, getResources().getColor(R.color.white));
        contentViews.setTextColor(R.id.custom_noti_artist, getResources().getColor(R.color.white));

        bigContentViews.setTextViewText(R.id.custom_noti_songName, songInfoModelService.getSongName());
        bigContentViews.setTextViewText(R.id.custom_noti_artist, songInfoModelService.getArtistName());
        bigContentViews.setTextViewText(R.id.custom_noti_albumName, songInfoModelService.getAlbum());
        bigContentViews.setTextColor(R.id.custom_noti_songName, getResources().getColor(R.color.white));
        bigContentViews.setTextColor(R.id.custom_noti_artist, getResources().getColor(R.color.white));
        bigContentViews.setTextColor(R.id.custom_noti_albumName, getResources().getColor(R.color.white));

        long playPauseAction;
        // Every state other than PLAYING, STOPPED included, gets the play icon and a play intent.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING)
        {
            bigContentViews.setImageViewResource(R.id.custom_pause, R.drawable.ic_pause_black_24dp);
            contentViews.setImageViewResource(R.id.custom_pause, R.drawable.ic_pause_black_24dp);
            playPauseAction = PlaybackStateCompat.ACTION_PAUSE;
            bigContentViews.setOnClickPendingIntent(R.id.custom_pause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        }
        else
        {
            bigContentViews.setImageViewResource(R.id.custom_pause, R.drawable.ic_play_arrow_black_24dp);
            contentViews.setImageViewResource(R.id.custom_pause, R.drawable.ic_play_arrow_black_24dp);
            bigContentViews.setOnClickPendingIntent(R.id.custom_pause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
            playPauseAction = PlaybackStateCompat.ACTION_PLAY;
        }
        contentViews.setOnClickPendingIntent(R.id.custom_pause, MediaButtonReceiver.buildMediaButtonPendingIntent(this, playPauseAction));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setCustomContentView(contentViews)
                .setCustomBigContentView(bigContentViews)
                .setSmallIcon(R.drawable.ic_gradient_music_samall)
                ;


            // As in the default builder, the notification appears only once an image is ready, and
            // the same image goes into both layouts.
            Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.ic_music_artwork)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            bigContentViews.setImageViewBitmap(R.id.custom_noti_Artwork, resource);
                                            contentViews.setImageViewBitmap(R.id.custom_noti_Artwork, resource);
                                            notification = builder.build();
                                            showNotification(notification, playbackState);
                                        }
                                    });
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            bigContentViews.setImageViewBitmap(R.id.custom_noti_Artwork, resource);
                            contentViews.setImageViewBitmap(R.id.custom_noti_Artwork, resource);
                            notification = builder.build();
                            showNotification(notification, playbackState);
                        }
                    });
    }

    final void showNotification(Notification notification1, int playbackState) {
        // Marks that a notification exists, which turns on the custom headset handling in
        // onMediaButtonEvent.
        headsetActive = true;
        updateMetaData();
        updateWidget(getApplicationContext());

        // The first notification puts the service in the foreground; later ones replace the posted
        // notification under the same ID.
        if (!isNotiAlive) {
            startForeground(NOTIFICATION_ID, notification1);
            isNotiAlive = true;
        }
        else {
            notificationManager.notify(NOTIFICATION_ID, notification1);
        }

        // a paused default notification may be swiped away
        if (!isCustom && playbackState == PlaybackStateCompat.STATE_PAUSED)
        {
            // stopForeground(false) leaves the notification posted but lets it be dismissed and
            // the service be stopped. isNotiAlive turns false so that the next show calls
            // startForeground again. Custom notifications stay in the foreground while paused.
            stopForeground(false);
            isNotiAlive = false;
        }
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel()
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Low importance posts without sound; the channel shows no badge and full content on the
        // lock screen.
        NotificationChannel mChannel = new NotificationChannel(
                CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW);
        // Configure the notification channel.
        mChannel.setDescription("Media playback controls");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (mNotificationManager != null)
        {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    // ============================================ Receiver Implementation Code ===============================================
    //Handle incoming phone calls
    @SuppressLint("MissingPermission")
    private void callStateListener() {
        try {
            // Get the telephony manager
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            //Starting listening for PhoneState changes
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        //if at least one call exists or the phone is ringing
                        //pause the MediaPlayer
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Both ringing and an active call pause what is playing and mark that
                        // pause as the call's.
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (isPlaying()) {
                                pauseMedia();
                                ongoingCall = true;
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            // Phone idle. Start playing.
                            if (mediaPlayer != null) {
                                // Only a pause made by a call is resumed, and only once, because
                                // the flag is cleared before resuming.
                                if (ongoingCall) {
                                    ongoingCall = false;
                                    resumeMedia();
                                }
                            }
                            break;
                    }
                }
            };
            // Register the listener with the telephony manager
            // Listen for changes to the device call state.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY; with the pause switch off playback goes on
            //as it is, and a paused song stays paused
            if (!su.getPlayOnHeadphonesReconnect() && !su.getPlayOnHeadphones()) {
                pauseMedia();
            }
        }
    };

    private void registerBecomingNoisyReceiver() {
        // Becoming-noisy is a system broadcast, so this receiver is registered on the context
        // rather than with LocalBroadcastManager, and onDestroy unregisters it the same way.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    private BroadcastReceiver activityPlayBackButtons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null)
            {
                switch (action)
                {
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT":
                        {
                            // Next and previous from the app's screens use the same
                            // move-then-reload pair. Played is broadcast at once, before the new
                            // song has finished preparing.
                            incrementPosition();
                            skipToNext();
                            updateMetaData();
                            buildNotifications(PlaybackStateCompat.STATE_PLAYING);

                            LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Played"));
                        }
                    break;

                    case "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS":
                        {
                            decrementPosition();
                            skipToPrevious();
                            updateMetaData();
                            buildNotifications(PlaybackStateCompat.STATE_PLAYING);

                            LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Played"));
                        }
                    break;

                    case "com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE":
                        {
                            if (mediaPlayer.isPlaying())
                            {
                                pauseMedia();
                                buildNotifications(PlaybackStateCompat.STATE_PAUSED);
                            }
                            else
                            {
                                resumeMedia();
                                buildNotifications(PlaybackStateCompat.STATE_PLAYING);
                            }
                            // initEqualizer attaches an equalizer only if none exists yet, so the
                            // first play/pause can bring up the stored equalizer settings.
                            initEqualizer();
                        }

                    break;

                    case "com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE":
                        {

                            if (mediaPlayer.isPlaying())
                            {
                                pauseMedia();
                                buildNotifications(PlaybackStateCompat.STATE_PAUSED);
                            }
                            else {
                                resumeMedia();
                                buildNotifications(PlaybackStateCompat.STATE_PLAYING);
                            }
                            initEqualizer();
                        }

                    break;

                    // Accepted by the filter, but the service does no work for it.
                    case "com.pelnotra.musicana.pro.ACTION_PLAY_SHARE":
                    break;

                    case "com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL":
                        {
                            // "on" keeps the stored queue in originalSongList and stores a shuffled
                            // copy; "off" stores the kept queue back. Playback restarts from the
                            // first entry of the stored queue.
                            ArrayList<SongInfoModel> shuffleList;
                            if ("on".equals(intent.getStringExtra("ShuffleStatus"))) {
                                originalSongList = su.loadAudio();
                                // The shuffle works on a copy, so originalSongList keeps the
                                // unshuffled order. With a stored queue A, B, C, that order is
                                // kept and a shuffled copy such as C, A, B is stored, so C plays.
                                shuffleList = originalSongList == null ? null : new ArrayList<>(originalSongList);
                                if (shuffleList != null) Collections.shuffle(shuffleList);
                            } else {
                                // Turning shuffle off when nothing was kept in this instance
                                // reloads the stored queue unchanged.
                                shuffleList = originalSongList != null && !originalSongList.isEmpty() ? originalSongList : su.loadAudio();
                            }
                            if (shuffleList != null && !shuffleList.isEmpty())
                            {
                                if (!mediaPlayer.isPlaying()) pauseMedia();
                                su.storeAudio(shuffleList);
                                // Index 0 of the newly stored queue becomes current; stop and
                                // reset come before initMediaPlayer loads it.
                                songPosn = 0;

                                songInfoModelService = shuffleList.get(songPosn);
                                su.storeAudioIndex(songPosn);
                                stopMedia();
                                //reset mediaPlayer
                                mediaPlayer.reset();
                                initMediaPlayer();
                            }
                        }
                    break;
                }
            }
        }
    };

    private void register_ActivityPlayBackButtons() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_SHARE");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
        // All playback-button actions share one local receiver; an action missing from this filter
        // never reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(activityPlayBackButtons, filter);
    }

    private BroadcastReceiver handleSeekbar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    public void updateSeekPos(Intent intent)
    {
        // Progress arrives in seconds and the player seeks in milliseconds, so a progress of 90
        // seeks to 90,000 ms.
        int progress = intent.getExtras().getInt("Progress");
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress * 1000);
        }
    }

    private void register_handleSeekbar() {
        IntentFilter filter = new IntentFilter("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
        LocalBroadcastManager.getInstance(MediaPlayerService.this).registerReceiver(handleSeekbar, filter);
    }

    private void register_playNewAudio() {
        //Register playNewMedia receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.PlayNewAudio");
        LocalBroadcastManager.getInstance(this).registerReceiver(playNewAudio, filter);
    }

    private void sendSongDetails(SongInfoModel songInfoModel)
    {
        // Receivers read the model from the "SongDetails" bundle under "SongInfoModelObj", so the
        // model must stay Serializable. A Played broadcast follows it.
        Intent intent = new Intent("com.pelnotra.musicana.pro.SONG_DEPENDENCIES");
        Bundle bundle = new Bundle();
        bundle.putSerializable("SongInfoModelObj", songInfoModel);
        intent.putExtra("SongDetails", bundle);
        LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Played"));
    }

    // ======================================  Sleep Timer Broadcast =============================================
    private BroadcastReceiver sleepTimerBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sleep timer pauses rather than stops, so the song can later resume from its
            // saved position.
            if (mediaPlayer != null) {
                pauseMedia();
            }
        }
    };

    private void register_sleepTimerBroadcast() {
        IntentFilter filter = new IntentFilter("com.pelnotra.musicana.pro.SLEEPTIME");
        LocalBroadcastManager.getInstance(MediaPlayerService.this).registerReceiver(sleepTimerBroadcast, filter);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Except at the end of the queue, every mode ends in skipToNext, which reloads the stored
        // index and plays it. Repeat one leaves the stored index as it is, so the same song starts
        // again.
        if (su.getRepeatStatus() == 1) {
            //repeat one
            songInfoModelService = songsServiceList.get(songPosn);
        } else if (su.getRepeatStatus() == 2) {
            // In repeat-all mode the stored queue wraps, stepping from the stored index. With 5 songs
            // at index 4, the index becomes 5, equals the size, and resets to 0.
            songsServiceList = su.loadAudio();
            songPosn = su.loadAudioIndex() + 1;
            if (songsServiceList.size() == songPosn) {
                songPosn = 0;
            }
            songInfoModelService = songsServiceList.get(songPosn);
            su.storeAudioIndex(songPosn);
        } else {
            //next song
            incrementPosition();
            // With repeat off the queue ends after its last song (incrementPosition stores no index
            // past the end): playback stops there, as a pause at the start of that song.
            if (songPosn == songsServiceList.size()) {
                // The finished song stays loaded, so a later resumeMedia seeks to 0 and plays it
                // from the start.
                resumePosition = 0;
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.Paused"));
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                buildNotifications(PlaybackStateCompat.STATE_PAUSED);
                return;
            }
        }
        skipToNext();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it and the queue does not advance.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The prepared song starts and is then recorded through the database handler each time it
        // is prepared, repeats included.
        playMedia();

        myDBHandler.addSong(songInfoModelService);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false reports that no info event is handled here.
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Gaining focus restores full volume after ducking, but it does not resume a
                // paused song.
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers both channels to a tenth of full volume while the transient loss
                // lasts.
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying()) pauseMedia();
                break;
            // A permanent loss pauses playback but keeps the focus request; focus is abandoned
            // only in onDestroy.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pauseMedia();
                }
                break;
        }
    }

    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The media-button receiver is registered again on every request, before focus is
            // asked for.
            audioManager.registerMediaButtonEventReceiver(mReceiverComponent);

            // Asks for long-term focus on the music stream; only an immediate grant returns true.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                //Focus gained
                return true;
            }
        }
        //Could not gain focus
        return false;
    }

    @Override
    public void onHover(SensorEvent event) {
        if (su!=null)
        {
            if (su.getHoverToPlayNextSwitch())
            {
                // Readings below the sensor's maximum range count as near, and only a near reading
                // plays the next song.
                if(event.values[0] < proximitySensor.getMaximumRange()) {
                    incrementPosition();
                    skipToNext();
                }
            }
        }

    }

    @Override
    public void onShake(int count) {
        if (su!=null)
        {
            if (su.getShakeToShuffleSwitch())
            {
                shakeToShuffle();
            }
        }
    }

    private void shakeToShuffle()
    {
        songsServiceList = su.loadAudio();
        if (songsServiceList!=null && !songsServiceList.isEmpty() && songPosn!=-1) {
            Random rand = new Random();
            // The expression reduces to nextInt(size), an index from 0 to size - 1. With 10 songs,
            // any of 0 to 9 can come up, the current song included. It needs songPosn other than
            // -1, that is, a song already picked in this instance.
            songPosn = rand.nextInt((songsServiceList.size() - 1) - 0 + 1) + 0;

            songInfoModelService = songsServiceList.get(songPosn);
            su.storeAudioIndex(songPosn);

            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();
        }
    }

    // ========================================================== Widget update Code ==================================================
    // widgets
    private void updateWidget(Context context) {
        try
        {
            Intent updateIntent;
            int[] appIds;
            // The stored widget type decides which providers receive ACTION_APPWIDGET_UPDATE with
            // all their widget IDs. Any other value sends nothing, and exceptions are ignored.
            if (su.getWidgetType().equals("WidgetSmall"))
            {
                updateIntent = new Intent(context, MusicanaWidgetSmall.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                appIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
                context.sendBroadcast(updateIntent);
            }
            else if (su.getWidgetType().equals("WidgetMedium"))
            {
                updateIntent = new Intent(context, MusicanaWidgetMedium.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                appIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
                context.sendBroadcast(updateIntent);
            }

            else if (su.getWidgetType().equals("WidgetMediumAndWidgetSmall"))
            {
                //SmallWidget
                updateIntent = new Intent(context, MusicanaWidgetSmall.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                appIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
                context.sendBroadcast(updateIntent);

                //BigWidget
                updateIntent = new Intent(context, MusicanaWidgetMedium.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                appIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
                context.sendBroadcast(updateIntent);
            }
        }
        catch (Exception e)
        {}
    }

    // ========================================== Equalizer Code ===================================
    private void initEqualizer() {
        // An existing equalizer is kept as it is. Stored settings are read only when one is first
        // created and applied only while the stored status is on.
        if (equalizer == null) {
            try {
                // Created with priority 1002 on the static player's audio session.
                equalizer = new Equalizer(1002, mediaPlayer.getAudioSessionId());
                lowerBandLevel = equalizer.getBandLevelRange()[0];
                if (su.getEqualizerStatus()) {
                    equalizer.setEnabled(true);
                    // Spinner 0 uses the stored custom bands, 1 to N picks built-in preset index
                    // minus one, and values above N pick a saved preset. With N = 5, spinner 3
                    // uses built-in preset 2 and spinner 7 uses saved entry 1. Each
                    // comma-separated string gives five numbers, one each for bands 0 to 4.
                    if (su.getPresetSpinner() == 0) {
                        String[] eqVal = (su.loadEqualizerPresetProgressWhnNoSelect().get(0).replace(",", " ").trim()).split(" ");
                        //passing progress value for each band and adding lowerBandLevel so the progress starts from zero
                        equalizer.setBandLevel((short) 0, (short) (Integer.parseInt(eqVal[0]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 1, (short) (Integer.parseInt(eqVal[1]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 2, (short) (Integer.parseInt(eqVal[2]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 3, (short) (Integer.parseInt(eqVal[3]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 4, (short) (Integer.parseInt(eqVal[4]) + lowerBandLevel));
                    } else if (su.getPresetSpinner() > 0 && su.getPresetSpinner() <= equalizer.getNumberOfPresets()) {
                        equalizer.usePreset((short) (su.getPresetSpinner() - 1));
                    } else {
                        String[] eqVal = (su.loadEqualizerPresetProgressArray().get(su.getPresetSpinner() - (equalizer.getNumberOfPresets() + 1)).replace(",", " ").trim()).split(" ");
                        //passing progress value for each band and adding lowerBandLevel so the progress starts from zero
                        equalizer.setBandLevel((short) 0, (short) (Integer.parseInt(eqVal[0]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 1, (short) (Integer.parseInt(eqVal[1]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 2, (short) (Integer.parseInt(eqVal[2]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 3, (short) (Integer.parseInt(eqVal[3]) + lowerBandLevel));
                        equalizer.setBandLevel((short) 4, (short) (Integer.parseInt(eqVal[4]) + lowerBandLevel));
                    }
                    // Sends AudioEffect's close-control-session broadcast for the player's
                    // session, naming this package.
                    unbindSystemEqualizer(mediaPlayer.getAudioSessionId());
                }
            } catch (Exception e) {
            }
        }
    }

    private void initBass() {
        try {
            if (su.getEqualizerStatus()) {
                bassBoost = new BassBoost(1002, mediaPlayer.getAudioSessionId());
                // The settings are parsed from the current properties string, and the strength is
                // then taken from storage; BassBoost strengths run from 0 to 1000.
                bassSetting = new BassBoost.Settings(bassBoost.getProperties().toString());
                bassBoost.setEnabled(true);
                bassSetting.strength = Short.parseShort(String.valueOf(su.getBassBoostProgress()));
                bassBoost.setProperties(bassSetting);
            }

        } catch (Exception e)
        {

        }
    }

    public void setBassProgress(float progress) {
        if (bassBoost == null) {

        } else {
            try {
                // The cast truncates, so 512.9 becomes 512; with no bass boost the call does
                // nothing.
                bassBoost.setStrength((short) progress);
            } catch (Exception e)
            {

            }
        }
    }

    private void initAmp() {
        try
        {
            if (su.getEqualizerStatus())
            {
                // LoudnessEnhancer exists only from API 19, so earlier devices get no loudness
                // effect; the target gain is in millibels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
                    loudnessEnhancer.setEnabled(true);
                    loudnessEnhancer.setTargetGain(su.getLoudnessProgress());
                }
            }
        } catch (Exception e)
        {

        }
    }

    public void setAmp(int progress) {
        if (loudnessEnhancer==null){

        } else {
            try {
                // Gain in millibels; nothing happens when no enhancer exists.
                loudnessEnhancer.setTargetGain(progress);
            } catch (Exception e)
            {

            }
        }
    }

    private void unbindSystemEqualizer(int sessionId) {
        Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(intent);
    }

    public Equalizer getEqualizerInstance() {
        return equalizer;
    }

    public short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    @Override
    public void updateEqualizerStatus(boolean isChecked) {
        try {
            // With no equalizer attached the call throws inside the try and has no effect; the
            // same holds for setPresets and updateBandLevels.
            equalizer.setEnabled(isChecked);
        } catch (Exception e) {
        }
    }

    @Override
    public void setPresets(int index) {
        try {
            equalizer.usePreset((short) index);
        } catch (Exception e) {
        }
    }

    @Override
    public void updateBandLevels(int band, int progress) {
        try {
            //add lowerBandLevel to the progress so the progress starts from zero
            equalizer.setBandLevel((short) band, (short) (progress + lowerBandLevel));
        } catch (Exception e) {
        }
    }

    // ============================== Set MediaButton Session ===========================================
    private void setMediaPlaybackState(int state) {

        // Controllers are offered pause while playing, play while paused and stop otherwise;
        // toggle and skip are offered in every state.
        if (state == PlaybackStateCompat.STATE_PLAYING)
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            );
        else if (state == PlaybackStateCompat.STATE_PAUSED) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        }
        else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        }

        // The position comes from the player, and a speed of 1.0 lets controllers advance the
        // progress in real time.
        playbackstateBuilder.setState(state, mediaPlayer.getCurrentPosition(), 1.0f);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    private void updateMetaData() {

        // The blur switch only adds a blur transform; the two branches are otherwise the same.
        if (su.getBlurCoverSwitch()) {

            try {
                // submit starts the load with no view target, and the listener puts the result
                // into the session.
                Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                        .apply(new RequestOptions().transform(new BlurTransformation()))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // On failure the bundled artwork is set with the song's title
                                // and artist.
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, !songInfoModelService.getData().startsWith("http") ? songInfoModelService.getArtistName() : "");
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.ic_music_artwork_big)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                                mediaSession.setMetadata(metaDataBuilder.build());
                                            }
                                        });
                                // Returning false lets Glide finish its own failure handling; the
                                // bundled art is set whatever the lock-screen switch says.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // Streamed entries, whose data starts with "http", get an empty
                                // artist; the title is always set.
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, !songInfoModelService.getData().startsWith("http") ? songInfoModelService.getArtistName() : "");
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());

                                // Art is put only while the lock-screen switch is on. Because the
                                // builder is shared across songs, a key not put here keeps the
                                // value an earlier call left.
                                if (su.getShowArtLockscreenSwitch())
                                {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                }
                                mediaSession.setMetadata(metaDataBuilder.build());
                                // Returning true tells Glide the result has been used here.
                                return true;
                            }
                        }).submit();
            } catch (Exception e) {

            }
        }
        else {
            try {
                Glide.with(this).asBitmap().load(songInfoModelService.getAlbumIDArtwork())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, !songInfoModelService.getData().startsWith("http") ? songInfoModelService.getArtistName() : "");
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                Glide.with(MediaPlayerService.this).asBitmap().load(R.drawable.ic_music_artwork_big)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                                metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                                mediaSession.setMetadata(metaDataBuilder.build());
                                            }
                                        });
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, !songInfoModelService.getData().startsWith("http") ? songInfoModelService.getArtistName() : "");
                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());
                                if (su.getShowArtLockscreenSwitch())
                                {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                }
                                mediaSession.setMetadata(metaDataBuilder.build());
                                return true;
                            }
                        }).submit();
            } catch (Exception e)
            {

            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * A client bound in the same process casts its IBinder to this class, and getService returns
     * the running instance.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
}
