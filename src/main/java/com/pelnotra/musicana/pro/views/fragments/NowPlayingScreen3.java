/*
 * Drives the now-playing panel, which has a collapsed bar and an expanded player. onPanelSlideUp
 * cross-fades the two sets of views by the panel's slide offset. onResume reads the stored queue
 * and index from StorageUtil, shows that song through setsongText, and syncs the play icons with
 * MediaPlayerService. Most buttons send local broadcast intents, and shuffle and repeat persist
 * their state through StorageUtil. Glide loads the artwork, and a Palette tints the controls with
 * its colours. ProgressUpdater re-posts itself every second on mHandler while the player plays.
 * The activity field is set in onAttach and storageUtil in onCreateView, so most methods need both
 * callbacks to have run.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.TimeInterpolator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;
import com.pelnotra.musicana.pro.views.activity.SongLyricsActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The fields are package-private so the static nested listeners can reach them through their
 * fragment reference. Those listeners are not inner classes, so each one holds the fragment only
 * through its own field.
 */
public class NowPlayingScreen3 extends Fragment {
    TextView fullSongName, fullArtistName, SongNameSlide, ArtistNameSlide, durationTimer;
    TimeInterpolator decelerateInterpolator;
    ProgressBar song_progress_bar;
    AppCompatActivity activity;
    private TextView nowPlaying;
    private ImageView nextSong, previousImage, playQueueImage, shuffleSong, repeatSong;
    ImageView overflow_menu;
    CircleImageView collapsed_slide_image;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Boolean isPlaying = false;
    public FloatingActionButton PlayPauseImage;
    SongInfoModel songInfoModel;
    KenBurnsView backgroundImage;
    private Runnable runnable;
    /**
     * Song duration in milliseconds, as MediaPlayer.getDuration reports it. startProgressUpdates
     * stores it, and ProgressUpdater uses it as the max of both progress views.
     */
    long currentSongLength;

    public ProgressBar songBufferProgress;
    public ProgressBar songBufferProgressBig;
    public ImageView playSlideImage;
    public ImageView downArrow;
    SeekBar circularSeekBar;
    /**
     * onResume replaces this list with whatever StorageUtil.loadAudio returns, and songInfoModel
     * is taken from it at the stored index.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    StorageUtil storageUtil;
    /**
     * Set to true by each ProgressUpdater tick that finds the player playing, and set to false by
     * the first tick that does not. onResume checks it so that a second ticker is not started on
     * top of a live one.
     */
    boolean handlerIsRunning = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Every delayed ProgressUpdater tick runs on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Scans ActivityManager's list of running services for one whose class name equals
     * serviceClass's name. It returns false when the fragment is detached, when there is no host
     * activity, or when the system service lookup returns null.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        if (isAdded() && activity != null) {
            ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no practical cap on the number of entries returned, so the
            // match does not depend on where the service sits in the list.
            if (manager != null) for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public NowPlayingScreen3() {
    }

    public static NowPlayingScreen3 newInstance() {
        return new NowPlayingScreen3();
    }

    /**
     * Sets the same icons as the isPlaying() branch of onResume: pause on both buttons. Hides both
     * buffering spinners and makes both buttons clickable.
     */
    public void ButtonPause() {
        // The guard keeps this a no-op before onAttach or after detach. The views are only touched
        // while a host exists.
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);

            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);

