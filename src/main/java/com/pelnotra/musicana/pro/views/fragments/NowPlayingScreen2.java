/*
 * Drives the now-playing panel, whose single layout holds both a collapsed bar and an expanded
 * full screen, and turns user taps into local broadcasts for play/pause, next, previous, seek and
 * shuffle that are handled outside this class. Shuffle, repeat, the queue, the current index and
 * the equalizer choice are read from and written to StorageUtil. A Runnable posted on mHandler
 * polls the MediaPlayer once a second to move both progress bars, and onResume restarts it and
 * syncs the icons with MediaPlayerService. onPanelSlideUp cross-fades the collapsed views against
 * the expanded ones, and setsongText loads artwork with Glide and uses a blurred copy as the
 * background. onAttach must supply the activity before onCreateView builds StorageUtil, and the
 * public update methods check isAdded and activity before touching views.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.pelnotra.musicana.pro.views.activity.playSongs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The host activity is kept in activity from onAttach, and the methods that take no storage action
 * return without effect until the fragment is added and that reference is set.
 */
public class NowPlayingScreen2 extends Fragment {
    private ImageView previousImage;
    /**
     * Play button of the collapsed bar; setPlaySlideImagefalse and setPlaySlideImagetrue enable
     * and disable it, and onPanelSlideUp fades it out as the panel opens.
     */
    public ImageView playSlideImage;
    /**
     * Large play/pause button; its view tag holds "Paused" or "Playing", which its own click
     * listener flips and both play listeners read to pick the icons.
     */
    public FloatingActionButton PlayPauseImage;
    ImageView circleImage;
    ImageView backgroundImage;
    CircleImageView collapsed_slide_image;
    AppCompatActivity activity;
    SeekBar circularSeekBar;
    private ImageView nextSong;
    private ImageView shuffleSong;
    private ImageView repeatSong;
    ImageView overflow_menu;
    private ImageView playQueueImage;
    private ImageView downArrow;
    private TextView nowPlaying;
    /**
     * Buffering spinner of the collapsed bar; ButtonPause and ButtonPlay hide it, and
     * onPanelSlideUp fades it with the rest of the bar.
     */
    public ProgressBar songBufferProgress;
    public ProgressBar songBufferProgressBig;
    //Special
    ObjectAnimator animation1;
    TimeInterpolator decelerateInterpolator;

    /**
     * Blur transform built in onCreateView and reused for every background load in setsongText, so
     * setsongText must not run before onCreateView.
     */
    RequestOptions requestOptions;
    //Texts
    TextView durationTimer;
    /**
     * Shows the total length; it is written only when startProgressUpdates starts a ticker.
     */
    private TextView maxDuration;
    TextView ArtistNameSlide, SongNameSlide;
    TextView fullSongName, fullArtistName;
    /**
     * Song length in milliseconds from MediaPlayer.getDuration, used as the max of both progress
     * bars.
     */
    long currentSongLength;
    /**
     * Progress bar of the collapsed bar; while the player runs it is made visible and not
     * clickable, and it fades out as the panel opens.
     */
    ProgressBar song_progress_bar;

    //Classes
    SongInfoModel songInfoModel;
    /**
     * Created in onCreateView, so repeatStatusColor, shuffleStatusColor, setShuffleOn,
     * setShuffleOff and onResume depend on that having run first.
     */
    StorageUtil storageUtil;

//Directory
    private String musicanaRoot=Environment.getExternalStorageDirectory()+File.separator+"Musicana";

