/*
 * Drives a music player's now-playing panel, which has a collapsed strip (small artwork, titles, a
 * play button and a progress bar) and an expanded screen (blurred background, round artwork,
 * transport buttons, shuffle, repeat and an overflow menu); onPanelSlideUp cross-fades the two by
 * the panel's slide offset. The buttons do not control playback themselves: they flip the
 * play/pause icons, show two buffering spinners, disable both play/pause buttons and send a
 * LocalBroadcastManager broadcast, and ButtonPlay or ButtonPause later hides the spinners and
 * re-enables the buttons. The current song is the entry at the saved index of the queue held by
 * StorageUtil; onResume reads it, setsongText loads its artwork and titles with Glide, and when
 * the player service is running and playing, startProgressUpdates starts a once-per-second loop
 * that moves the seek bar and time labels. Shuffle and repeat modes are kept in StorageUtil and
 * shown by the tint and image of their icons.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.MenuInflater;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.CONSTANT;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * View fields are assigned in onCreateView, so any public method that touches them needs
 * onCreateView to have run first; most of them also check isAdded and getActivity so that calls
 * made while the fragment is detached do nothing.
 */
public class NowPlayingScreen4 extends Fragment {
    /**
     * Set in onAttach only when the host is an AppCompatActivity and left null otherwise;
     * setsongText does nothing while it is null, and the shuffle and repeat toasts and the shuffle
     * broadcast use it as their Context.
     */
    AppCompatActivity activity;
    SeekBar circularSeekBar;
    /**
     * Track length in milliseconds from MediaPlayer.getDuration, set once per startProgressUpdates
     * call and cast to int for the seek bar maximum.
     */
    long currentSongLength;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + java.io.File.separator + "Musicana";
    TextView ArtistNameSlide, SongNameSlide, fullSongName, fullArtistName, durationTimer;
    ImageView circleImage, overflow_menu;
    /**
     * Built in onCreateView with a blur radius of 70 and applied only to the background copy of
     * the artwork in setsongText.
     */
    RequestOptions requestOptions;
    public ImageView backgroundImage;
    private ImageView shuffleSong, repeatSong, nextSong, previousImage;
    private Boolean isPlaying = false;
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    /**
     * Song at the saved queue index, refreshed on every onResume.
     */
    SongInfoModel songInfoModel;
    private ImageView downArrow, playQueueImage;
    private TextView nowPlaying;
    StorageUtil storageUtil;
    /**
     * True while the progress runnable keeps posting itself; onResume reads it so that a second
     * loop is not started beside one that is still running.
     */
    boolean handlerIsRunning = false;
    /**
     * Holds only the most recent progress runnable, which is the one onDestroy removes from the
     * handler.
     */
    private Runnable runnable;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * progress runnable is posted to it.
     */
    Handler mHandler = new Handler();
    private TextView maxDuration;
    public ImageView playSlideImage;
    CircleImageView collapsed_slide_image;
    public FloatingActionButton PlayPauseImage;
    TimeInterpolator decelerateInterpolator;
    /**
     * The two buffering spinners, one on the collapsed strip and one on the expanded screen; a
     * button press shows both and ButtonPlay or ButtonPause hides both.
     */
    public ProgressBar songBufferProgress, songBufferProgressBig;
    ProgressBar song_progress_bar;

    //A function to check whether mediaplayer service is running in background or not
    final boolean isServiceRunning(Class<?> serviceClass) {
        // Walks every entry from ActivityManager.getRunningServices and compares the component
        // class name with the given class, so a match means an instance of that service is running
        // now; it returns false when the fragment is not attached. On newer Android releases the
        // list holds only the caller's own services, which still finds a service of this app.
        if (isAdded() && getActivity()!=null) {
            final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    //Default required constructor
    public NowPlayingScreen4() {
    }

    //Creating new instance of current fragment everytime
    public static NowPlayingScreen4 newInstance() {
        // Takes no arguments and puts nothing in a Bundle, so every instance starts from the same
        // state and fills itself from StorageUtil in onResume.
        return new NowPlayingScreen4();
    }

    //Method to set the pause button in slidingUpPanel
    public void ButtonPause() {
        if (getActivity()!=null && isAdded()) {
            // Closes a pending button press: hides both spinners, re-enables both play/pause
            // buttons and shows the pause icons, which stand for playback running.
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_np));
        }
    }

