package com.pelnotra.musicana.pro.views.fragments;

import android.animation.TimeInterpolator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Now-playing panel that fades between a collapsed bar and a full player. UI methods check
 * isAdded() and activity first, so a call made while the fragment is detached changes nothing.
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
    long currentSongLength;

    public ProgressBar songBufferProgress;
    public ProgressBar songBufferProgressBig;
    public ImageView playSlideImage;
    public ImageView downArrow;
    SeekBar circularSeekBar;
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    StorageUtil storageUtil;
    boolean handlerIsRunning = false;
    Handler mHandler = new Handler();

    /**
     * Returns true only if a running service has exactly this class name. Returns false when
     * detached, when there is no activity, or when no ActivityManager is returned.
     * Integer.MAX_VALUE asks for every running service.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        if (isAdded() && activity != null) {
            ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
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
     * Counterpart of ButtonPause with the play icons. It also hides the spinners and restores
     * clicks.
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
     * getDuration() is in milliseconds. When detached, runnable keeps its previous value and
     * nothing is posted.
     */
    public void Handler(MediaPlayer mediaPlayer) {

        if (activity != null && isAdded()) {
            currentSongLength = mediaPlayer.getDuration();

            // Kept in a field so that onDestroy can remove it from mHandler.
            runnable = new NowPlayingScreen3$12(this, mediaPlayer);
        }
        if (activity != null && isAdded()) activity.runOnUiThread(runnable);
    }

    /**
     * activity stays null if the host is not an AppCompatActivity. Every guarded method then does
     * nothing.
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
        // Relies on onAttach having set activity, which the fragment lifecycle runs before
        // onCreateView.
        storageUtil = new StorageUtil(activity);
        playQueueImage = (ImageView)rootView.findViewById(R.id.queueImage);
        // Expanded-only controls start hidden, transparent and unclickable. onPanelSlideUp fades
        // them in.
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

        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0);
        backgroundImage = (KenBurnsView)rootView.findViewById(R.id.circular_background_image);

        shuffleSong = (ImageView)rootView.findViewById(R.id.shuffle_button);
        repeatSong = (ImageView)rootView.findViewById(R.id.repeat_button);

        nextSong = (ImageView)rootView.findViewById(R.id.next_button);
        previousImage = (ImageView)rootView.findViewById(R.id.previous_button);
        durationTimer = (TextView)rootView.findViewById(R.id.duration_timer);
        circularSeekBar = (SeekBar)rootView.findViewById(R.id.circular_seekBar);
        circularSeekBar.setEnabled(false);
        fullSongName = (TextView)rootView.findViewById(R.id.full_song_name);
        // Selecting the title lets a marquee-ellipsized TextView scroll.
        fullSongName.setSelected(true);
        fullArtistName = (TextView)rootView.findViewById(R.id.full_artist_name);

        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = (ImageView)rootView.findViewById(R.id.play_button_slide);
        PlayPauseImage = (FloatingActionButton)rootView.findViewById(R.id.play_pause_image);
        PlayPauseImage.bringToFront();

        SongNameSlide = (TextView)rootView.findViewById(R.id.songNameRoot);
        ArtistNameSlide = (TextView)rootView.findViewById(R.id.artistNameRoot);
        collapsed_slide_image = (CircleImageView)rootView.findViewById(R.id.circleView);
        song_progress_bar = (ProgressBar)rootView.findViewById(R.id.song_progress_root);
        songBufferProgress = (ProgressBar)rootView.findViewById(R.id.songProgressPause);
        songBufferProgressBig = (ProgressBar)rootView.findViewById(R.id.songProgressPauseForBig);

        // Shuffle on draws the icon white and shuffle off draws it in the dimmed artist-name
        // color. shuffleStatusColor, setShuffle and setShuffleOn use the same pair.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat status: 0 = off, 1 = repeat once, 2 = repeat all
        if (storageUtil.getRepeatStatus() == 0) {
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_once_white);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 2) {
            // Status 2 reuses the plain repeat icon and differs from 0 only by its white tint. A
            // value outside 0..2 keeps the layout's icon and tint.
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        decelerateInterpolator = new DecelerateInterpolator();
        // Each listener is a separate class that holds this fragment and reads its fields.
        playSlideImage.setOnClickListener(new NowPlayingScreen3$1(this));

        PlayPauseImage.setOnClickListener(new NowPlayingScreen3$2(this));

        nextSong.setOnClickListener(new NowPlayingScreen3$3(this));

        previousImage.setOnClickListener(new NowPlayingScreen3$4(this));

        shuffleSong.setOnClickListener(new NowPlayingScreen3$5(this));

        repeatSong.setOnClickListener(new NowPlayingScreen3$6(this));

        downArrow.setOnClickListener(new NowPlayingScreen3$7(this));

        playQueueImage.setOnClickListener(new NowPlayingScreen3$8(this));

        overflow_menu.setOnClickListener(new NowPlayingScreen3$9(this));
        circularSeekBar.setOnSeekBarChangeListener(new NowPlayingScreen3$10(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posts of the progress runnable on mHandler. Posts made through
        // runOnUiThread are not on mHandler's queue.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded). Bar views get alpha 1 - offset and
     * expanded views get offset. For example, 0.25 gives the bar 0.75 and the full title 0.25.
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

        // Exact float comparison: overflow and queue are clickable only when fully expanded, so a
        // half-open panel cannot fire them.
        if (slideOffset == 1) {
            overflow_menu.setClickable(true);
            playQueueImage.setClickable(true);
        } else {
            overflow_menu.setClickable(false);
            playQueueImage.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the art, texts and play/pause icons from the saved queue and index. Any
        // exception, such as an index outside the list, is swallowed and leaves the views
        // unchanged.
        try {

            if (storageUtil.loadAudio() != null) {
                int current_index = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();

                songInfoModel = songInfoModelArrayList.get(current_index);
                setsongText(songInfoModel);

                if (isServiceRunning(MediaPlayerService.class)) {
                    if (!MediaPlayerService.instance.isPlaying()) {
                        if (isAdded() && activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_button_slide));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_button_root));
                        }
                    } else {
                        // handlerIsRunning decides whether a resume starts another progress
                        // runnable.
                        if (!(handlerIsRunning)) {
                            Handler(MediaPlayerService.mediaPlayer);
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
     * Cycles repeat through 0 → 1 → 2 → 0 and toasts the new mode. The else-if chain makes exactly
     * one step per call. Other values do nothing.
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
     * Turns shuffle off and dims the icon, with no toast or broadcast, unlike shuffleStatusColor.
     */
    public void setShuffle() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Loads artwork as a bitmap with no view target, so only the listener sees it. The listener
     * sets the texts on both success and failure.
     */
    public void setsongText(final SongInfoModel songInfoModel) {
        if (activity != null && isAdded()) {
            Glide.with(activity)
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .transition(BitmapTransitionOptions.withCrossFade(1000))
                    .listener(new NowPlayingScreen3$11(this, songInfoModel)).submit();
        }
    }

    /**
     * Toggles shuffle and sends a local broadcast with extra "ShuffleStatus" set to "on" or "off".
     * Turning it on also resets repeat to 0 and shows the repeat icon as repeat off does.
     */
    public void shuffleStatusColor() {
        Intent shuffleIntent;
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
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.aar_ic_repeat_white);
            repeatSong.setColorFilter(getResources().getColor(R.color.music_player_name_artist_name), PorterDuff.Mode.MULTIPLY);
            shuffleIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleIntent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleIntent);
        }

    }
}