    /**
     * Walks the running-service list from ActivityManager and matches entries by fully qualified
     * class name. It returns false when the fragment is detached, when no ActivityManager is
     * available or when no entry matches. onResume calls it before reading
     * MediaPlayerService.instance.
     */
    final boolean isServiceRunning(Class<?> serviceClass) {
        if (activity != null && isAdded()) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the fragment with no arguments bundle, so all state comes from StorageUtil and the
     * public update methods.
     */
    public static NowPlayingScreen2 newInstance() {
    return new NowPlayingScreen2();

    }
    //Booleans

    private Boolean isPlaying = false;

    /**
     * Replaced in onResume by the queue stored in StorageUtil; the current song is the element at
     * the stored index.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();

    //Hides the buffering progress and shows the pause icons
    public void ButtonPause() {
        // Besides swapping the icons, both play controls are made clickable again, so a tap works
        // once buffering ends.
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause));

                PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_fab));


        }
    }

    //Hides the buffering progress and shows the play icons
    public void ButtonPlay() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));

                PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_fab));
        }
    }
    /**
     * Current ticker; it is kept in a field so onDestroy can remove its pending post, and each
     * startProgressUpdates call replaces it with a new one.
     */
    private Runnable runnable;
    /**
     * Set true by every tick that finds the player playing and false by a tick that finds it
     * stopped; onResume reads it so it doesn't start a second chain of ticks beside one that is
     * still reposting itself.
     */
    boolean handlerIsRunning=false;
    /**
     * Starts the once-a-second progress ticker for mediaPlayer. The duration is read once, so the
     * max label and the progress bar max stay at this song's length until this is called again.
     */
    public void startProgressUpdates(MediaPlayer mediaPlayer){
        // When the fragment is detached nothing is read or built here, and the later guard also
        // skips the post.
        if (activity != null && isAdded()) {
            // Milliseconds, so a 3:30 song gives 210000 and the label shows that length until the
            // next call.
            currentSongLength = mediaPlayer.getDuration();
            maxDuration.setText(Utility.convertDuration(currentSongLength));
            runnable= new Runnable() {
                @Override
                public void run() {
                    // A tick that finds the player paused or released does not repost, so the
                    // chain ends and only a new startProgressUpdates call restarts it.
                    if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                        handlerIsRunning=true;
                        circularSeekBar.setEnabled(true);
                        long mCurrentPosition = mediaPlayer.getCurrentPosition();
                        durationTimer.setText(Utility.convertDuration(mCurrentPosition));
                        // Each tick sets the max before the progress because a SeekBar clamps
                        // progress to its current max.
                        circularSeekBar.setMax((int) currentSongLength);
                        circularSeekBar.setProgress((int) ((mCurrentPosition)));
                        song_progress_bar.setProgress((int) (((float) mCurrentPosition)));
                        // postDelayed only schedules the next tick, so the view updates below
                        // still run in this pass.
                        mHandler.postDelayed(this, 1000);

                        song_progress_bar.setVisibility(View.VISIBLE);
                        // All positions are in milliseconds. For a 3:30 song the max is 210000,
                        // and 95 s in gives progress 95000. The seek broadcast below sends the
                        // same units, converted to seconds.
                        song_progress_bar.setMax((int) (currentSongLength));
                        song_progress_bar.setClickable(false);
                    }
                    else
                    {
                        // While nothing plays the collapsed progress bar becomes clickable, and
                        // the seek bar is disabled so no drag can send a seek broadcast.
                        song_progress_bar.setClickable(true);
                        circularSeekBar.setEnabled(false);
                        handlerIsRunning=false;
                    }
                }
            };
        }

            if (activity != null && isAdded()) {
                // The first tick runs at once on the UI thread; later ticks run wherever mHandler
                // posts them.
                activity.runOnUiThread(runnable);
            }
        }

    //Handlers and threads
    Handler mHandler=new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // One layout holds the collapsed bar and the expanded screen; the expanded-only views are
        // hidden and made transparent here so onPanelSlideUp can fade them in.
        View view = inflater.inflate(R.layout.activity_now_playing_screen2, container, false);

