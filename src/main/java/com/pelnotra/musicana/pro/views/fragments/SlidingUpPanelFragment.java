/*
 * Drives the sliding now-playing panel, which has a collapsed mini bar and an expanded player. Its
 * controls do not touch playback themselves; they send local broadcasts (play/pause, next,
 * previous, hide, shuffle) for whatever listens to act on. onResume reads the stored song list and
 * index through StorageUtil and fills in text and artwork through setsongText. If the service is
 * running and playing, onResume also starts a 250 ms handler loop. That loop mirrors the player's
 * position on the circular seek bar and timer and switches buffering indicators from
 * MainActivity.mediaBuffered. Shuffle and repeat modes are saved through StorageUtil and shown
 * only as icon tints. Other code steers the panel through ButtonPlay/ButtonPause, onPanelSlideUp
 * and startProgressUpdates, which touch views only after onCreateView has bound them.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.utils.Utility;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;
import com.pelnotra.musicana.pro.views.activity.SongLyricsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class SlidingUpPanelFragment extends Fragment {

    private static final String TAG = SlidingUpPanelFragment.class.getSimpleName();
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    /**
     * The one progress loop posted on mHandler. Each startProgressUpdates call replaces it, and
     * onDestroy removes it.
     */
    private Runnable runnable;
    private Boolean isPlaying = false;
    /**
     * Set to true by the first tick of the progress loop. onResume reads it so it does not start a
     * second loop.
     */
    boolean handlerIsRunning = false;
    /**
     * Filled from storage in onResume. The current song is the entry at the stored audio index.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    SongInfoModel songInfoModel;
    /**
     * Duration in milliseconds, captured once when a loop starts. Each tick uses it with the
     * current position to compute the seek bar value.
     */
    long currentSongLength;
    private ImageView previousImage, nextSong;
    /**
     * Play/pause button of the expanded player. ButtonPlay, ButtonPause and the loop's
     * end-of-track branch set its icon.
     */
    public FloatingActionButton PlayPauseImage;
    ProgressBar song_progress_bar;
    TextView SongNameSlide, ArtistNameSlide, fullSongName, fullArtistName, durationTimer;
    /**
     * Play/pause button of the collapsed bar. It fades out as the panel expands and gets the same
     * icon changes as PlayPauseImage.
     */
    public ImageView playSlideImage;
    CircleImageView collapsed_slide_image;
    /**
     * Set only when the host is an AppCompatActivity. Otherwise it stays null and every guarded
     * method does nothing.
     */
    AppCompatActivity activity;
    /**
     * Buffering spinners. ButtonPlay and ButtonPause hide them, and the progress loop shows or
     * hides them from the buffer percentage.
     */
    public ProgressBar songBufferProgress, songBufferProgressBig;
    ImageView overflow_menu;
    private TextView maxDuration, nowPlaying;
    private ImageView shuffleSong, repeatSong, playQueueImage, downArrow;
    CircularSeekBar circularSeekBar;
    CircleImageView circleImage;
    ImageView backgroundImage;
    /**
     * Blur transform with radius 70, applied only to the background copy of the artwork in
     * setsongText.
     */
    RequestOptions requestOptions;
    /**
     * Created in onCreateView. onResume, the menu actions and the shuffle/repeat methods all read
     * and write through it, so none of them work before the view exists.
     */
    StorageUtil storageUtil;
    DecelerateInterpolator decelerateInterpolator;

    public static SlidingUpPanelFragment newInstance() {
        return new SlidingUpPanelFragment();
    }

    /**
     * Puts the pause icons on both play buttons, the same look onResume uses while the service
     * reports playing. It also hides both buffering spinners and makes both buttons clickable
     * again. It does nothing while detached or without a host activity.
     */
    public void ButtonPause() {
        if ((activity != null) && (isAdded())) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music_pause));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.slide_pause));
        }
    }

    /**
     * Mirrors ButtonPause but puts the play icons on both buttons. Spinners and clickability are
     * handled the same way.
     */
    public void ButtonPlay() {
        if ((activity != null) && (isAdded())) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music_play));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.slide_play));
        }
    }

    /**
     * Only an AppCompatActivity host is kept. Any other context leaves activity null, so guarded
     * updates become no-ops.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    /**
     * Only passes the result to the superclass. The system equalizer panel, started with request
     * code 12345, returns here and nothing more is done with its result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds every view and starts the expanded-only controls hidden at alpha 0. It restores the
     * shuffle and repeat tints from storage and wires all listeners. Each listener only broadcasts
     * or opens another screen.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        View view = inflater.inflate(R.layout.music_player_slide_layout, container, false);
        // A process-wide compat switch that lets vector drawable resources load inside drawable
        // containers on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // onAttach has already run by now, so the activity context is available for storage
        // access.
        storageUtil = new StorageUtil(activity);
        // The queue button, overflow menu, down arrow and now-playing label start hidden at alpha
        // 0. onPanelSlideUp makes them visible and fades them in with the slide offset.
        playQueueImage = view.findViewById(R.id.play_queue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        // Stays unclickable until onPanelSlideUp sees an offset of exactly 1.0.
        playQueueImage.setClickable(false);
        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);
        nowPlaying = view.findViewById(R.id.now_playing);
        downArrow = view.findViewById(R.id.down_arrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);
        // INVISIBLE rather than GONE, so the label keeps its space in the layout while hidden.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);
        backgroundImage = view.findViewById(R.id.adding_background);
        shuffleSong = view.findViewById(R.id.shuffle_song);
        repeatSong = view.findViewById(R.id.repeat);
        nextSong = view.findViewById(R.id.next_song);
        previousImage = view.findViewById(R.id.previous_song);
        durationTimer = view.findViewById(R.id.time);
        maxDuration = view.findViewById(R.id.max_time);
        circleImage = view.findViewById(R.id.player_circle_image);
        circularSeekBar = view.findViewById(R.id.duration_seekbar1);
        // The seek bar starts disabled, so it only shows progress set by startProgressUpdates().
        circularSeekBar.setEnabled(false);
        fullSongName = view.findViewById(R.id.song_name_full);
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.artist_name_full);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = view.findViewById(R.id.music_play_around_song);
        PlayPauseImage = view.findViewById(R.id.slide_song_image);
        // Draws the expanded play button above any sibling views that overlap it.
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.song_slide_name);
        ArtistNameSlide = view.findViewById(R.id.artist_slide_name);
        collapsed_slide_image = view.findViewById(R.id.slide_image);
        song_progress_bar = view.findViewById(R.id.slide_song_progress);
        songBufferProgress = view.findViewById(R.id.slide_song_progress_bar);
        songBufferProgressBig = view.findViewById(R.id.main_song_progress_bar);
        // The artwork rotation starts when the view is created. No code in this class stops it or
        // ties it to play or pause. setFillAfter keeps the last transform when the animation ends.
        Animation imageAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate_indefinitely);
        imageAnimation.setFillAfter(true);
        circleImage.startAnimation(imageAnimation);

        // With MULTIPLY, a white filter leaves the icon colours as they are, which marks shuffle
        // on. The faded colour marks it off.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.fade_text_color), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat modes are 0 (off), 1 (repeat one) and 2 (repeat all). Any other stored value
        // leaves the icon and tint from the layout.
        if (storageUtil.getRepeatStatus() == 0) {
            repeatSong.setImageResource(R.drawable.ic_repeat_black);
            repeatSong.setColorFilter(getResources().getColor(R.color.fade_text_color), PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.repeat_one);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 2) {
            repeatSong.setImageResource(R.drawable.ic_repeat_black);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        // Background blur used each time new artwork loads.
        requestOptions = new RequestOptions()
                .transform(new BlurTransformation(70));
        decelerateInterpolator = new DecelerateInterpolator();

        // A long press on the rotating artwork toggles play/pause like the buttons do. Returning
        // true consumes the press, so no ordinary click follows.
        circleImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The intent carries no state, so whatever receives it decides which way to
                // toggle. All three play controls send this same action.
                Intent intent = new Intent(MainActivity.ACTION_PLAY_PAUSE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                return true;
            }
        });

        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.ACTION_PLAY_PAUSE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.ACTION_PLAY_PAUSE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        // Next and previous only broadcast. The panel's text and artwork change later, when
        // setsongText is called for the new song.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.ACTION_NEXT);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.ACTION_PREVIOUS);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        // Opens the queue screen. overridePendingTransition has to follow startActivity directly
        // to replace that transition's animation.
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent queueActivity = new Intent(activity, QueuePlaylist.class);
                startActivity(queueActivity);
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.up_slide, R.anim.down_slide);
                }
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup anchored to the overflow button. Items are matched by comparing titles
                // with localized string resources, not item IDs, so a branch runs only if its menu
                // title matches that string.
                PopupMenu popup = new PopupMenu(activity, overflow_menu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_user_action, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The current song is always storage list entry loadAudioIndex(). It goes
                        // to the lyrics screen as a Serializable under "SongInfoModelObj", inside
                        // a Bundle stored under "SongDetails". A failed BaseActivity cast or a bad
                        // index ends the branch through the empty catch, with no message to the
                        // user.
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            try {
                                Intent lyricsActivity = new Intent(activity, SongLyricsActivity.class);
                                Bundle songDetails = new Bundle();
                                BaseActivity base = (BaseActivity) activity;
                                if (base != null) {
                                    songDetails.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    lyricsActivity.putExtra("SongDetails", songDetails);
                                    activity.startActivity(lyricsActivity);
                                }
                            } catch (Exception e) {
                            }
                        } else if (item.getTitle().equals(getString(R.string.share_music))) {
                            try {
                                // Leaves early while detached, because getString and the chooser
                                // need an attached fragment.
                                if (!((activity != null) && (isAdded()))) {
                                    return true;
                                }
                                Uri fileToShare = Uri.parse("");
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                String song_link = songInfoModel.getData();
                                // Local files are shared as a FileProvider content URI. Paths
                                // starting with "http" are streams and get a toast instead. The
                                // authority string must match a provider declared for the app, or
                                // getUriForFile throws and the catch ends the branch.
                                if (!song_link.startsWith("http")) {
                                    File audioFile = new File(songInfoModel.getData());
                                    if (activity != null) {
                                        fileToShare = FileProvider.getUriForFile(activity,
                                                "com.pelnotra.musicana.pro.provider", audioFile);
                                    }
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileToShare);
                                    shareIntent.setDataAndType(fileToShare, "audio/*");
                                    // Lets the receiving app read the content URI for the length
                                    // of that task.
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (activity != null) {
                                        activity.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                    }
                                } else {
                                    Toast.makeText(activity, getString(R.string.streaming_song), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        } else if (item.getTitle().equals(getString(R.string.equalizer))) {
                            // Equalizer choice 1 opens the app's own equalizer. Any other value
                            // tries the system audio-effect panel. resolveActivity confirms some
                            // app can handle the panel first, and a toast is shown when none can.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                Intent equalizer = new Intent(activity, MusicanaEqualizer.class);
                                startActivity(equalizer);
                            } else {
                                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if ((activity != null) && (intent.resolveActivity(activity.getPackageManager()) != null)) {
                                    startActivityForResult(intent, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.audiosystemeffects), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.add))) {
                            try {
                                // Local songs go through the playlist-picker path with the
                                // playlist list from getPlaylistForNPS. Streamed songs go through
                                // the online path with storageUtil. Both branches use this local
                                // song, not the field of the same name.
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                String song_link = songInfoModel.getData();
                                if (!song_link.startsWith("http")) {
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    ArrayList<SongInfoModel> songInfoModelList = new ArrayList<>();
                                    ArrayList<PlaylistsModel> nameList;
                                    songInfoModelList.add(songInfoModel);
                                    nameList = songMenuOptions.getPlaylistForNPS();
                                    songMenuOptions.addToPlaylistForNPS(songInfoModelList, nameList, true);
                                } else {
                                    ArrayList<SongInfoModel> songInfoModelList = new ArrayList<>();
                                    songInfoModelList.add(songInfoModel);
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    songMenuOptions.addToPlaylistForOnlineNPS(songInfoModelList, storageUtil);
                                }
                            } catch (Exception e) {
                            }
                        } else if (item.getTitle().equals(getString(R.string.view_music_artist))) {
                            try {
                                // The artist is looked up by name through the host activity.
                                // ArtistSong opens only when a match is found, with its id, name,
                                // album count and track count as extras.
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                String artist_name = songInfoModel.getArtistName();
                                ArtistsModel artistsModel = null;
                                BaseActivity base = (BaseActivity) activity;
                                if (base != null) {
                                    artistsModel = base.getArtistDetails(artist_name);
                                }
                                if (artistsModel != null) {
                                    Intent intent = new Intent(activity, ArtistSong.class);
                                    intent.putExtra("artist_id", artistsModel.getArtistID());
                                    intent.putExtra("artist_name", artistsModel.getArtistsName());
                                    intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                    intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {

                            }
                        } else if (item.getTitle().equals(getString(R.string.view_music_album))) {
                            try {
                                // The album is looked up by name. An IllegalArgumentException
                                // raised in the lookup or while building the intent shows the
                                // no-album-art toast. Any other exception ends silently in the
                                // outer catch.
                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                String album_name = songInfoModel.getAlbum();
                                BaseActivity base = (BaseActivity) activity;
                                if (base != null) {
                                    try {
                                        AlbumsModel albumsModel = base.getAlbumDetails(album_name);
                                        if (albumsModel != null) {
                                            Intent intent = new Intent(activity, AlbumsSong.class);
                                            intent.putExtra("album_id", albumsModel.getAlbumId());
                                            intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                            intent.putExtra("artist_name", albumsModel.getArtistname());
                                            intent.putExtra("album_name", albumsModel.getAlbumName());
                                            intent.putExtra("album_art", albumsModel.getAlbumArt());
                                            startActivity(intent);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(activity, R.string.no_album_art, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Every item, matched or not, is reported as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to collapse or hide the panel. This fragment does not change its
                // own views here.
                Intent intent = new Intent(MainActivity.ACTION_HIDE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Only user drags react here. When MediaPlayerService.instance.isPlaying() is true a
                // play/pause toggle is broadcast, and no seek position is sent.
                if (fromUser) {
                    if (MediaPlayerService.instance != null) {
                        if (MediaPlayerService.instance.isPlaying()) {
                            Intent intent = new Intent(MainActivity.ACTION_PLAY_PAUSE);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }
        });
        return view;
    }

    /**
     * Removes any pending tick, so the loop stops touching views once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Enables the collapsed play button. Its disabled counterpart is setPlaySlideImagefalse below.
     */
    public void setPlaySlideImagetrue() {
        if ((isAdded()) && (activity != null)) {
            playSlideImage.setEnabled(true);
        }
    }

    public void setPlaySlideImagefalse() {
        if ((isAdded()) && (activity != null)) {
            playSlideImage.setEnabled(false);
        }
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded). Collapsed views get alpha 1 − offset
     * and expanded views get alpha offset, so at 0.25 the mini bar is at 0.75 and the expanded
     * controls at 0.25. Every call makes the expanded views VISIBLE, so after the first call they
     * stay laid out, at alpha 0 when collapsed. The overflow and queue buttons become clickable
     * only at exactly 1.0f.
     */
    public void onPanelSlideUp(float slideOffset) {
        if ((isAdded()) && (activity != null)) {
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
            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);
            if (slideOffset == 1.0f) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }

    /**
     * Scans the running services and compares class names. It returns false if there is no
     * ActivityManager. On newer platform versions getRunningServices lists only the caller's own
     * services, which is enough to find MediaPlayerService. activity is used unchecked, so callers
     * need an attached fragment.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the panel on each resume from the stored list and index. A stored index of -1 or a
     * null list skips everything. An out-of-range index, or a null MediaPlayerService.instance,
     * throws, and the empty catch swallows it, leaving the views as they were.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if ((storageUtil.loadAudio() != null) && (storageUtil.loadAudioIndex() != -1)) {
                int audio_index = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(audio_index);
                setsongText(songInfoModel);
                if (isServiceRunning(MediaPlayerService.class)) {
                    // What MediaPlayerService.instance.isPlaying() returns picks the icons. A true result
                    // shows pause icons and, if the loop is not yet running, starts it from
                    // MediaPlayerService.mediaPlayer.
                    if (!MediaPlayerService.instance.isPlaying()) {
                        if (activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music_play));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.slide_play));
                        }
                    } else {
                        if (activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music_pause));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.slide_pause));
                            if (!handlerIsRunning) {
                                startProgressUpdates(MediaPlayerService.mediaPlayer);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves shuffle and tints the icon with no toast and no broadcast, unlike shuffleStatusColor.
     * setShuffleOff is the counterpart.
     */
    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOff() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.fade_text_color), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Flips the stored shuffle flag. Both directions broadcast the same ACTION_PLAY_SHUFFLE_ALL
     * action; only the "ShuffleStatus" extra ("on" or "off") tells them apart. Turning shuffle on
     * also resets repeat to 0 and restores the repeat-off look. Turning it off leaves repeat
     * unchanged.
     */
    public void shuffleStatusColor() {
        Intent intent;
        String shuffleStatus;

        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.fade_text_color), PorterDuff.Mode.MULTIPLY);
            intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleStatus = "off";
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.ic_repeat_black);
            repeatSong.setColorFilter(getResources().getColor(R.color.fade_text_color), PorterDuff.Mode.MULTIPLY);
            intent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleStatus = "on";
        }
        intent.putExtra("ShuffleStatus", shuffleStatus);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Cycles the stored repeat mode 0 → 1 → 2 → 0, with a toast each step. Modes 1 and 2 fall
     * through to the white tint at the end. The step back to 0 sets the faded tint and returns
     * early. Any other stored value, such as 3, returns with nothing changed. No broadcast is
     * sent; the mode is only saved.
     */
    public void repeatStatusColor() {
        if (storageUtil.getRepeatStatus() == 0) {
            Toast.makeText(activity, "Repeat once", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(1);
            repeatSong.setImageResource(R.drawable.repeat_one);
        } else if (storageUtil.getRepeatStatus() == 1) {
            Toast.makeText(activity, "Repeat all", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(2);
            repeatSong.setImageResource(R.drawable.ic_repeat_black);
        } else {
            if (storageUtil.getRepeatStatus() == 2) {
                Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
                storageUtil.setRepeatStatus(0);
                repeatSong.setImageResource(R.drawable.ic_repeat_black);
                repeatSong.setColorFilter(getResources().getColor(R.color.fade_text_color), PorterDuff.Mode.MULTIPLY);
            }
            return;
        }
        repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment. The loop
     * updates views through it, so that thread has to be the main thread.
     */
    Handler mHandler = new Handler();

    /**
     * Expects a prepared, non-null player, because getDuration is read at once. The max-duration
     * label is set even while detached, but the first tick runs only when the fragment is
     * attached.
     */
    public void startProgressUpdates(final MediaPlayer mediaPlayer) {
        // A loop started for the previous song is stopped, so only one runs.
        mHandler.removeCallbacks(runnable);
        currentSongLength = mediaPlayer.getDuration();
        maxDuration.setText(Utility.convertDuration(currentSongLength));
        runnable = new Runnable() {
            // Per-loop flag. A new runnable starts at false, so a song change never carries over
            // the last song's end-of-track state.
            boolean playedSong = false;

            @Override
            public void run() {
                if ((activity != null) && (isAdded())) {
                    handlerIsRunning = true;
                    circularSeekBar.setProgress(Utility.getProgressPercentage(mediaPlayer.getCurrentPosition(), currentSongLength));
                    // A buffer of 100 or 0 hides all buffering indicators. Values up to 95 (other
                    // than 0) show them as indeterminate. 96 to 99 change nothing, so a tick at 97
                    // keeps whatever the previous tick set.
                    if (MainActivity.mediaBuffered == 100) {
                        songBufferProgress.setIndeterminate(false);
                        song_progress_bar.setVisibility(View.GONE);
                        songBufferProgress.setVisibility(View.GONE);
                        songBufferProgressBig.setVisibility(View.GONE);
                    } else if (MainActivity.mediaBuffered == 0) {
                        songBufferProgress.setIndeterminate(false);
                        song_progress_bar.setVisibility(View.GONE);
                        songBufferProgress.setVisibility(View.GONE);
                        songBufferProgressBig.setVisibility(View.GONE);
                    } else if (MainActivity.mediaBuffered <= 95) {
                        songBufferProgressBig.setVisibility(View.VISIBLE);
                        songBufferProgress.setIndeterminate(true);
                        song_progress_bar.setVisibility(View.VISIBLE);
                        songBufferProgress.setVisibility(View.VISIBLE);
                    }
                    // Near the end of a track, with buffering above 98, ACTION_NEXT is broadcast.
                    // For a 180000 ms track this fires once the position reaches 178000.
                    // Otherwise, from 179500 (the last 500 ms) on, only the icons switch back to
                    // play. playedSong keeps either from running again on later ticks until the
                    // position is back before the last two seconds.
                    if ((MainActivity.mediaBuffered > 98) && (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration() - 2000)
                            && (!playedSong)) {
                        playedSong = true;
                        Intent intent = new Intent(MainActivity.ACTION_NEXT);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } else if ((mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration() - 500) && (!playedSong)) {
                        playedSong = true;
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.slide_play));
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music_play));
                    } else if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 2000) {
                        playedSong = false;
                    }
                    // The elapsed-time label is refreshed on each tick from the live player
                    // position.
                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposts itself every 250 ms. It ends only when the fragment is detached,
                    // because this repost sits inside the isAdded() guard, or when onDestroy
                    // removes the callback.
                    mHandler.postDelayed(runnable, 250);
                }
            }
        };
        // runOnUiThread runs the first tick at once when already on the UI thread, and posts it
        // otherwise. Later ticks come from mHandler.
        if ((activity != null) && (isAdded())) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Loads the artwork first and sets the text inside the callbacks, so labels change only after
     * the load succeeds or fails. A song whose data starts with "http" gets an empty expanded
     * artist label, while the collapsed bar still shows the artist.
     */
    public void setsongText(final SongInfoModel songInfoModel) {
        if ((activity != null) && (isAdded())) {
            Glide.with(activity)
                    .load(songInfoModel.getAlbumIDArtwork())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure only the texts are updated. The placeholder is loaded
                            // into a target whose callback is empty, so the artwork views keep
                            // their previous images. Returning true tells Glide the failure has
                            // been handled.
                            Glide.with(activity)
                                    .load(R.drawable.noalbum_artwork)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        }
                                    });
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            if (!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The same drawable goes to the rotating circle and the collapsed
                            // thumbnail. It is then loaded again with the blur options and a 500
                            // ms crossfade into the background.
                            circleImage.setImageDrawable(resource);
                            collapsed_slide_image.setImageDrawable(resource);
                            Glide.with(activity)
                                    .load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            if (!songInfoModel.getData().startsWith("http")) {
                                fullArtistName.setText(songInfoModel.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            // Returning true tells Glide the listener has handled the resource, so
                            // the submit target does not receive it.
                            return true;
                        }
                    })
                    .submit();
        }
    }

}