            PlayPauseImage.setClickable(true);

            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_button_slide));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_button_customize));
        }
    }

    /**
     * The counterpart of ButtonPause: it clears both buffering spinners, re-enables both buttons,
     * and shows the play icons (play_button_root on the expanded player).
     */
    public void ButtonPlay() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);

            songBufferProgressBig.setVisibility(View.GONE);

            playSlideImage.setClickable(true);

            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_button_slide));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_button_root));
        }
    }

    /**
     * Begins the per-second progress loop for the given player. The first tick runs at once on the
     * UI thread, and later ticks come from ProgressUpdater re-posting itself on mHandler. When the
     * fragment is detached, no new ProgressUpdater is built and nothing is run.
     */
    public void startProgressUpdates(MediaPlayer mediaPlayer) {

        if (activity != null && isAdded()) {
            // Cached once per start, so if the song changes, the seek bar max is only refreshed on
            // the next call. For a 3:35 song this is 215000.
            currentSongLength = mediaPlayer.getDuration();

            runnable = new ProgressUpdater(this, mediaPlayer);
        }
        // runOnUiThread executes the runnable synchronously when it is already called on the UI
        // thread, and otherwise posts it.
        if (activity != null && isAdded()) activity.runOnUiThread(runnable);
    }

    /**
     * The host is kept only if it is an AppCompatActivity. Otherwise activity stays null, and the
     * guarded methods below do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity)context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_five_layout, container, false);
        // Every method that reads or writes shuffle, repeat or queue state uses this instance.
        // Calling them before onCreateView would dereference null.
        storageUtil = new StorageUtil(activity);
        // The queue button, overflow menu and down arrow belong to the expanded player. They start
        // hidden, fully transparent and unclickable until onPanelSlideUp reveals them.
        playQueueImage = (ImageView)rootView.findViewById(R.id.queueImage);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);

        overflow_menu = (ImageView)rootView.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);

        nowPlaying = (TextView)rootView.findViewById(R.id.upper_now_playing);

        downArrow = (ImageView)rootView.findViewById(R.id.down_arrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);

        // The expanded header and the full title and artist start invisible as well.
        // onPanelSlideUp switches them to VISIBLE and drives their alpha.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0);
        backgroundImage = (KenBurnsView)rootView.findViewById(R.id.circular_background_image);

        shuffleSong = (ImageView)rootView.findViewById(R.id.shuffle_button);
        repeatSong = (ImageView)rootView.findViewById(R.id.repeat_button);

        nextSong = (ImageView)rootView.findViewById(R.id.next_button);
        previousImage = (ImageView)rootView.findViewById(R.id.previous_button);
        durationTimer = (TextView)rootView.findViewById(R.id.duration_timer);
        circularSeekBar = (SeekBar)rootView.findViewById(R.id.circular_seekBar);
        // Seeking stays off until the first ProgressUpdater tick that finds the player playing.
        // That tick enables it and sets a proper max.
        circularSeekBar.setEnabled(false);
        fullSongName = (TextView)rootView.findViewById(R.id.full_song_name);
        // A TextView only runs its marquee scroll while it is selected, so this lets long titles
        // scroll in the expanded view.
        fullSongName.setSelected(true);
        fullArtistName = (TextView)rootView.findViewById(R.id.full_artist_name);

        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = (ImageView)rootView.findViewById(R.id.play_button_slide);
        PlayPauseImage = (FloatingActionButton)rootView.findViewById(R.id.play_pause_image);
        // Raises the button above its sibling views in the same parent, so overlapping artwork or
        // the seek bar do not cover it.
        PlayPauseImage.bringToFront();

        SongNameSlide = (TextView)rootView.findViewById(R.id.songNameRoot);
        ArtistNameSlide = (TextView)rootView.findViewById(R.id.artistNameRoot);
        collapsed_slide_image = (CircleImageView)rootView.findViewById(R.id.circleView);
        song_progress_bar = (ProgressBar)rootView.findViewById(R.id.song_progress_root);
        songBufferProgress = (ProgressBar)rootView.findViewById(R.id.songProgressPause);
        songBufferProgressBig = (ProgressBar)rootView.findViewById(R.id.songProgressPauseForBig);

        // Shuffle on draws the icon white and shuffle off draws it in the dimmed artist-name
        // color. shuffleStatusColor, setShuffleOff and setShuffleOn use the same pair.
        if (storageUtil.getShuffleStatus()) {
            // MULTIPLY with white leaves every source pixel unchanged, so white means the icon's
            // own colours. A darker colour dims the icon in proportion.
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat status: 0 = off, 1 = repeat once, 2 = repeat all
        if (storageUtil.getRepeatStatus() == 0) {
            // Repeat off and repeat all share the same icon and differ only in tint (dimmed versus
            // white). Only repeat once swaps the drawable. Any stored value other than 0, 1 or 2
            // leaves the layout's default icon.
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_once_white);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 2) {
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        decelerateInterpolator = new DecelerateInterpolator();
        // Each listener gets this fragment through its constructor. Clicks on a button that is
        // visible but transparent still reach these listeners unless the view is made unclickable,
        // as happens for the queue and overflow buttons.
        playSlideImage.setOnClickListener(new SlidePlayPauseClickListener(this));

        PlayPauseImage.setOnClickListener(new PlayPauseClickListener(this));

        nextSong.setOnClickListener(new NextClickListener(this));

        previousImage.setOnClickListener(new PreviousClickListener(this));

        shuffleSong.setOnClickListener(new ShuffleClickListener(this));

        repeatSong.setOnClickListener(new RepeatClickListener(this));

        downArrow.setOnClickListener(new CollapseClickListener(this));

        playQueueImage.setOnClickListener(new QueueClickListener(this));

        overflow_menu.setOnClickListener(new OverflowMenuClickListener(this));
        circularSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick of the current ProgressUpdater, so it does not run against views
        // of a destroyed fragment. Only the most recently created runnable is removed.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded). Collapsed-bar views fade as 1 -
     * slideOffset and expanded views as slideOffset. At 0.25, for example, the mini title is at
     * alpha 0.75 and the full title at 0.25.
     */
    public void onPanelSlideUp(float slideOffset) {
        if (!isAdded() || activity == null) {
            return;
        }
        SongNameSlide.setAlpha(1 - slideOffset);
        ArtistNameSlide.setAlpha(1 - slideOffset);
        playSlideImage.setAlpha(1 - slideOffset);
        collapsed_slide_image.setAlpha(1 - slideOffset);
        song_progress_bar.setAlpha(1 - slideOffset);
        songBufferProgress.setAlpha(1 - slideOffset);

        // The expanded views are made VISIBLE at every offset, including 0. From the first slide
        // callback onward, alpha alone hides them.
        fullSongName.setVisibility(View.VISIBLE);
        fullSongName.setAlpha(slideOffset);

        fullArtistName.setVisibility(View.VISIBLE);
        fullArtistName.setAlpha(slideOffset);

        nowPlaying.setVisibility(View.VISIBLE);
        nowPlaying.setAlpha(slideOffset);

        downArrow.setVisibility(View.VISIBLE);
        downArrow.setAlpha(slideOffset);

        overflow_menu.setVisibility(View.VISIBLE);
        overflow_menu.setAlpha(slideOffset);

        overflow_menu.setVisibility(View.VISIBLE);
        overflow_menu.setAlpha(slideOffset);

        playQueueImage.setVisibility(View.VISIBLE);
        playQueueImage.setAlpha(slideOffset);

        // The menu and queue buttons accept clicks only at an offset of exactly 1. At 0.99 they
        // are visible but not clickable.
        if (slideOffset == 1) {
            overflow_menu.setClickable(true);
            playQueueImage.setClickable(true);
        } else {
            overflow_menu.setClickable(false);
            playQueueImage.setClickable(false);
        }
    }

    /**
     * Re-renders the stored current song and brings the play/pause icons in line with the service.
     * Any exception, such as a stale index, is swallowed, and the views keep their previous state.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            // A null result means no queue has been stored yet, and then nothing is rendered.
            if (storageUtil.loadAudio() != null) {
                int current_index = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();

                // If the stored index is outside the list, get throws IndexOutOfBoundsException.
                // The outer catch absorbs it before any view changes.
                songInfoModel = songInfoModelArrayList.get(current_index);
                setsongText(songInfoModel);

                // When the service is not running, the icons are left as they are. Only a running
                // service decides between play and pause icons here.
                if (isServiceRunning(MediaPlayerService.class)) {
                    if (!MediaPlayerService.instance.isPlaying()) {
                        if (isAdded() && activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_button_slide));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_button_root));
                        }
                    } else {
                        // The flag prevents stacking a second self-posting ProgressUpdater, which
                        // would double the rate of view updates.
                        if (!(handlerIsRunning)) {
                            startProgressUpdates(MediaPlayerService.mediaPlayer);
                        }
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_button_slide));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_button_customize));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Advances the repeat mode through the cycle 0 → 1 → 2 → 0, with a toast, a stored value and
     * matching icon and tint. Starting from 1, for example, it stores 2 and shows the plain repeat
     * icon in white. Each branch writes the next value, but the else-if chain stops at the first
     * match, so one call advances exactly one step. No broadcast is sent.
     */
    public void repeatStatusColor() {
        if (storageUtil.getRepeatStatus() == 0) {
            Toast.makeText(activity, "Repeat once", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(1);
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_once_white);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else if (storageUtil.getRepeatStatus() == 1) {
            Toast.makeText(activity, "Repeat all", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(2);
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else if (storageUtil.getRepeatStatus() == 2) {
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(0);
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Disabling stops the collapsed play button from receiving clicks. setPlaySlideImagetrue
     * restores it. Both do nothing while the fragment is detached.
     */
    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(false);
        }
    }

    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(true);
        }
    }

    /**
     * Sets shuffle off directly, without the toast, the broadcast or the repeat reset that
     * shuffleStatusColor performs.
     */
    public void setShuffleOff() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Sets shuffle on directly. Unlike shuffleStatusColor, it leaves repeat unchanged and sends no
     * broadcast.
     */
    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Starts an asynchronous bitmap load of the song's artwork. The song and artist text is
     * written in ArtworkListener on both success and failure, so the text changes only once Glide
     * has finished. The future returned by submit is not kept, and the listener receives the
     * outcome.
     */
    public void setsongText(final SongInfoModel songInfoModel) {
        if (activity != null && isAdded()) {
            Glide.with(activity)
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .transition(BitmapTransitionOptions.withCrossFade(1000))
                    .listener(new ArtworkListener(this, songInfoModel)).submit();
        }
    }

    /**
     * Toggles shuffle and sends a local broadcast with extra "ShuffleStatus" set to "on" or "off".
     * Turning it on also resets repeat to 0 and shows the repeat icon as repeat off does.
     */
    public void shuffleStatusColor() {
        Intent shuffleIntent;
        // The current stored value picks the branch, so the toggle reads the persisted state, not
        // the icon's tint.
        if (storageUtil.getShuffleStatus()) {

            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();

            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);

            shuffleIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleIntent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleIntent);

        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();

            storageUtil.setShuffleStatus(true);
            // Enabling shuffle forces repeat to off both in storage and on the icon. Disabling
            // shuffle leaves the repeat mode as it was.
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
            // Both branches send the same action, and only the "ShuffleStatus" extra tells a
            // receiver which way the toggle went.
            shuffleIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleIntent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleIntent);
        }

    }

    /**
     * Play/pause button of the collapsed bar: asks the player service to toggle.
     */
    static class SlidePlayPauseClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        SlidePlayPauseClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            if (this.fragment.activity != null) {
                // With no host activity there is no Context for LocalBroadcastManager, so the
                // click is dropped.
                LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
            }
        }
    }

    /**
     * Play/pause button of the expanded player: asks the player service to toggle.
     */
    static class PlayPauseClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        PlayPauseClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            if (this.fragment.activity != null) {
                LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE"));
            }
        }
    }

    /**
     * Next button: asks the player service for the next song of the queue.
     */
    static class NextClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        NextClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            if (this.fragment.activity != null) {
                LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_NEXT"));
            }
        }
    }

    /**
     * Previous button: asks the player service for the previous song of the queue.
     */
    static class PreviousClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        PreviousClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            if (this.fragment.activity != null) {
                LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS"));
            }
        }
    }

    /**
     * Delegates to shuffleStatusColor, which shows a toast, persists the new state and broadcasts
     * it.
     */
    static class ShuffleClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        ShuffleClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            this.fragment.shuffleStatusColor();
        }
    }

    /**
     * Delegates to repeatStatusColor, which persists the next repeat mode and updates the icon but
     * sends no broadcast.
     */
    static class RepeatClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        RepeatClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            this.fragment.repeatStatusColor();
        }
    }

    /**
     * Down arrow: collapses the host's now-playing panel.
     */
    static class CollapseClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        CollapseClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // The cast requires the host to be a BaseActivity. Any other AppCompatActivity would
            // throw ClassCastException here.
            if (this.fragment.isAdded() && this.fragment.activity != null) {
                ((BaseActivity) this.fragment.activity).slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    /**
     * Opens the queue screen. The slide-up transition is applied right after startActivity,
     * because overridePendingTransition affects the transition that was just started.
     */
    static class QueueClickListener implements View.OnClickListener {
        private NowPlayingScreen3 fragment;

        QueueClickListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // Fragment.startActivity needs the fragment to be attached. A detached fragment throws
            // IllegalStateException here.
            this.fragment.startActivity(new Intent(this.fragment.activity, QueuePlaylist.class));
            if (this.fragment.activity != null) {
                this.fragment.activity.overridePendingTransition(R.anim.slide_up, R.anim.no_animation);
            }
        }
    }

    static class OverflowMenuClickListener implements View.OnClickListener {
        final NowPlayingScreen3 fragment;

        OverflowMenuClickListener(NowPlayingScreen3 nowPlayingScreen3) {
            this.fragment = nowPlayingScreen3;
        }

        /**
         * Builds a fresh player_menu popup anchored to overflow_menu on each click.
         * MenuItemClickListener handles the items.
         */
        public void onClick(View v) {
            // The popup uses the host activity as its Context and the overflow button as its
            // anchor, so both must be non-null when clicked.
            PopupMenu popup = new PopupMenu(this.fragment.activity, this.fragment.overflow_menu);
            popup.getMenuInflater().inflate(R.menu.player_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
            popup.show();
        }

        /**
         * Dispatches on the item's title, compared with localized string resources, not on item
         * ids. The titles in player_menu must therefore match these strings exactly. Every path
         * returns true, so the click is always reported as consumed.
         */
        static class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
            private OverflowMenuClickListener clickListener;

            MenuItemClickListener(OverflowMenuClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public boolean onMenuItemClick(MenuItem item) {
                // Lyrics: the current song, read again from StorageUtil, is passed as a
                // Serializable under "SongInfoModelObj" inside a Bundle stored as the
                // "SongDetails" extra.
                if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.lyrics1))) {
                    try {
                        Intent songLyricsIntent = new Intent(this.clickListener.fragment.activity, SongLyricsActivity.class);
                        Bundle songLyricsBundle = new Bundle();
                        if (((BaseActivity) this.clickListener.fragment.activity) != null) {
                            songLyricsBundle.putSerializable("SongInfoModelObj", this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex()));
                            songLyricsIntent.putExtra("SongDetails", songLyricsBundle);
                            this.clickListener.fragment.activity.startActivity(songLyricsIntent);
                        }
                    } catch (Exception e) {
                    }
                } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.share))) {
                    try {
                        if (this.clickListener.fragment.activity == null || !this.clickListener.fragment.isAdded()) {
                            return true;
                        }
                        Uri sharingsong = Uri.parse("");
                        SongInfoModel songInfoModel = this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex());
                        // Songs whose data is a URL beginning with "http" have no local file to
                        // share. A toast explains this, and no chooser opens.
                        if (songInfoModel.getData().startsWith("http")) {
                            Toast.makeText(this.clickListener.fragment.activity, this.clickListener.fragment.getString(R.string.share_internet_audio), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        File audiofile = new File(songInfoModel.getData());
                        if (this.clickListener.fragment.activity != null) {
                            // FileProvider turns the file path into a content URI under this
                            // authority. The authority must match a provider declared for the app,
                            // and a path outside its configured roots throws
                            // IllegalArgumentException, which the catch absorbs.
                            sharingsong = FileProvider.getUriForFile(this.clickListener.fragment.activity, "com.pelnotra.musicana.pro.provider", audiofile);
                        }
                        Intent shareintent = new Intent(Intent.ACTION_SEND);
                        shareintent.putExtra(Intent.EXTRA_STREAM, sharingsong);
                        shareintent.setDataAndType(sharingsong, "audio/*");
                        // The read grant lets the receiving app read the content URI.
                        shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (this.clickListener.fragment.activity != null) {
                            this.clickListener.fragment.activity.startActivity(Intent.createChooser(shareintent, "Share audio File"));
                        }
                        return true;
                    } catch (Exception e) {
                    }
                } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.equalizer))) {
                    // An equalizer choice of 1 opens the app's own equalizer. Any other value
                    // falls back to the system audio-effect panel, if some activity can handle
                    // that intent.
                    if (this.clickListener.fragment.storageUtil.getEqualizerChoice() == 1) {
                        this.clickListener.fragment.startActivity(new Intent(this.clickListener.fragment.activity, MusicanaEqualizer.class));
                        return true;
                    }
                    Intent effectsIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // resolveActivity returns null when no installed activity handles the intent.
                    // A toast is shown instead of launching, which would fail.
                    if (this.clickListener.fragment.activity == null || effectsIntent.resolveActivity(this.clickListener.fragment.activity.getPackageManager()) == null) {
                        Toast.makeText(this.clickListener.fragment.activity, this.clickListener.fragment.getString(R.string.donot_have_equalizer), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    this.clickListener.fragment.startActivityForResult(effectsIntent, 12345);
                    return true;
                } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.add_to_playlist))) {
                    try {
                        SongInfoModel songinfo = this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex());
                        ArrayList<SongInfoModel> songinfolist;
                        ArrayList<PlaylistsModel> Playlistinfolist;
                        SongMenuOptions songMenuOptions;
                        // Streamed songs go through the online variant, which takes the
                        // StorageUtil. Local songs first fetch the playlist list, then add the
                        // one-song list to it.
                        if (songinfo.getData().startsWith("http")) {
                            songinfolist = new ArrayList<>();
                            songinfolist.add(songinfo);
                            new SongMenuOptions(this.clickListener.fragment.activity).addToPlaylistForOnlineNPS(songinfolist, this.clickListener.fragment.storageUtil);
                            return true;
                        }
                        songinfolist = new ArrayList<>();
                        songinfolist.add(songinfo);
                        songMenuOptions = new SongMenuOptions(this.clickListener.fragment.activity);
                        Playlistinfolist = songMenuOptions.getPlaylistForNPS();
                        songMenuOptions.addToPlaylistForNPS(songinfolist, Playlistinfolist, true);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.menu_go_to_artist))) {
                    try {
                        // The artist is looked up by display name through BaseActivity. A null
                        // result leaves the screen unchanged, and the item still counts as
                        // handled.
                        String ArtistName = this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex()).getArtistName();
                        ArtistsModel artistsModel = null;
                        if (((BaseActivity) this.clickListener.fragment.activity) != null) {
                            artistsModel = ((BaseActivity) this.clickListener.fragment.activity).getArtistDetails(ArtistName);
                        }
                        if (artistsModel != null) {
                            Intent artistFetchIntent = new Intent(this.clickListener.fragment.activity, ArtistSong.class);
                            artistFetchIntent.putExtra("artist_id", artistsModel.getArtistID());
                            artistFetchIntent.putExtra("artist_name", artistsModel.getArtistsName());
                            artistFetchIntent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                            artistFetchIntent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                            this.clickListener.fragment.startActivity(artistFetchIntent);
                        }
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.menu_go_to_album))) {
                    try {
                        String AlbumName = this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex()).getAlbum();
                        if (((BaseActivity) this.clickListener.fragment.activity) != null) {
                            try {
                                // An IllegalArgumentException from the album lookup produces the
                                // "album doesn't exist" toast. Any other exception is swallowed by
                                // the outer catch.
                                AlbumsModel albumsModel = ((BaseActivity) this.clickListener.fragment.activity).getAlbumDetails(AlbumName);
                                if (albumsModel != null) {
                                    Intent albumFetchIntent = new Intent(this.clickListener.fragment.activity, AlbumsSong.class);
                                    albumFetchIntent.putExtra("album_id", albumsModel.getAlbumId());
                                    albumFetchIntent.putExtra("total_songs", albumsModel.getTotalSongs());
                                    albumFetchIntent.putExtra("artist_name", albumsModel.getArtistname());
                                    albumFetchIntent.putExtra("album_name", albumsModel.getAlbumName());
                                    albumFetchIntent.putExtra("album_art", albumsModel.getAlbumArt());
                                    this.clickListener.fragment.startActivity(albumFetchIntent);
                                }
                            } catch (IllegalArgumentException e) {
                                try {
                                    Toast.makeText(this.clickListener.fragment.activity, this.clickListener.fragment.getString(R.string.album_doesnt_exist), Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return true;
            }
        }
    }

    /**
     * Seek bar (its progress is in milliseconds, set by ProgressUpdater): a drag by the user asks
     * the player service to seek; the service takes the position in seconds.
     */
    static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private NowPlayingScreen3 fragment;

        SeekBarListener(NowPlayingScreen3 fragment) {
            this.fragment = fragment;
        }

        /**
         * Only user drags send a seek. Programmatic setProgress calls from ProgressUpdater arrive
         * with fromUser false, so the per-second updates do not loop back into seeks.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && this.fragment.activity != null) {
                Intent seekIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
                // Integer division truncates milliseconds to whole seconds. A drag to 65432 sends
                // 65.
                seekIntent.putExtra("Progress", progress / 1000);
                LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(seekIntent);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Both callbacks write the same four text views. Streamed songs get a blank artist in the
     * expanded view but keep it in the collapsed bar. Returning false lets Glide continue its
     * normal notification of the target.
     */
    static class ArtworkListener implements RequestListener<Bitmap> {
        final NowPlayingScreen3 fragment;
        private SongInfoModel songinfomodel;

        ArtworkListener(NowPlayingScreen3 nowPlayingScreen3, SongInfoModel songInfoModel) {
            this.fragment = nowPlayingScreen3;
            this.songinfomodel = songInfoModel;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // On failure the default background is loaded. The play button and seek bar are tinted white.
            if (this.fragment.isAdded() && this.fragment.activity != null) {
                Glide.with(this.fragment.activity)
                        .load(R.drawable.default_root_layout).into(new DefaultArtworkTarget(this));
                this.fragment.PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                this.fragment.circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                this.fragment.circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            // These text updates run even when the fragment is detached, because they sit outside
            // the isAdded guard above.
            this.fragment.SongNameSlide.setText(this.songinfomodel.getSongName());
            this.fragment.ArtistNameSlide.setText(this.songinfomodel.getArtistName());
            this.fragment.fullSongName.setText(this.songinfomodel.getSongName());
            if (this.songinfomodel.getData().startsWith("http")) {
                this.fragment.fullArtistName.setText("");
            } else {
                this.fragment.fullArtistName.setText(this.songinfomodel.getArtistName());
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // The decoded bitmap goes straight into the collapsed circle image. The same bitmap is
            // then loaded again into the Ken Burns background with a 500 ms crossfade.
            this.fragment.collapsed_slide_image.setImageBitmap(resource);
            Glide.with(this.fragment.activity)
                    .load(resource)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(this.fragment.backgroundImage);
            // Palette is generated asynchronously, and ArtworkPaletteListener receives the result.
            Palette.from(resource).generate(new ArtworkPaletteListener(this));
            this.fragment.SongNameSlide.setText(this.songinfomodel.getSongName());
            this.fragment.ArtistNameSlide.setText(this.songinfomodel.getArtistName());
            this.fragment.fullSongName.setText(this.songinfomodel.getSongName());
            if (this.songinfomodel.getData().startsWith("http")) {
                this.fragment.fullArtistName.setText("");
            } else {
                this.fragment.fullArtistName.setText(this.songinfomodel.getArtistName());
            }
            return false;
        }

        /**
         * Receives the default artwork when a song has none: shown in the collapsed bar and as background.
         */
        static class DefaultArtworkTarget extends SimpleTarget<Drawable> {
            private ArtworkListener listener;

            DefaultArtworkTarget(ArtworkListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The default artwork arrives asynchronously, so the check skips view updates if
                // the fragment detached in the meantime.
                if (this.listener.fragment.isAdded()) {
                    this.listener.fragment.collapsed_slide_image.setImageDrawable(resource);
                    this.listener.fragment.backgroundImage.setImageDrawable(resource);
                }
            }
        }

        /**
         * Tints the play/pause button and the seek bar with the artwork's vibrant colour (white when it
         * has none), as the failure branch of ArtworkListener does with white.
         */
        static class ArtworkPaletteListener implements Palette.PaletteAsyncListener {
            private ArtworkListener listener;

            ArtworkPaletteListener(ArtworkListener listener) {
                this.listener = listener;
            }

            public void onGenerated(Palette palette) {
                // The palette is delivered later, so the fragment may have detached by then. The
                // null and isAdded checks skip tinting in either case.
                if (palette != null && this.listener.fragment.isAdded()) {
                    // A palette with no vibrant swatch yields white. White under MULTIPLY leaves
                    // the button's colours unchanged.
                    int color = palette.getVibrantColor(Color.WHITE);
                    this.listener.fragment.PlayPauseImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    this.listener.fragment.circularSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    this.listener.fragment.circularSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Once-a-second progress ticker: elapsed time, seek bar and collapsed progress bar, all in
     * milliseconds. It re-posts itself only while the player plays; the first tick that finds it
     * stopped clears handlerIsRunning and disables seeking.
     */
    static class ProgressUpdater implements Runnable {
        private NowPlayingScreen3 fragment;
        private MediaPlayer mediaPlayer;

        ProgressUpdater(NowPlayingScreen3 fragment, MediaPlayer mediaPlayer) {
            this.fragment = fragment;
            this.mediaPlayer = mediaPlayer;
        }

        /**
         * Each tick while playing copies the current position into the timer text and both
         * progress views. For example, at 90000 of 240000 ms, both bars show 37.5 percent, and the
         * same instance is posted again one second later. Once a tick sees the player stopped or
         * the fragment detached, it stops re-posting. Only a new startProgressUpdates call resumes
         * the loop.
         */
        public void run() {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying() && this.fragment.isAdded()) {
                this.fragment.handlerIsRunning = true;
                this.fragment.circularSeekBar.setEnabled(true);
                long position = this.mediaPlayer.getCurrentPosition();
                this.fragment.durationTimer.setText(Utility.convertDuration(position));
                // Duration and position are cast to int for the views. Any duration below
                // Integer.MAX_VALUE milliseconds, about 24.8 days, fits unchanged.
                this.fragment.circularSeekBar.setMax((int) this.fragment.currentSongLength);
                this.fragment.circularSeekBar.setProgress((int) position);
                this.fragment.song_progress_bar.setMax((int) this.fragment.currentSongLength);
                this.fragment.song_progress_bar.setProgress((int) position);
                this.fragment.mHandler.postDelayed(this, 1000);
            } else {
                // The stop branch also runs when the fragment is detached, and it still writes to
                // the seek bar held in the field.
                this.fragment.circularSeekBar.setEnabled(false);
                this.fragment.handlerIsRunning = false;
            }
        }
    }
}