        // activity comes from onAttach, which the fragment lifecycle runs before onCreateView.
        storageUtil = new StorageUtil(activity);
        playQueueImage=view.findViewById(R.id.play_queue_image);
        // The queue and overflow buttons start gone, transparent and not clickable; they only
        // become clickable when the panel is fully open.
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);
        overflow_menu=view.findViewById(R.id.now_playing_overflow);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        nowPlaying=view.findViewById(R.id.now_playing_text);
        downArrow=view.findViewById(R.id.down_arrow_now);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);
        // INVISIBLE keeps the title's space in the layout, unlike the GONE used for the buttons
        // above.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);

        backgroundImage=view.findViewById(R.id.image_view_round);

        shuffleSong = view.findViewById(R.id.shuffle_songplayer);
        repeatSong = view.findViewById(R.id.repeat_songplayer);
        nextSong = view.findViewById(R.id.next_songplayer);
        previousImage = view.findViewById(R.id.previous_songplayer);
        durationTimer = view.findViewById(R.id.song_duration_np);
        maxDuration=view.findViewById(R.id.duration_bar);

        circleImage=view.findViewById(R.id.album_image_np);

        circularSeekBar=view.findViewById(R.id.circular_seek_bar);
        // The seek bar stays disabled until a tick sees the player playing.
        circularSeekBar.setEnabled(false);
        fullSongName=view.findViewById(R.id.full_song_name);
        fullSongName.setSelected(true);
        fullArtistName=view.findViewById(R.id.full_artist_name);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage=view.findViewById(R.id.slide_play_image);
        PlayPauseImage=view.findViewById(R.id.play_pause_image);
        // Draws the large button above any sibling views it overlaps.
        PlayPauseImage.bringToFront();
        SongNameSlide=view.findViewById(R.id.slide_song_name);
        ArtistNameSlide=view.findViewById(R.id.slide_artist_name);
        collapsed_slide_image = view.findViewById(R.id.slide_image);
        song_progress_bar=view.findViewById(R.id.song_progress);
        songBufferProgress=view.findViewById(R.id.song_buffer_progress);
        songBufferProgressBig=view.findViewById(R.id.song_buffer_progress_big);


        // Shuffle tint: white when on, ControlerColor when off, the same mapping used by
        // shuffleStatusColor, setShuffleOn and setShuffleOff.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.ControlerColor), PorterDuff.Mode.MULTIPLY);
        }

        // Repeat status is stored as 0 for off (plain icon, ControlerColor), 1 for repeat once
        // (repeat_once icon, white) and 2 for repeat all (plain icon, white); any other value
        // leaves the layout's own icon.
        if (storageUtil.getRepeatStatus() == 0) {
            repeatSong.setImageResource(R.drawable.repeat_btn);
            repeatSong.setColorFilter(getResources().getColor(R.color.ControlerColor), PorterDuff.Mode.MULTIPLY);

        } else if (storageUtil.getRepeatStatus() == 1) {
            repeatSong.setImageResource(R.drawable.repeat_once);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else if (storageUtil.getRepeatStatus() == 2) {
            repeatSong.setImageResource(R.drawable.repeat_btn);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        }
        //Glide options
         requestOptions = new RequestOptions().
                transform(new BlurTransformation(70));
          decelerateInterpolator = new DecelerateInterpolator();
        //OnClick on the play button of the slide panel
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The slide button only broadcasts the toggle; playback itself changes in whatever
                // receives Broadcast_PLAY_PAUSE.
                Intent broadcastIntent = new Intent(playSongs.Broadcast_PLAY_PAUSE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);


                // The icons follow the large button's tag, which this listener never changes:
                // "Paused" shows play icons, and any other tag, or none, shows pause icons.
                if (PlayPauseImage.getTag() != null && PlayPauseImage.getTag().equals("Paused")) {
                    if (activity != null && isAdded()) {
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_fab));
                    }
                } else {
                    if (activity != null && isAdded()) {
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_fab));
                    }

                }

            }
        });
        //On click of the FAB
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent(playSongs.Broadcast_PLAY_PAUSE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                // Each click flips the tag. With tag "Playing" a click shows pause icons and sets
                // "Paused"; the next click shows play icons and sets "Playing".
                if (PlayPauseImage.getTag().equals("Paused")) {
                    if (activity != null && isAdded()) {
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_fab));
                    }
                    PlayPauseImage.setTag("Playing");

                } else {
                    if (activity != null && isAdded()) {
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_fab));
                    }
                    PlayPauseImage.setTag("Paused");
                }

            }
        });


        //On click of the next song
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only broadcasts the skip; this listener changes no views, so the shown song
                // stays the same until setsongText runs again.
                Intent broadcastIntent = new Intent(playSongs.Broadcast_PLAY_NEXT_AUDIO);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);

            }
        });


        //On click of the previous song
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent broadcastIntent = new Intent(playSongs.Broadcast_PLAY_PREVIOUS_AUDIO);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);

            }
        });


        //On click of the shuffleStatus image
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });


        //On click of the repeatStatus image
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition has to come right after startActivity to replace the
                // queue screen's opening animation.
                startActivity(new Intent(activity, QueuePlaylist.class));
                if(activity!=null){
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.no_animation);
                }}
        });
        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Menu items are matched by comparing their titles with string resources, so
                // titles in menu_now_playing must equal those strings; an item with no match does
                // nothing.
                PopupMenu popup = new PopupMenu(activity, overflow_menu);
                popup.getMenuInflater()
                        .inflate(R.menu.menu_now_playing, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            try {
                                Intent intent = new Intent(activity, SongLyricsActivity.class);
                                Bundle bundle = new Bundle();
                                BaseActivity baseActivity=(BaseActivity)activity;
                                if (baseActivity != null) {
                                    // The current song is the element at loadAudioIndex in the
                                    // stored queue. It is sent serialized under "SongInfoModelObj"
                                    // inside the "SongDetails" bundle extra. Any exception, such
                                    // as an index beyond the queue or a host that isn't a
                                    // BaseActivity, is caught and the item does nothing.
                                    bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                    intent.putExtra("SongDetails", bundle);
                                    baseActivity.startActivity(intent);
                                }
                            } catch (Exception e) {

                            }
                        } else if (item.getTitle().equals(getString(R.string.share_song))) {

                            try {
                                if (activity != null && isAdded()) {
                                    SongInfoModel currentSong = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                    // Songs whose data path starts with "http" are online and get
                                    // a toast instead of a share sheet.
                                    if (currentSong.getData().startsWith("http")) {
                                        Toast.makeText(activity, getString(R.string.cantShareOnlineSongs), Toast.LENGTH_SHORT).show();

                                    } else {
                                        Uri uri = Uri.parse("");
                                        File audioUri = new File(currentSong.getData());
                                        if(activity!=null){
                                            // Local files are shared through a FileProvider
                                            // content Uri, and the authority string must match the
                                            // provider the app declares.
                                            uri = FileProvider.getUriForFile(activity,
                                                    "com.pelnotra.musicana.pro.provider",
                                                    audioUri);
                                        }
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        sendIntent.setDataAndType(uri, "audio/*");
                                        // The read grant lets the app chosen in the share sheet
                                        // open the content Uri.
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if(activity!=null){
                                            activity.startActivity(Intent.createChooser(sendIntent, "Share audio File"));

                                        }

                                    }
                                }

                            } catch (Exception e) {

                            }
                        } else if (item.getTitle().equals(getString(R.string.equalizer))) {

                            // Equalizer choice 1 opens the in-app equalizer; any other value asks
                            // the system for an audio effect panel and shows a toast when no app
                            // can handle it.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                Intent equalizerIntent = new Intent(activity, MusicanaEqualizer.class);
                                startActivity(equalizerIntent);
                            } else {

                                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {

                                        startActivityForResult(intent, 12345);

                                } else {
                                    Toast.makeText(activity, getString(R.string.noEQ), Toast.LENGTH_SHORT).show();

                                }

                            }
                        } else if (item.getTitle().equals(getString(R.string.playlist))) {

                            try {
                                SongInfoModel currentSong = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                // Both paths wrap the song in a one-element list; local songs go
                                // through the NPS playlist helpers and online ones through
                                // addToPlaylistForOnlineNPS with storageUtil.
                                if (!currentSong.getData().startsWith("http")) {
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    ArrayList<SongInfoModel> currentSongArray = new ArrayList<>();
                                    currentSongArray.add(currentSong);

                                    songMenuOptions.addToPlaylistForNPS(currentSongArray, songMenuOptions.getPlaylistForNPS(), true);

                                } else {
                                    ArrayList<SongInfoModel> songsArray = new ArrayList<>();
                                    songsArray.add(currentSong);
                                    SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                    songMenuOptions.addToPlaylistForOnlineNPS(songsArray, storageUtil);
                                }
                            } catch (Exception e) {

                            }

                        } else if (item.getTitle().equals(getString(R.string.goToArtist))) {
                            try {
                                SongInfoModel currentSong = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                ArtistsModel artistsModel = null;
                                String artistTitle = currentSong.getArtistName();
                                BaseActivity baseActivity=(BaseActivity)activity;
                                if (baseActivity != null) {
                                    // The artist is looked up by name through BaseActivity, and
                                    // when that returns null no screen opens.
                                    artistsModel = baseActivity.getArtistDetails(artistTitle);
                                }
                                if (artistsModel != null) {
                                    Intent artistIntent = new Intent(activity, ArtistSong.class);
                                    artistIntent.putExtra("artist_id", artistsModel.getArtistID());
                                    artistIntent.putExtra("artist_name", artistsModel.getArtistsName());
                                    artistIntent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                    artistIntent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                    startActivity(artistIntent);
                                }

                            } catch (Exception e) {

                            }

                        } else if (item.getTitle().equals(getString(R.string.goToAlbums))) {
                            try {
                                SongInfoModel currentSong = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                AlbumsModel albumsModel = null;
                                String albumTitle = currentSong.getAlbum();
                                BaseActivity baseActivity=(BaseActivity)activity;
                                if (baseActivity != null) {
                                    try {
                                        // An IllegalArgumentException from the album lookup is
                                        // reported with the online-songs toast; any other
                                        // exception falls to the outer catch and nothing opens.
                                        albumsModel = baseActivity.getAlbumDetails(albumTitle);
                                        if (albumsModel != null) {
                                            Intent albumIntent = new Intent(activity, AlbumsSong.class);
                                            albumIntent.putExtra("album_id", albumsModel.getAlbumId());
                                            albumIntent.putExtra("total_songs", albumsModel.getTotalSongs());
                                            albumIntent.putExtra("artist_name", albumsModel.getArtistname());
                                            albumIntent.putExtra("album_name", albumsModel.getAlbumName());
                                            albumIntent.putExtra("album_art", albumsModel.getAlbumArt());
                                            startActivity(albumIntent);
                                        }
                                    } catch (IllegalArgumentException e) {
                                       Toast.makeText(baseActivity, baseActivity.getString(R.string.onlineSongsAreNotAllowed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (Exception e) {

                            }


                        }

                        // Every item is reported as handled, including one whose title matched
                        // nothing.
                        return true;
                    }
                });
                popup.show();

            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && isAdded()) {
                    // Requires the host layout to contain a SlidingUpPanelLayout with id
                    // sliding_layout.
                    SlidingUpPanelLayout slidingUpPanelLayout = activity.findViewById(R.id.sliding_layout);
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ticks set progress from code, which calls this with fromUser false, so only a
                // user drag sends a seek.
                if (fromUser) {
                    Intent broadcastIntent = new Intent(playSongs.Broadcast_SEEK_PROGRESS);
                    // Progress is in milliseconds and integer division turns it into whole
                    // seconds, so 95500 is sent as 95.
                    broadcastIntent.putExtra("Progress", progress / 1000);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    /**
     * Cycles the stored repeat status 0 to 1 to 2 and back to 0, updating the icon and tint and
     * showing a toast each time. A stored value outside 0 to 2 is left unchanged.
     */
    public void repeatStatusColor(){
        if (storageUtil.getRepeatStatus() == 0) {
            Toast.makeText(activity, "Repeat once", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(1);
            repeatSong.setImageResource(R.drawable.repeat_once);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 1) {
            Toast.makeText(activity, "Repeat all", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(2);
            repeatSong.setImageResource(R.drawable.repeat_btn);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else if (storageUtil.getRepeatStatus() == 2) {
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(0);
            repeatSong.setImageResource(R.drawable.repeat_btn);
            repeatSong.setColorFilter(getResources().getColor(R.color.ControlerColor), PorterDuff.Mode.MULTIPLY);
        }
    }
    //OnDestroy
    @Override
    public void onDestroy() {
        // Removes pending posts of the latest ticker so no tick touches views after the fragment
        // is destroyed.
        super.onDestroy();

    mHandler.removeCallbacks(runnable);
    }

    /**
     * Disables the collapsed play button; like setPlaySlideImagetrue, it does nothing while the
     * fragment is detached.
     */
    public void setPlaySlideImagefalse(){
        if(isAdded()&&activity!=null){
        playSlideImage.setEnabled(false);
    }}
    public void setPlaySlideImagetrue(){
        if(isAdded()&&activity!=null){
        playSlideImage.setEnabled(true);}
    }
    /**
     * slideOffset runs from 0 for collapsed to 1 for fully open. Collapsed views get alpha 1 minus
     * the offset and expanded views get the offset, so at 0.25 the bar shows at 0.75 and the
     * header at 0.25. The overflow and queue buttons are clickable only at exactly 1. Views made
     * visible here are never hidden again in this class, only made transparent.
     */
    public void onPanelSlideUp(float slideOffset) {

        if(isAdded()&&activity!=null){
        SongNameSlide.setAlpha(1-slideOffset);
        ArtistNameSlide.setAlpha(1-slideOffset);
        playSlideImage.setAlpha(1-slideOffset);
        collapsed_slide_image.setAlpha(1-slideOffset);
        song_progress_bar.setAlpha(1-slideOffset);
        songBufferProgress.setAlpha(1-slideOffset);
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
        if(slideOffset==1){
            overflow_menu.setClickable(true);
            playQueueImage.setClickable(true);
        }
        else {
            overflow_menu.setClickable(false);
            playQueueImage.setClickable(false);
        }
    }
        }

    @Override
    public void onResume() {
        // Reloads the queue and index from storage, shows that song, then syncs the play icons
        // with the service when it is running. Any exception, such as an index past the end of the
        // queue, is ignored and leaves the views as they were.
        super.onResume();
        try{
            if(storageUtil.loadAudio()!=null) {
                int audioIndex = storageUtil.loadAudioIndex();
                songInfoModelArrayList=storageUtil.loadAudio();
                songInfoModel=songInfoModelArrayList.get(audioIndex);

                    setsongText(songInfoModel);


                // The static MediaPlayerService.instance is read only after confirming that the
                // service is running.
                if(isServiceRunning(MediaPlayerService.class)){
                // A false isPlaying() shows play icons. A true one shows pause icons and starts the
                // ticker unless a tick has already marked it running.
                if(!MediaPlayerService.instance.isPlaying()){
                    if(activity!=null&&isAdded()){
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));

                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_fab));}
                }
                else {
                     /*
                First check if thread is running or not
                 */
                    if(!handlerIsRunning){
                    // Passes the service's static player, whose duration becomes the bars' max.
                    startProgressUpdates(MediaPlayerService.mediaPlayer);
                }
                    if(activity!=null&&isAdded()){
                        playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause));
                        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_fab));}
                }}



            }

        }
        catch (Exception ignored){

        }
    }

    /**
     * Loads the artwork as a bitmap; submit() starts the request without a view target, so the
     * listener callbacks do all the view work. On success the bitmap goes into both round images
     * and a blurred copy fades in over 500 ms as the background. On failure the no_art drawable is
     * used the same way. Both callbacks return true so Glide treats the result as handled.
     */
    public void setsongText(final SongInfoModel songInfoModel){
    if(songInfoModel!=null&&activity!=null){
            // With a null song or no activity nothing is loaded and the texts are left unchanged.
            Glide.with((Activity) activity)
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Glide.with(activity).load(R.drawable.no_art).into(new SimpleTarget<Drawable>() {
                                @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                        circleImage.setImageDrawable(resource);
                                        collapsed_slide_image.setImageDrawable(resource);
                                        Glide.with(activity)
                                                .load(resource)
                                                .apply(requestOptions)
                                                .transition(DrawableTransitionOptions.withCrossFade(500))
                                                .into(backgroundImage);

                                }
                            });
                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            // Online songs keep the artist in the collapsed bar but leave the
                            // full-screen artist line blank.
                            if(!songInfoModel.getData().startsWith("http")){
                            fullArtistName.setText(songInfoModel.getArtistName());}
                            else
                            {
                                fullArtistName.setText("");
                            }
                            return true;                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageBitmap(bitmap);
                            collapsed_slide_image.setImageBitmap(bitmap);
                            Glide.with(activity)
                                    .load(bitmap)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);

                            SongNameSlide.setText(songInfoModel.getSongName());
                            ArtistNameSlide.setText(songInfoModel.getArtistName());
                            fullSongName.setText(songInfoModel.getSongName());
                            if(!songInfoModel.getData().startsWith("http")){
                            fullArtistName.setText(songInfoModel.getArtistName());}
                            else
                            {
                                fullArtistName.setText("");
                            }

                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                }
                            });
                            return true;
                        }
                    }).submit();
        }
    }

    /**
     * Toggles the stored shuffle flag and broadcasts the new state as "on" or "off" on the shuffle
     * action. Turning shuffle on also needs onCreateView to have run, since it touches both the
     * shuffle and repeat views.
     */
    public void shuffleStatusColor(){
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);

            shuffleSong.setColorFilter(getResources().getColor(R.color.ControlerColor), PorterDuff.Mode.MULTIPLY);

            Intent shuffleBroadcast = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleBroadcast.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleBroadcast);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            // Turning shuffle on also saves repeat as off and shows the repeat icon as repeat off
            // does.
            storageUtil.setRepeatStatus(0);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setImageResource(R.drawable.repeat_btn);

            repeatSong.setColorFilter(getResources().getColor(R.color.ControlerColor), PorterDuff.Mode.MULTIPLY);

            Intent shuffleBroadcast = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SHUFFLE_ALL");
            shuffleBroadcast.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleBroadcast);

        }
    }
    /**
     * Saves and tints only, with no toast, no broadcast and no change to repeat, unlike
     * shuffleStatusColor.
     */
    public void setShuffleOn(){
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }
    /**
     * Mirror of setShuffleOn: saves off and restores the ControlerColor tint, again with no
     * broadcast.
     */
    public void setShuffleOff(){
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.ControlerColor), PorterDuff.Mode.MULTIPLY);
    }
}