    //Method to set the play button in slidingUpPanel
    public void ButtonPlay() {
        if (getActivity()!=null && isAdded()) {
            // Same as ButtonPause but shows the play icons, which stand for playback stopped or
            // paused.
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_np));
        }
    }

    //Handler for updating the circularProgressBar according to current song position
    public void startProgressUpdates(final MediaPlayer mediaPlayer) {
        if (getActivity()!=null && isAdded()) {
            // The duration is read once here, so a loop started for one track keeps its maximum
            // until startProgressUpdates runs again. Example: a 215000 ms track gives the seek bar
            // a maximum of 215000, and one minute in the runnable sets progress 60000, writes it
            // to CONSTANT.SeekBarPos and shows it through Utility.convertDuration.
            currentSongLength = mediaPlayer.getDuration();
            maxDuration.setText(Utility.convertDuration(currentSongLength));
            runnable = new Runnable() {

                @Override
                public void run() {
                    // Any exception from reading the position or updating the views is dropped, so
                    // one failed tick still reaches the reschedule check below.
                    try {
                        durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                        circularSeekBar.setMax((int) currentSongLength);
                        circularSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                        // A static field shared with other code, holding the last position seen in
                        // milliseconds.
                        CONSTANT.SeekBarPos = mediaPlayer.getCurrentPosition();
                    } catch (Exception ignored) {
                    }

                    // Once playback stops, the loop ends and handlerIsRunning is cleared. A later
                    // startProgressUpdates call (from onResume) is needed to start it again.
                    if (mediaPlayer.isPlaying()) {
                        handlerIsRunning = true;
                        // Each tick posts the next one after 1000 ms, so the labels and seek bar
                        // move once a second while the player reports it is playing.
                        mHandler.postDelayed(this, 1000);
                    } else {
                        handlerIsRunning = false;
                    }
                }
            };
            if (getActivity()!=null && isAdded()) {
                // The first tick runs at once on the UI thread; later ticks come from mHandler.
                getActivity().runOnUiThread(runnable);
            }
        }
    }

    //Fragment's life-cycle methods
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // No work beyond the superclass call.
        super.onActivityCreated(savedInstanceState);
    }

    //Storing the reference of fragment's parent activity in a variable
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an AppCompatActivity leaves activity null and so turns off
        // setsongText, the toasts and the shuffle broadcast.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    //Creating the fragment's view and containers
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates a single layout that holds both the collapsed and the expanded views;
        // onPanelSlideUp later moves alpha between the two sets.
        final View view = inflater.inflate(R.layout.nps4_semip_layout, container, false);
        // StorageUtil is built on the fragment's Context and reads the saved queue, index, and
        // shuffle, repeat and equalizer settings.
        storageUtil = new StorageUtil(getContext());
        playQueueImage = view.findViewById(R.id.QueueImage);
        // Views that belong to the expanded screen start hidden, fully transparent and
        // unclickable, and onPanelSlideUp is what brings them in.
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);
        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);
        nowPlaying = view.findViewById(R.id.nowPlaying);
        downArrow = view.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);
        backgroundImage = view.findViewById(R.id.nps1_backgroundImage);
        shuffleSong = view.findViewById(R.id.nps1_shuffleSong);
        repeatSong = view.findViewById(R.id.nps1_repeatSong);
        nextSong = view.findViewById(R.id.nextSong);
        previousImage = view.findViewById(R.id.previousSong);
        durationTimer = view.findViewById(R.id.durationTimer);
        maxDuration = view.findViewById(R.id.maxDuration);
        circleImage = view.findViewById(R.id.circleImage);
        // The round artwork starts transparent and gets its alpha from the slide offset.
        circleImage.setAlpha(0f);
        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // Disabled so touches cannot move it; its position comes only from the progress runnable.
        circularSeekBar.setEnabled(false);
        fullSongName = view.findViewById(R.id.fullSongName);
        // Selecting a TextView is what lets marquee ellipsizing scroll a long title.
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = view.findViewById(R.id.playSlideImage);
        PlayPauseImage = view.findViewById(R.id.play_pause_np);
        // Raises the floating button above its siblings in the drawing order so other views cannot
        // cover it.
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsedSlidingImage);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);
        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        // Shuffle on shows a white tint and off shows color_B3; MULTIPLY blends the colour into
        // the icon's pixels.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.color_B3), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Repeat modes are 0 for off (repeat icon, color_B3 tint), 1 for repeat one (repeat-one
        // icon, white) and 2 for repeat all (repeat icon, white); any other stored value keeps the
        // layout's default look.
        if (storageUtil.getRepeatStatus() == 0) {
            repeatSong.setImageResource(R.drawable.ic_repeat);
            repeatSong.setColorFilter(getResources().getColor(R.color.color_B3), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.ic_repeat_one);
            repeatSong.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 2) {
            repeatSong.setImageResource(R.drawable.ic_repeat);
            repeatSong.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        // The interpolator is built here for the view's animations.
        requestOptions = new RequestOptions().transform(new BlurTransformation(70));
        decelerateInterpolator = new DecelerateInterpolator();

        //Set on-click event to play-pause button in sliding panel
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && getActivity()!=null) {
                    if (MediaPlayerService.instance != null && MediaPlayerService.instance.isPlaying()) {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        //set clickable false
                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change play pause image
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_np));

                        //initialize send broadcast receiver instance
                        Intent intent = new Intent(CONSTANT.Broadcast_PAUSE_SONG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        //set clickable false
                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change play pause image
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_np));

                        //initialize send broadcast receiver instance
                        Intent intent = new Intent(CONSTANT.BROADCAST_PLAY_NEW_SONG_PLAY_PAUSE);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
            }
        });

        //set on-click event to play-pause button in now playing screen
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && getActivity()!=null) {
                    if (MediaPlayerService.instance != null && MediaPlayerService.instance.isPlaying()) {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        //set clickable false
                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change play pause image
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_np));

                        //initialize send broadcast receiver instance
                        Intent intent = new Intent(CONSTANT.Broadcast_PAUSE_SONG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        //set clickable false
                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change play pause image
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_np));

                        //initialize send broadcast receiver instance
                        Intent intent = new Intent(CONSTANT.BROADCAST_PLAY_NEW_SONG_PLAY_PAUSE);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
            }
        });

        //Set on-click event to next button
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && getActivity()!=null) {

                    if (MediaPlayerService.instance != null && MediaPlayerService.instance.isPlaying()) {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change the image of play-pause buttons
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_np));

                        //Send broadcast instance to execute code in activity
                        Intent intent = new Intent(CONSTANT.BROADCAST_NEXT_SONG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change the image of play-pause buttons
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_np));

                        //Send broadcast instance to execute code in activity
                        Intent intent = new Intent(CONSTANT.BROADCAST_NEXT_SONG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

            }
        });

        //Set on-click event to previous button
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && getActivity()!=null) {

                    if (MediaPlayerService.instance != null && MediaPlayerService.instance.isPlaying()) {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change the image of play-pause buttons
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_np));

                        //Send broadcast instance to execute code in activity
                        Intent intent = new Intent(CONSTANT.BROADCAST_PREVIOUS_SONG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {

                        //setting songBufferProgress
                        songBufferProgress.setVisibility(View.VISIBLE);
                        songBufferProgressBig.setVisibility(View.VISIBLE);

                        playSlideImage.setClickable(false);
                        PlayPauseImage.setClickable(false);

                        //change the image of play-pause buttons
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_np));

                        //Send broadcast instance to execute code in activity
                        Intent intent = new Intent(CONSTANT.BROADCAST_PREVIOUS_SONG);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

            }
        });

        //Set on-click event to shuffleSong button
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        //Set on-click event to repeatSong button
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        //Set on-click event to overflow_menu button and also implement the menu option
        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), overflow_menu);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.toolbar_menu, popupMenu.getMenu());

                //Set on-click event listener to menu items
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        //CODE FOR LYRICS OPTION
                        if (menuItem.getTitle().equals(getString(R.string.lyrics))) {
                            try {
                                Intent intent = new Intent(getContext(), SongLyricsActivity.class);
                                Bundle bundle = new Bundle();
                                if ((BaseActivity) getActivity() != null) {
                                    bundle.putSerializable("SongInfoModelObj", (Serializable) storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent.putExtra("SongDetails", bundle);
                                    getActivity().startActivity(intent);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        //CODE FOR SHARE MUSIC OPTION
                        else if (menuItem.getTitle().equals(getString(R.string.sort_by_share_music))) {
                            if (getActivity() != null && isAdded()) {
                                try {
                                    // A song whose data path starts with http counts as an online
                                    // song; it only gets a toast, and the share sheet opens only
                                    // for local files.
                                    SongInfoModel songModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                    //CODE FOR ONLINE SONGS

                                    if (songModel.getData().startsWith("http")) {
                                        Toast.makeText(getContext(), getString(R.string.sharingof_online_songs), Toast.LENGTH_SHORT).show();
                                    } else {

                                        //CODE FOR OFFLINE SONGS TO PERFORM AFTER SONG START PLAYING

                                        Uri songPath = Uri.parse("");
                                        File shareObj = new File(songModel.getData());

                                        if (getContext() != null) {
                                            // FileProvider turns the local path into a content URI
                                            // under this authority, and the read-permission flag
                                            // lets the chosen app open it.
                                            songPath = FileProvider.getUriForFile(getContext(), "com.pelnotra.musicana.pro.provider", shareObj);
                                        }

                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.putExtra(Intent.EXTRA_STREAM, songPath);
                                        sharingIntent.setDataAndType(songPath, "audio/*");
                                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (getActivity() != null) {
                                            // Opens the system chooser so the user picks the
                                            // receiving app.
                                            getActivity().startActivity(Intent.createChooser(sharingIntent, "Share audio File"));
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }

                        }

                        //CODE FOR EQUALIZER OPTION
                        else if (menuItem.getTitle().equals("Equalizer")) {
                            // An equalizer choice of 1 opens the in-app equalizer screen.
                            // Otherwise the platform's audio-effect panel opens if some activity
                            // resolves that intent, and a toast shows if none does.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                                startActivity(intent);
                            } else {
                                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (getActivity() != null && effects.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivityForResult(effects, 12345);
                                } else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.bad_equalizer),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        //CODE FOR PLAYLIST OPTION
                        else if (menuItem.getTitle().equals(getString(R.string.add_to_playlist))) {
                            try {
                                // The current song is wrapped in a one-item list. Online songs go
                                // to addToPlaylistForOnlineNPS with the StorageUtil, and local
                                // songs go to addToPlaylistForNPS together with the playlists from
                                // getPlaylistForNPS.
                                SongInfoModel model = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                if (model.getData().startsWith("http")) {

                                    //CODE FOR ONLINE SONGS

                                    ArrayList<SongInfoModel> songInfoModelList = new ArrayList<>();
                                    songInfoModelList.add(model);

                                    SongMenuOptions songMenuOptions = new SongMenuOptions(getContext());
                                    songMenuOptions.addToPlaylistForOnlineNPS(songInfoModelList, storageUtil);
                                } else {

                                    //CODE FOR SONGMODEL MENU ITEMS TO PERFORM AFTER SONG START PLAYING

                                    //Setting up the song model for later modifications
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(getContext());
                                    ArrayList<SongInfoModel> songInfoModelList = new ArrayList<>();
                                    songInfoModelList.add(model);

                                    //Calling the function to execute the given intention
                                    songMenuOptions.addToPlaylistForNPS(songInfoModelList,
                                            songMenuOptions.getPlaylistForNPS(), true);
                                }
                            } catch (Exception ignored) {

                            }
                        }

                        //CODE FOR GOTO ARTIST OPTION
                        else if (menuItem.getTitle().equals(getString(R.string.sort_by_goto_artists))) {
                            try {
                                // The artist is looked up by name through the BaseActivity host,
                                // and a null result opens nothing; the id, name, album count and
                                // track count go to the artist screen as extras.
                                String artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                                ArtistsModel model = null;

                                if (getActivity() != null) {
                                    model = ((BaseActivity) getActivity()).getArtistDetails(artistName);
                                }
                                //For song with artistID
                                if (model != null) {
                                    Intent intent = new Intent(getContext(), ArtistSong.class);
                                    intent.putExtra("artist_id", model.getArtistID());
                                    intent.putExtra("artist_name", model.getArtistsName());
                                    intent.putExtra("artist_albums", model.getArtistAlbums());
                                    intent.putExtra("artist_tracks", model.getArtistTracks());
                                    startActivity(intent);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        //CODE FOR GOTO ALBUM OPTION
                        else if (menuItem.getTitle().equals(getString(R.string.sort_by_goto_album))) {
                            try {
                                // The album is looked up by name through the host. An
                                // IllegalArgumentException from that lookup becomes a single-album
                                // toast, and any other exception is dropped by the outer catch.
                                String album = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();
                                AlbumsModel albumsModel;

                                if (getActivity() != null) {
                                    try {
                                        albumsModel = ((BaseActivity) getActivity()).getAlbumDetails(album);

                                        //For song with albumID
                                        if (albumsModel != null) {
                                            Intent intent = new Intent(getContext(), AlbumsSong.class);
                                            intent.putExtra("album_id", albumsModel.getAlbumId());
                                            intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                            intent.putExtra("artist_name", albumsModel.getArtistname());
                                            intent.putExtra("album_name", albumsModel.getAlbumName());
                                            intent.putExtra("album_art", albumsModel.getAlbumArt());
                                            startActivity(intent);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(getContext(),
                                                getString(R.string.single_album_toast),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                        // Returns true for every item, matched or not, so the popup treats each
                        // click as consumed.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        //Set on-click event to downArrow button
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is a BaseActivity. Its back handling is used to collapse the panel.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).onBackPressed();
                }
            }
        });

        //set on-click event to playQueueImage
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition comes straight after startActivity so the slide-down
                // animation applies to that launch.
                Intent queue = new Intent(getContext(), QueuePlaylist.class);
                startActivity(queue);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.move_down_in_without_fade, R.anim.move_down_out_without_fade);
                }
            }
        });

        //Set on-seek bar change listener event
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Returns the view with every listener attached; songs, icons and progress are filled in
        // later by onResume.
        return view;
    }

    //Destroying the reference of runnable
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending posts of the latest progress runnable so no tick reaches views after the
        // fragment is destroyed.
        mHandler.removeCallbacks(runnable);
    }

    //code for sliding up panel
    public void onPanelSlideUp(float slideOffset) {
        // slideOffset runs from 0 (collapsed) to 1 (expanded). Collapsed views get alpha 1 -
        // offset and expanded views get alpha offset, so at 0.25 the strip shows at 0.75 and the
        // expanded controls at 0.25. The SongNameSlide check stops any work before onCreateView
        // has run.
        if (SongNameSlide != null && isAdded() && getActivity()!=null) {
            SongNameSlide.setAlpha(1-slideOffset);
            ArtistNameSlide.setAlpha(1-slideOffset);
            playSlideImage.setAlpha(1-slideOffset);
            collapsed_slide_image.setAlpha(1-slideOffset);
            song_progress_bar.setAlpha(1-slideOffset);
            songBufferProgress.setAlpha(1-slideOffset);

            // Expanded views are set visible at every offset, even 0 where their alpha hides them,
            // and this method never sets them back to gone.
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

            circleImage.setAlpha(slideOffset);


            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            // The overflow and queue buttons accept taps only when the offset is exactly 1.0f; at
            // 0.99 they are visible but unclickable.
            if (slideOffset == 1.0f) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }

    //Code to perform on resuming the fragment
    @Override
    public void onResume() {
        // Reloads the saved queue and index on every resume, so the shown song follows changes
        // made while the fragment was off screen. The whole body sits in one try, so a failure
        // such as a bad index leaves the previous text and icons in place.
        super.onResume();
        try {
            if (storageUtil.loadAudio() != null) {
                int songIndex = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(songIndex);
                setsongText(songInfoModel);
                if (isServiceRunning(MediaPlayerService.class)) {
                    // MediaPlayerService.instance and MediaPlayerService.mediaPlayer are static
                    // fields read straight off the service class.
                    if (MediaPlayerService.instance.isPlaying()) {
                        // Starts a loop only when none is still posting, since a loop that is
                        // already running would keep ticking alongside a new one.
                        if (!handlerIsRunning) {
                            startProgressUpdates(MediaPlayerService.mediaPlayer);
                        }
                        if (getActivity() != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_np));
                        }
                    } else {
                        // When the service runs but is paused, only the icons change and no
                        // progress loop starts, so the seek bar keeps its last position.
                        if (isAdded()) {
                            if (getActivity() != null) {
                                playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play));
                                PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_np));
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    //Method to set color of repeat button
    public void repeatStatusColor() {
        //Toggle repeat mode on player
        /** 0 means No Repeat
         *        1 means Repeat current song
         *        2 means Repeat all and Loop all tracks*/
        if (storageUtil.getRepeatStatus() == 0) {
            // Each press moves one step through the cycle 0 to 1 to 2 and back to 0. Example: a
            // stored 1 becomes 2, the icon switches to plain repeat, and the white tint is applied
            // after the if chain.
            Toast.makeText(activity, "Repeat once", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(1);
            repeatSong.setImageResource(R.drawable.ic_repeat_one);
        } else if (storageUtil.getRepeatStatus() == 1) {
            Toast.makeText(activity, "Repeat all", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(2);
            repeatSong.setImageResource(R.drawable.ic_repeat);
        } else {
            if (storageUtil.getRepeatStatus() == 2) {
                // Turning repeat off takes the grey tint and returns early, which skips the white
                // tint at the end; a stored value outside 0 to 2 also returns here with nothing
                // changed.
                Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
                storageUtil.setRepeatStatus(0);
                repeatSong.setImageResource(R.drawable.ic_repeat);
                repeatSong.setColorFilter(getResources().getColor(R.color.color_B3), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            return;
        }
        // Reached only from the 0 and 1 branches, whose new modes are both shown as active.
        repeatSong.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    //Method to set the play button click to false
    public void setPlaySlideImagefalse() {
        if (playSlideImage != null && isAdded() && getActivity()!=null) {
            // Changes the enabled flag, not the clickable flag the button handlers use; a disabled
            // view ignores clicks whatever its clickable flag says.
            playSlideImage.setEnabled(false);
        }
    }

    //Method to set the play button click to true
    public void setPlaySlideImagetrue() {
        if (playSlideImage != null && isAdded() && getActivity()!=null) {
            playSlideImage.setEnabled(true);
        }
    }

    //function to set shuffleStatus to false
    public void setShuffleOff() {
        // Saves and tints only, with no toast and no broadcast, unlike the toggle in
        // shuffleStatusColor; it needs onCreateView to have set shuffleSong.
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.color_B3), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    //function to set shuffleStatus to true
    public void setShuffleOn() {
        // Sets shuffle on without changing the repeat mode, whereas shuffleStatusColor forces
        // repeat off when it turns shuffle on.
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    //Method to set songname's, artist's name, and image's albumIDArtwork on ImageView
    public void setsongText(final SongInfoModel model) {
        // submit() starts the bitmap request with no view target, so every result is handled in
        // the listener. Both callbacks return true, which tells Glide the result is dealt with. On
        // success the round and collapsed images get the bitmap and the background gets a blurred
        // copy with a 500 ms cross-fade; on failure only the titles change and the images keep
        // what they showed before.
        if (model != null && activity != null) {
            //Setting the artwork image with song's album ID
            Glide.with((Activity) activity).asBitmap()
                    .load(model.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object loadModel, Target<Bitmap> target, boolean isFirstResource) {
                            Glide.with(activity).load(R.drawable.music_placeholder_1).into(new SimpleTarget<Drawable>() {

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                }
                            });
                            // Online songs, marked by an http data path, show an empty artist on
                            // the expanded screen but still show the artist on the collapsed
                            // strip.
                            SongNameSlide.setText(model.getSongName());
                            ArtistNameSlide.setText(model.getArtistName());
                            fullSongName.setText(model.getSongName());
                            if (!model.getData().startsWith("http")) {
                                fullArtistName.setText(model.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object loadModel, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageBitmap(resource);
                            collapsed_slide_image.setImageBitmap(resource);

                            // Loads the already decoded bitmap again so the blur option and the
                            // cross-fade apply to the background only, while the round and
                            // collapsed images stay sharp.
                            Glide.with(activity)
                                    .load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);


                            SongNameSlide.setText(model.getSongName());
                            ArtistNameSlide.setText(model.getArtistName());
                            fullSongName.setText(model.getSongName());

                            if (!model.getData().startsWith("http")) {
                                fullArtistName.setText(model.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }

                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                }
                            });


                            return true;
                        }
                    }).submit();

        }
    }

    //Method to set color of shuffle button
    public void shuffleStatusColor() {

        // Toggles the saved shuffle flag, updates the tint and sends a local broadcast whose
        // ShuffleStatus string extra is off or on. Turning shuffle off leaves the repeat mode as
        // it is.
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.color_B3), android.graphics.PorterDuff.Mode.MULTIPLY);
            // The action string is built inline here instead of coming from CONSTANT, so a
            // receiver must register this exact text to get the broadcast.
            Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            // Turning shuffle on also forces repeat off, both in storage and on the repeat icon.
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.ic_repeat);
            repeatSong.setColorFilter(getResources().getColor(R.color.color_B3), android.graphics.PorterDuff.Mode.MULTIPLY);
            Intent intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

    }
}
