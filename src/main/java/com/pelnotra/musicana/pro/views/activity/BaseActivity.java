/*
 * Hosts the shared now-playing panel for the app's screens and routes playback requests and player
 * events between list screens, MediaPlayerService and whichever of four now-playing fragments is
 * shown. The stored screen selection (0 to 3) decides which fragment class is created and which
 * typed cast each callback tries. Every forwarding step first looks the fragment up in the
 * container and checks its class, so a mismatch between the stored selection and the shown
 * fragment makes the step do nothing. playAudio stores the queue and index through StorageUtil,
 * then starts the service or signals the running one. A local broadcast receiver, live only
 * between onResume and onPause, handles the reverse direction.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.ScreenChangeInterface;
import com.pelnotra.musicana.pro.utils.CONSTANT;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen2;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen3;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen4;
import com.pelnotra.musicana.pro.views.fragments.SlidingUpPanelFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses supply the content of the shared layout. Each subclass instance is also the panel's
 * slide listener and the target of screen change requests from settings.
 */
public abstract class BaseActivity extends AppCompatActivity implements ScreenChangeInterface, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Doubles as the SharedPreferences file name used in init.
     */
    private final static String TAG = "BaseActivity";
    /**
     * Used twice in playAudio: as the action of the Intent that starts the service and as the
     * action of the local broadcast sent to a running service.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.pelnotra.musicana.pro.PlayNewAudio";
    /**
     * Static, so it is shared by every instance of every subclass. It is set only by
     * serviceConnection's callbacks and decides which branch playAudio takes.
     */
    public static boolean serviceBound = false;
    /**
     * Points at the most recently created instance. It is set in onCreate and not cleared anywhere
     * here.
     */
    @SuppressWarnings("WeakerAccess")
    public static BaseActivity baseActivity;
    /**
     * Found in init. The receiver, onCreate, onBackPressed and onPanelStateChanged all change its
     * state.
     */
    public SlidingUpPanelLayout slidingUpPanelLayout;
    public ViewPager slidingUpViewpager;
    /**
     * Stays null until serviceConnection connects. onDestroy uses a non-null value to decide
     * whether to unbind.
     */
    public MediaPlayerService player;
    public FrameLayout nowPlayingScreensContainer;
    private SharedPreferences pref;
    StorageUtil storageUtil;
    /**
     * Reused as scratch space. Each forwarding method overwrites it with a fresh lookup of the
     * container before casting, so a value left by an earlier call is never relied on.
     */
    Fragment nowPlayingScreenFragment;
    /**
     * Service Connection
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs after bindService in playAudio succeeds. The cast holds only for a binder returned
        // by MediaPlayerService in this process.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Bound to the service, cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // From here on, onDestroy will unbind this activity's connection.
            player = binder.getService();
            BaseActivity.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process is lost, not on a normal unbind. Only the flag is
            // reset; player keeps its last reference.
            BaseActivity.serviceBound = false;
        }
    };

    /**
     * Connecting layouts
     * Initializing storage class
     */

    private void init() {
        // Must run after setContentView in onCreate, or these lookups return null and
        // addPanelSlideListener fails.
        nowPlayingScreensContainer = (FrameLayout) findViewById(R.id.now_playing_fragment_container);

        /**
         * Initializing SlideViewPanel
         */
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        /**
         * Adding slide listener
         */
        slidingUpPanelLayout.addPanelSlideListener(this);

        /**
         * Initializing Storage Utils
         */
        storageUtil = new StorageUtil(getApplicationContext());
        /**
         * Shared Prefs
         */
        pref = getSharedPreferences(TAG, MODE_PRIVATE);
    }


    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the activity is
     * not in front are never seen here. The checks are independent if statements rather than
     * else-if, so an action matching several conditions runs each matching block in turn.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action is ignored.
            if (intent.getAction() != null) {
                // The panel's play/pause with no player service running (the app was reopened):
                // the stored queue entry is played as a list tap plays it.
                if (MediaPlayerService.instance == null && (intent.getAction().equals(MainActivity.ACTION_PLAY_PAUSE)
                        || intent.getAction().equals(CONSTANT.BROADCAST_PLAY_NEW_SONG_PLAY_PAUSE))) {
                    // Example: a stored queue of 5 songs with a stored index of 2 plays
                    // queue.get(2). A null queue, a negative index or an index of 5 or more does
                    // nothing.
                    ArrayList<SongInfoModel> queue = storageUtil.loadAudio();
                    int index = storageUtil.loadAudioIndex();
                    if (queue != null && index >= 0 && index < queue.size()) {
                        playAudio(index, queue, queue.get(index), true);
                    }
                }
                // Next and previous with no player service running start it as the widgets do:
                // it steps from the stored index and plays.
                if (MediaPlayerService.instance == null && (intent.getAction().equals(MainActivity.ACTION_NEXT)
                        || intent.getAction().equals(MainActivity.ACTION_PREVIOUS))) {
                    // The service is started with a widget action instead of playAudio, so the
                    // service itself moves from the stored index. This activity changes no UI and
                    // does not bind.
                    startService(new Intent(BaseActivity.this, MediaPlayerService.class)
                            .setAction(intent.getAction().equals(MainActivity.ACTION_NEXT)
                                    ? "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT_WIDGET"
                                    : "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS_WIDGET"));
                }
                /**
                 * Handler
                 * passing the Media player to the current screen
                 */
                if (intent.getAction().equals("com.pelnotra.musicana.pro.Handler")) {
                    // Forwards the service's static MediaPlayer so the shown fragment can run its
                    // progress display. Nothing is passed while the service instance is null.
                    nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
                    // Stored selections outside 0 to 3 match no case, so those broadcasts are
                    // dropped.
                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                                if (MediaPlayerService.instance != null) {
                                    ((SlidingUpPanelFragment) nowPlayingScreenFragment).startProgressUpdates(MediaPlayerService.mediaPlayer);
                                }
                            }
                            break;
                        case 1:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                                if (MediaPlayerService.instance != null) {
                                    ((NowPlayingScreen2) nowPlayingScreenFragment).startProgressUpdates(MediaPlayerService.mediaPlayer);
                                }
                            }
                            break;
                        case 2:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                                if (MediaPlayerService.instance != null) {
                                    ((NowPlayingScreen3) nowPlayingScreenFragment).startProgressUpdates(MediaPlayerService.mediaPlayer);
                                }
                            }
                            break;
                        case 3:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                                if (MediaPlayerService.instance != null) {
                                    ((NowPlayingScreen4) nowPlayingScreenFragment).startProgressUpdates(MediaPlayerService.mediaPlayer);
                                }
                            }
                            break;
                    }
                }
                /**
                 * Receivers to receive Play and Pause ACTIONS Respectively
                 */
                if (intent.getAction().equals("com.pelnotra.musicana.pro.Played")) {
                    // The service reports that playback started, and the fragment switches its
                    // control to show pause.
                    nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                                ((SlidingUpPanelFragment) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                        case 1:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                                ((NowPlayingScreen2) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                        case 2:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                                ((NowPlayingScreen3) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                        case 3:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                                ((NowPlayingScreen4) nowPlayingScreenFragment).ButtonPause();
                            }
                            break;
                    }

                }
                // The reverse of the Played case: the fragment switches its control back to show
                // play.
                if (intent.getAction().equals("com.pelnotra.musicana.pro.Paused")) {
                    nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                                ((SlidingUpPanelFragment) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                        case 1:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                                ((NowPlayingScreen2) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                        case 2:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                                ((NowPlayingScreen3) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                        case 3:
                            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                                ((NowPlayingScreen4) nowPlayingScreenFragment).ButtonPlay();
                            }
                            break;
                    }
                }
                if (intent.getAction().equals("com.pelnotra.musicana.pro.SONG_DEPENDENCIES")) {
                    // The intent must carry a bundle extra named SongDetails holding a serialized
                    // SongInfoModel under SongInfoModelObj. If the bundle is missing, the
                    // getSerializable call throws.
                    SongInfoModel songInfoModel = (SongInfoModel) intent.getBundleExtra("SongDetails").getSerializable("SongInfoModelObj");
                    switch (storageUtil.getSelectScreen()) {
                        case 0:
                            selectedNowPlayingScreen0(songInfoModel);
                            break;
                        case 1:
                            selectedNowPlayingScreen2(songInfoModel);
                            break;
                        case 2:
                            selectedNowPlayingScreen3(songInfoModel);
                            break;
                        case 3:
                            selectedNowPlayingScreen4(songInfoModel);
                            break;
                    }
                }
                /**
                 * To collapse the sliding panel
                 */
                if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")) {
                    // Whatever its current state, the panel goes to COLLAPSED. This includes
                    // HIDDEN, which makes it visible again.
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    /**
     * @param linearLayouts to remove all the selected songs
     * @param songInfo      is a list of songs
     */
    public void deSelectLayouts(ArrayList<LinearLayout> linearLayouts, ArrayList<SongInfoModel> songInfo, FloatingActionMenu fab_action_menu) {
        // Entry i of songInfo is unselected together with layout i. So songInfo needs at least as
        // many entries as linearLayouts, with matching positions, or get(i) throws.
        for (int i = 0; i < linearLayouts.size(); i++) {
            linearLayouts.get(i).setBackgroundColor(getResources().getColor(R.color.unselectedViewColor));
            songInfo.get(i).setSelected(false);
        }
        linearLayouts.clear();
        // The menu is closed and hidden only when it is open. A closed menu keeps its visibility
        // unchanged.
        if (fab_action_menu.isOpened()) {
            fab_action_menu.close(true);
            fab_action_menu.hideMenu(true);
        }
    }

    /**
     * @param album_name value is used to get album object from database
     */
    public AlbumsModel getAlbumDetails(String album_name) {
        // Looks up one album in the MediaStore by exact name. It returns null when the cursor is
        // null or no album matches.
        Uri uri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                MediaStore.Audio.Albums.ALBUM
        };
        // The name goes in as a bound argument, so any quotes in it are not parsed as SQL.
        String selection = MediaStore.Audio.Albums.ALBUM + "=?";
        String[] selectionArgs = new String[]{album_name};
        // Several albums can share a name. Only the first row the provider returns is used.
        Cursor queryCursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
        int queryResultCount = 0;
        if (queryCursor != null) {
            queryResultCount = queryCursor.getCount();
        }
        // queryCursor is non-null whenever the count is above zero, because the count stays 0 for
        // a null cursor.
        if (queryResultCount > 0) {
            queryCursor.moveToFirst();
            long albumId = queryCursor.getLong(queryCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
            String albumName = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
            Uri sArt = Uri.parse("content://media/external/audio/albumart");
            String albumArtUri = String.valueOf(ContentUris.withAppendedId(sArt, albumId));
            String song_count = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
            String album_artist = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
            AlbumsModel albumsModel = new AlbumsModel(albumId, albumName, albumArtUri, song_count, album_artist);
            queryCursor.close();
            return albumsModel;
        }
        if (queryCursor != null) {
            queryCursor.close();
        }
        return null;
    }

    /**
     * @param album_artist value is used to get artist object from database
     */
    public ArtistsModel getArtistDetails(String album_artist) {
        // Same pattern as getAlbumDetails, applied to artists: exact name match, first row only,
        // null when nothing matches.
        Uri uri = android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        };
        // The artist name is bound as a selection argument, so it must match the stored ARTIST
        // value exactly, case included.
        String selection = MediaStore.Audio.Artists.ARTIST + "=?";
        String[] selectionArgs = new String[]{album_artist};
        Cursor artistQuery = getContentResolver().query(uri, projection, selection, selectionArgs, null);
        int artistQueryCount = 0;
        if (artistQuery != null) {
            artistQueryCount = artistQuery.getCount();
        }
        // Every column, the numeric id included, is read with getString, and ArtistsModel receives
        // them as strings.
        if (artistQueryCount > 0) {
            artistQuery.moveToFirst();
            String artistName = artistQuery.getString(artistQuery.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
            String artist_id = artistQuery.getString(artistQuery.getColumnIndex(MediaStore.Audio.Artists._ID));
            String number_of_albums = artistQuery.getString(artistQuery.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
            String number_of_tracks = artistQuery.getString(artistQuery.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
            ArtistsModel artistsModel = new ArtistsModel(artistName, artist_id, number_of_albums, number_of_tracks);
            artistQuery.close();
            return artistsModel;
        }
        if (artistQuery != null) {
            artistQuery.close();
        }
        return null;
    }

    /**
     * to register Broadcast Receiver
     */
    private void registerSelectScreenReceiver() {
        // Five of these actions are the service-to-UI events handled by the receiver. The other
        // four are the play/pause, next and previous commands that the receiver acts on only while
        // no service instance exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.Handler");
        intentFilter.addAction("com.pelnotra.musicana.pro.Played");
        intentFilter.addAction("com.pelnotra.musicana.pro.Paused");
        intentFilter.addAction("com.pelnotra.musicana.pro.SONG_DEPENDENCIES");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction(MainActivity.ACTION_PLAY_PAUSE);
        intentFilter.addAction(CONSTANT.BROADCAST_PLAY_NEW_SONG_PLAY_PAUSE);
        intentFilter.addAction(MainActivity.ACTION_NEXT);
        intentFilter.addAction(MainActivity.ACTION_PREVIOUS);
        // Registration happens in onResume and is undone in onPause, so every resume needs its
        // matching pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Replacing the Now Playing Screen
     */
    public void addCurrentNowPlayingScreen(Fragment nowPlayingScreenFragment) {
        // Shared by setNowPlayingScreen at creation and by updateNowPlayingScreen when the user
        // picks another screen. The new fragment replaces whatever the container holds.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.now_playing_fragment_container, nowPlayingScreenFragment);
        // Allows the commit after the activity state has been saved. The change can then be lost
        // if the activity is later restored from that saved state.
        ft.commitAllowingStateLoss();
    }


    /**
     * To Select Which Screen Needed As Default
     */
    private void setNowPlayingScreen() {
        // Maps stored selection 0 to SlidingUpPanelFragment and selections 1, 2 and 3 to
        // NowPlayingScreen2, 3 and 4.
        Fragment screenFragment;
        switch (storageUtil.getSelectScreen()) {
            case 0:
            // Any value outside 0 to 3 falls back to screen 0, so a fragment is always installed
            // at start. updateNowPlayingScreen instead ignores such values.
            default:
                screenFragment = SlidingUpPanelFragment.newInstance();
                break;
            case 1:
                screenFragment = NowPlayingScreen2.newInstance();
                break;
            case 2:
                screenFragment = NowPlayingScreen3.newInstance();
                break;
            case 3:
                screenFragment = NowPlayingScreen4.newInstance();
                break;
        }
        addCurrentNowPlayingScreen(screenFragment);
    }

    /**
     * true calls setShuffleOff and false calls setShuffleOn. The same mapping is repeated for each
     * of the four screens.
     */
    private void setShuffleStatus0(boolean shuffleStatus) {
        /**
         * Slide UpPanel Fragment
         */
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
            if (shuffleStatus) {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).setShuffleOn();
            }
        }
    }

    /**
     * NowPlayingScreen2 counterpart for stored selection 1.
     */
    private void setShuffleStatus1(boolean shuffleStatus) {
        /**
         * Now Playing Screen 2
         */
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
            if (shuffleStatus) {
                ((NowPlayingScreen2) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((NowPlayingScreen2) nowPlayingScreenFragment).setShuffleOn();
            }
        }
    }

    private void setShuffleStatus2(boolean shuffleStatus) {
        /**
         * Now Playing Screen 3
         */
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
            if (shuffleStatus) {
                ((NowPlayingScreen3) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((NowPlayingScreen3) nowPlayingScreenFragment).setShuffleOn();
            }
        }
    }

    private void setShuffleStatus3(boolean shuffleStatus) {
        /**
         * Now Playing Screen 4
         */
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
            if (shuffleStatus) {
                ((NowPlayingScreen4) nowPlayingScreenFragment).setShuffleOff();
            } else {
                ((NowPlayingScreen4) nowPlayingScreenFragment).setShuffleOn();
            }
        }
    }


    /**
     * Showing buffering state and song text on particular playing screen
     */
    public void selectedNowPlayingScreen0(SongInfoModel songInfoModel) {
        // Shows the song's text on the panel and puts it into a loading state: both play controls
        // stop taking clicks and both buffering spinners appear. Nothing here reverses that state.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((SlidingUpPanelFragment) nowPlayingScreenFragment).setsongText(songInfoModel);
        }
    }

    /**
     * Same loading state for stored selection 1. The method number follows the fragment class, not
     * the selection value.
     */
    public void selectedNowPlayingScreen2(SongInfoModel songInfoModel) {
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
            ((NowPlayingScreen2) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((NowPlayingScreen2) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((NowPlayingScreen2) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((NowPlayingScreen2) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((NowPlayingScreen2) nowPlayingScreenFragment).setsongText(songInfoModel);
        }
    }

    public void selectedNowPlayingScreen3(SongInfoModel songInfoModel) {
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
            ((NowPlayingScreen3) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((NowPlayingScreen3) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((NowPlayingScreen3) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((NowPlayingScreen3) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((NowPlayingScreen3) nowPlayingScreenFragment).setsongText(songInfoModel);
        }
    }

    public void selectedNowPlayingScreen4(SongInfoModel songInfoModel) {
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
            ((NowPlayingScreen4) nowPlayingScreenFragment).playSlideImage.setClickable(false);
            ((NowPlayingScreen4) nowPlayingScreenFragment).PlayPauseImage.setClickable(false);
            ((NowPlayingScreen4) nowPlayingScreenFragment).songBufferProgress.setVisibility(View.VISIBLE);
            ((NowPlayingScreen4) nowPlayingScreenFragment).songBufferProgressBig.setVisibility(View.VISIBLE);
            ((NowPlayingScreen4) nowPlayingScreenFragment).setsongText(songInfoModel);
        }
    }

    /**
     * Starts the song at audioIndex within audioList and updates the current now-playing fragment.
     * shuffleStatus is passed to the fragment's shuffle setter only. Neither the queue nor the
     * index is checked against the song.
     */
    public void playAudio(int audioIndex, ArrayList<SongInfoModel> audioList, SongInfoModel SongsInfoObject, boolean shuffleStatus) {
        // An empty list or a null song does nothing: no UI change, no storage and no service call.
        if (!(audioList.isEmpty() || SongsInfoObject == null)) {
            // A stored selection outside 0 to 3 skips the UI update, but the song is still stored
            // and played below.
            switch (storageUtil.getSelectScreen()) {
                case 0:
                    selectedNowPlayingScreen0(SongsInfoObject);
                    setShuffleStatus0(shuffleStatus);
                    break;
                case 1:
                    selectedNowPlayingScreen2(SongsInfoObject);
                    setShuffleStatus1(shuffleStatus);
                    break;
                case 2:
                    selectedNowPlayingScreen3(SongsInfoObject);
                    setShuffleStatus2(shuffleStatus);
                    break;
                case 3:
                    selectedNowPlayingScreen4(SongsInfoObject);
                    setShuffleStatus3(shuffleStatus);
                    break;
            }
            // The service reads the queue and index from storage, which is why both are written
            // before it is started or signalled in either branch.
            if (!BaseActivity.serviceBound) {
                /**
                 * Store Serializable audioList to SharedPreferences
                 */
                storageUtil.storeAudio(audioList);
                /**
                 *  Store the new audioIndex to SharedPreferences
                 */
                storageUtil.storeAudioIndex(audioIndex);
                // Each play request adds one to the song's count on the object passed in.
                SongsInfoObject.setCount((SongsInfoObject.getCount()) + 1);
                final Intent playerIntent = new Intent(BaseActivity.this, MediaPlayerService.class);
                playerIntent.setAction(Broadcast_PLAY_NEW_AUDIO);
                // Starting the service first makes it run even if nothing is bound to it. The
                // bindService call that follows passes flags 0, so it creates nothing itself and
                // connects to the service started here.
                startService(playerIntent);
                bindService(playerIntent, serviceConnection, 0);
            } else {
                /**
                 * Store the new audioIndex to SharedPreferences
                 */
                storageUtil.storeAudioIndex(audioIndex);
                /**
                 * Store Serializable audioList to SharedPreferences
                 */
                storageUtil.storeAudio(audioList);
                SongsInfoObject.setCount((SongsInfoObject.getCount()) + 1);
                /**
                 * Service is active
                 * Send a broadcast to the service -> PLAY_NEW_AUDIO
                 */

                Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                // A running service picks the new song up from storage when this local broadcast
                // arrives. No extras are sent.
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            }


        }
    }


    /**
     * The locale wrapper is applied first and the font wrapper goes outside it. Both are applied
     * before any resources or views are created.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * Order matters here: the layout must be inflated before init finds its views, and init must
     * create storageUtil before setNowPlayingScreen reads the stored selection.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before anything else in this method can throw.
        Fabric.with(this, new Crashlytics());
        /**
         * Inflating the main activity layouts
         */
        setContentView(R.layout.activity_base);
        baseActivity = this;
        /**
         * Initializing the Layouts, Storage pref
         */
        init();
        /**
         * To Load Now Playing Screen Based On Saved Preferences
         */
        setNowPlayingScreen();

        /**
         * Hiding or Collapsing SlidingUpPanel Layout
         */
        if (storageUtil.getSlideStatus()) {
            // A stored slide status of true starts the panel hidden. Otherwise it starts
            // collapsed.
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so the receiver is live only while the activity is in front.
        registerSelectScreenReceiver();
        boolean full_screen_check = storageUtil.getFullScreenCheck();
        // Full screen hides the status bar. Otherwise the flag is cleared and, from Lollipop on,
        // the status bar is painted black.
        if (full_screen_check) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Window.setStatusBarColor exists only from API 21, which is why this guard is here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The service was started as well as bound, so unbinding does not stop it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding playAudio made from this screen (player is set once it connected) goes with it.
        if (player != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * On SlideUpPanel Layout slide listener
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Forwards the slide offset to the shown fragment. The offset comes from the panel
        // library, and a collapsed panel reports 0.
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        if (storageUtil.getSelectScreen() == 0) {
            if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                ((SlidingUpPanelFragment) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
            }
        }
        if (storageUtil.getSelectScreen() == 1) {
            if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                ((NowPlayingScreen2) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
            }
        }
        if (storageUtil.getSelectScreen() == 2) {
            if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                ((NowPlayingScreen3) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
            }
        }
        if (storageUtil.getSelectScreen() == 3) {
            if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                ((NowPlayingScreen4) nowPlayingScreenFragment).onPanelSlideUp(slideOffset);
            }
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        nowPlayingScreenFragment = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
        // Only EXPANDED and COLLAPSED are handled. Other states, such as DRAGGING, HIDDEN and
        // ANCHORED, change nothing.
        if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            if (storageUtil.getSelectScreen() == 0) {
                if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                    ((SlidingUpPanelFragment) nowPlayingScreenFragment).setPlaySlideImagefalse();
                }
            }
            if (storageUtil.getSelectScreen() == 1) {
                if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                    ((NowPlayingScreen2) nowPlayingScreenFragment).setPlaySlideImagefalse();
                }
            }
            if (storageUtil.getSelectScreen() == 2) {
                if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                    ((NowPlayingScreen3) nowPlayingScreenFragment).setPlaySlideImagefalse();
                }
            }
            if (storageUtil.getSelectScreen() == 3) {
                if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                    ((NowPlayingScreen4) nowPlayingScreenFragment).setPlaySlideImagefalse();
                    // For the fourth screen, the fragment's background image becomes the area that
                    // drags the panel once it is expanded. Nothing here sets the drag view back on
                    // collapse.
                    slidingUpPanelLayout.setDragView(((NowPlayingScreen4) nowPlayingScreenFragment).backgroundImage);
                }
            }
        } else if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            // Collapse gives each fragment the opposite call to the one made on expand.
            if (storageUtil.getSelectScreen() == 0) {
                if (nowPlayingScreenFragment instanceof SlidingUpPanelFragment) {
                    ((SlidingUpPanelFragment) nowPlayingScreenFragment).setPlaySlideImagetrue();
                }
            }
            if (storageUtil.getSelectScreen() == 1) {
                if (nowPlayingScreenFragment instanceof NowPlayingScreen2) {
                    ((NowPlayingScreen2) nowPlayingScreenFragment).setPlaySlideImagetrue();
                }
            }
            if (storageUtil.getSelectScreen() == 2) {
                if (nowPlayingScreenFragment instanceof NowPlayingScreen3) {
                    ((NowPlayingScreen3) nowPlayingScreenFragment).setPlaySlideImagetrue();
                }
            }
            if (storageUtil.getSelectScreen() == 3) {
                if (nowPlayingScreenFragment instanceof NowPlayingScreen4) {
                    ((NowPlayingScreen4) nowPlayingScreenFragment).setPlaySlideImagetrue();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed instead of leaving the screen.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes the image at uri as artwork of the current song and asks the media scanner to rescan it
     */
    public void changeAlbumArt(Uri uri) {
        // Android mode is switched on in the tag library before any file is read.
        TagOptionSingleton.getInstance().setAndroid(true);
        AudioFile audioFile;
        Tag tag = null;
        try {
            // The target is the song at the stored index of the stored queue, not a value passed
            // in. So this method depends on playAudio having stored both.
            audioFile = AudioFileIO.read(new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData()));
            if (audioFile != null) {
                tag = audioFile.getTag();
            }
            if (tag != null) {
                Artwork newArtwork = null;
                try {
                    // uri.getPath() is read as a file path, so the URI must point at a local file.
                    // The old artwork fields are deleted before the new one is set, leaving the
                    // new image as the only artwork.
                    newArtwork = ArtworkFactory.createArtworkFromFile(new File(uri.getPath()));
                    tag.deleteArtworkField();
                    tag.setField(newArtwork);
                } catch (FieldDataInvalidException e) {
                    e.printStackTrace();
                }
            }
            // The tag changes reach the file only through commit. Every failure below is printed
            // and execution continues.
            if (audioFile != null) {
                try {
                    audioFile.commit();
                } catch (CannotWriteException e) {
                    e.printStackTrace();
                }
            }
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The media scan is requested whether or not the tag write succeeded, so the MediaStore
        // rereads the file either way.
        Uri fileUri = Uri.fromFile(new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData()));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        sendBroadcast(intent);
    }

    /**
     * Replaces the shown fragment after the user picks a screen. This method does not write the
     * selection to storage.
     */
    @Override
    public void updateNowPlayingScreen(int selectedScreen) {
        Fragment screenFragment;
        switch (selectedScreen) {
            case 0:
                screenFragment = new SlidingUpPanelFragment();
                break;
            case 1:
                screenFragment = new NowPlayingScreen2();
                break;
            case 2:
                screenFragment = new NowPlayingScreen3();
                break;
            case 3:
                screenFragment = new NowPlayingScreen4();
                break;
            // Unknown values leave the current fragment in place, unlike setNowPlayingScreen,
            // which falls back to screen 0.
            default:
                return;
        }
        addCurrentNowPlayingScreen(screenFragment);
    }

    /**
     * Returns false when the system service is unavailable or there is no active network.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            // Returns true when the active network's type is Wi-Fi or mobile. Any other type, such
            // as Ethernet, returns false.
            return netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        }
        return false;
    }
}
