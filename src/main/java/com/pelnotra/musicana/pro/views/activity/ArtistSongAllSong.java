/*
 * Builds a screen of every music track by one artist. onCreate queries MediaStore for all music,
 * keeps the rows whose ARTIST_ID equals the "ArtistIDs" extra, hands that list to a SongAdapter
 * and uses the first track's album art for the header image and, when enabled, for palette
 * colours. Row taps and long presses come back through the SongClickListener callbacks. A long
 * press opens a multi-select mode whose three parallel lists feed the arc menu's play,
 * add-to-playlist and delete buttons. Local broadcasts and the back key drive the inherited
 * sliding panel, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * Lists every track whose artist ID matches the "ArtistIDs" extra. The layout is added into the
 * content_frame container rather than set as the content view.
 */
public class ArtistSongAllSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Bound to AllSongsList, and also handed to SongMenuOptions.deleteFile together with that list
     * when songs are deleted.
     */
    SongAdapter artistSongAllSongAdapter;
    /**
     * Every matching track in TRACK order. The adapter, playNow, onClick and both delete paths
     * read this same list, so its indices are the adapter positions.
     */
    ArrayList<SongInfoModel> AllSongsList = new ArrayList<>();
    /**
     * Replaced with a freshly read playlist list each time songs are added to a playlist, before
     * being passed to SongMenuOptions.
     */
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    SongMenuOptions songMenuOptions;
    private FastScrollRecyclerView recyclerView_artistSongAllSong;
    private TextView NumOfTracks;
    private TextView parallaxText;
    /**
     * Null until the first long press. OnLongClick creates these three lists and onClick keeps
     * them aligned entry for entry.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;
    FloatingActionMenu arcMenu;
    /**
     * Buttons inside arcMenu. It stays hidden until OnLongClick has created the selection lists,
     * so their handlers run only once a selection exists.
     */
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, playSelected, deletedSelected;
    /**
     * True while multi-select is active; it switches onClick from playing a track to toggling its
     * selection.
     */
    boolean isSelectInit = false;
    boolean isPaused = false;
    private AppBarLayout app_bar;
    private ImageView backToArtist;
    ImageView backToArtist2;
    CoordinatorLayout coordinatorLayout;

    /**
     * Only the two slide actions are listened for, and LocalBroadcastManager delivers them only
     * within this app's process.
     */
    private void registerartistSongAllSongReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(artistSongAllSongReceiver, filter);
    }

    /**
     * Changes only the state of the inherited sliding panel.
     */
    private BroadcastReceiver artistSongAllSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_SLIDE_UP collapses the panel and ACTION_SLIDE_DOWN expands it; any other
            // action is ignored.
            if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inflated with no parent and then attached by hand to the container that super.onCreate
        // provides. This has to run after super.onCreate, or the content_frame lookup below finds
        // nothing.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_artist_song_all_song, null);

        // Once the inflated view is added to this container, the activity's findViewById calls
        // below reach its children.
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        contentFrame.addView(contentView);

        arcMenu = findViewById(R.id.arcMenu);
        // Hidden until OnLongClick starts a selection.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = (FloatingActionButton) findViewById(R.id.close_arc);
        addSelectedToPlaylist = (FloatingActionButton) findViewById(R.id.add_to_playlist);
        deletedSelected = (FloatingActionButton) findViewById(R.id.deleteSelected);
        playSelected = (FloatingActionButton) findViewById(R.id.playSelected);
        recyclerView_artistSongAllSong = findViewById(R.id.AllSongs_recyclerView);
        NumOfTracks = findViewById(R.id.NumOftracks);
        ImageView artistImage = findViewById(R.id.imageViewArtist);
        parallaxText = findViewById(R.id.parallaxText);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtistok2);
        backToArtist = findViewById(R.id.backToArtistok);
        coordinatorLayout = findViewById(R.id.coordinatoryARTIST);

        //register receiver
        registerartistSongAllSongReceiver();

        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistSongAllSong.setLayoutManager(lm);
        // The fall-down animation plays when the adapter first lays out its rows.
        recyclerView_artistSongAllSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down));

        songMenuOptions = new SongMenuOptions(this);

        Bundle extras = getIntent().getExtras();
        // The artist ID arrives as a String and is compared with the ARTIST_ID column, which is
        // also read as a String.
        String artistIDs = extras.getString("ArtistIDs");

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Queries every music file on external storage, not just this artist's, sorted by TRACK
        // ascending; filtering happens row by row below. The query and the loop run on the main
        // thread before the adapter is attached.
        Cursor musicCursor = getApplicationContext().getContentResolver().query(musicUri, null, MediaStore.Audio.Media.IS_MUSIC + "!=0",
                null, MediaStore.Audio.Media.TRACK + " ASC");

        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                do {
                    long thisId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String thisTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String thisArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String thisArtistID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String artistID = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    long albumID = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumIDArtwork = ContentUris.withAppendedId(sArtworkUri, albumID);
                    String albumIDArtworkS = albumIDArtwork.toString();

                    // Exact string match. A missing "ArtistIDs" extra leaves artistIDs null,
                    // equals returns false for every row, and the list stays empty.
                    if (artistID.equals(artistIDs)) {
                        SongInfoModel songInfoModel = new SongInfoModel(thisId, thisTitle, thisArtistID, thisArtist, duration, data, albumIDArtworkS);
                        // Album is not a constructor argument, so it is set afterwards.
                        songInfoModel.setAlbum(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        AllSongsList.add(songInfoModel);
                    }
                }
                while (musicCursor.moveToNext());
            }
            // Nothing reads the cursor after this loop, so it is closed here.
            musicCursor.close();
        }

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers that the collapsed styling is applied, so the expanded styling is restored
            // once on the way back rather than on every offset change.
            boolean isShow = false;
            // -1 marks the scroll range as not yet measured. It is read on the first callback and
            // reused after that.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when fully open to minus the scroll range when fully
                // collapsed, so a sum of zero means collapsed; with a range of 600, an offset of
                // -600 gives 0.
                if (scrollRange + verticalOffset == 0) {
                    backToArtist2.setVisibility(View.GONE);
                    backToArtist.setVisibility(View.VISIBLE);
                    parallaxText.setVisibility(View.VISIBLE);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.rgb(255, 152, 0));
                    }
                    // Solid orange while collapsed, the same colour as the status bar set just
                    // above.
                    coordinatorLayout.setBackgroundColor(Color.rgb(255, 152, 0));
                    isShow = true;
                } else if (isShow) {
                    backToArtist2.setVisibility(View.VISIBLE);
                    backToArtist.setVisibility(View.GONE);
                    parallaxText.setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    // Reopening restores long_bgr_grad, not the palette gradient that
                    // onResourceReady may have painted.
                    coordinatorLayout.setBackgroundResource(R.drawable.long_bgr_grad);
                    isShow = false;
                }

            }

        });

        // Loads the first track's album art, or the muspic drawable when no track matched.
        // submit() uses no view target, so the listener below is what puts the bitmap on screen.
        Glide.with(this)
                .asBitmap()
                .load(AllSongsList != null && !AllSongsList.isEmpty() ? AllSongsList.get(0).getAlbumIDArtwork() : R.drawable.muspic)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Art that fails to load is replaced with muspic and a fixed dark
                        // background. Returning true marks the failure as handled.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(R.drawable.muspic)
                                .into(artistImage);
                        coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        // The image is set even when adaptive colours are off; only the palette
                        // step depends on that preference.
                        artistImage.setImageBitmap(resource);
                        StorageUtil storageUtil = new StorageUtil(ArtistSongAllSong.this);
                        boolean adaptiveColours = storageUtil.getAlbumArtistAdaptiveSwitch();
                        if (adaptiveColours) {
                            // Palette generation is asynchronous, so the colours are applied in
                            // onGenerated once it finishes.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    // Muted and dark muted fall back to primaryColorDark when the
                                    // palette has no such swatch, and vibrant falls back to
                                    // primaryColor.
                                    int defaultMuted = getResources().getColor(R.color.primaryColorDark);
                                    int mutedColor = palette.getMutedColor(defaultMuted);
                                    int darkMuted = palette.getDarkMutedColor(defaultMuted);
                                    int defaultVibrant = getResources().getColor(R.color.primaryColor);
                                    int vibrantColor = palette.getVibrantColor(defaultVibrant);

                                    updateColoursAlbumArtistPref(coordinatorLayout, darkMuted, mutedColor, vibrantColor);
                                    int updatedDarkVibrant = getResources().getColor(R.color.primaryColor);
                                    int updatedVibrantColor = palette.getVibrantColor(updatedDarkVibrant);
                                    // Dark vibrant falls back to vibrant, which itself falls back
                                    // to primaryColor, so the status bar gets a colour even from a
                                    // sparse palette.
                                    int darkVibrant = palette.getDarkVibrantColor(updatedVibrantColor);

                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        getWindow().setStatusBarColor(darkVibrant);
                                    }
                                    backToArtist2.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        return true;
                    }
                }).submit();

        // Created after the list is filled, so the adapter sees every matching track at once.
        artistSongAllSongAdapter = new SongAdapter(this, AllSongsList, this);
        recyclerView_artistSongAllSong.setAdapter(artistSongAllSongAdapter);

        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both back buttons go through onBackPressed, so an expanded panel is collapsed
                // first instead of the screen closing.
                ArtistSongAllSong.this.onBackPressed();
            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArtistSongAllSong.this.onBackPressed();
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing isSelectInit before deSelectLayouts returns row taps to playback.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Plays the selection as the queue, starting at its first entry, in the order
                    // the rows were selected rather than list order.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_song_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Playlists are read again before each multi-select add rather than kept from
                    // an earlier read.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_song_to_add_to_playlist), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Unlike deleteSong, no single song is passed; the whole selection goes in
                    // with its adapter positions, the full list and the adapter.
                    songMenuOptions.deleteFile(ArtistSongAllSong.this, null, layoutPositions, longClickSelectedList, AllSongsList, artistSongAllSongAdapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_song_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Paints the screen behind the header with the artwork's colours, vibrant at the top through
     * muted to dark muted at the bottom.
     */
    void updateColoursAlbumArtistPref(CoordinatorLayout coordinatorLayout, int darkMutedColor, int mutedColor, int vibrantColor) {
        // The three colours are spaced evenly from top to bottom.
        coordinatorLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{vibrantColor, mutedColor, darkMutedColor}));
    }

    /**
     * A long press outside a selection starts a fresh one; during a selection it is handed to
     * onClick. The three lists are kept in step: song, row view and adapter position at matching
     * entries.
     */
    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        if (isSelectInit) {
            onClick(songInfoModel, position, linearLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        // Each new selection starts with fresh lists, dropping whatever the previous selection
        // held.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        // Toggled rather than set to true, and the row is added to the lists either way.
        songInfoModel.setSelected(!songInfoModel.isSelected());
        // manocolor marks a selected row; an unselected row goes transparent.
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.manocolor) : Color.TRANSPARENT);
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // addToPlaylist takes a list, so the single song is wrapped in one.
        ArrayList<SongInfoModel> addSingleSong = new ArrayList<>();
        addSingleSong.add(songInfoModel);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(addSingleSong, playlistfull, false);
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        // Queues the whole artist list, starting at the chosen position.
        playAudio(position, AllSongsList, songInfoModel, true);
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        // Builds one-entry lists of song and position so deleteFile receives the same shape it
        // gets from a multi-select delete.
        ArrayList<Integer> selectedPositions = new ArrayList<>();
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(songInfoModel);
        selectedPositions.add(position);
        songMenuOptions.deleteFile(ArtistSongAllSong.this, songInfoModel, selectedPositions, songs, AllSongsList, artistSongAllSongAdapter, null);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        // From API 23, setting a ringtone needs the WRITE_SETTINGS grant, which
        // Settings.System.canWrite reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(songInfoModel);
                Toast.makeText(getApplicationContext(), getString(R.string.ringtone_set_success), Toast.LENGTH_SHORT).show();
            } else {
                // Without the grant, the system settings page for this package opens with request
                // code 2. The ringtone is not set, so the user has to choose the action again
                // after granting.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            // Before API 23 no runtime check is made, and the ringtone is set without the success
            // toast.
            songMenuOptions.setRingtone(songInfoModel);
        }
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(ArtistSongAllSong.this, songInfoModel);
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the write-settings screen opened by setRingtone; the toast reports the
        // result code that screen returned.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.write_permission_granted), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.write_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, and only otherwise leaves the screen.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final SongInfoModel songInfoModel, final int position, LinearLayout linearLayout) {
        // Outside multi-select, a tap plays the artist list from that row.
        if (!isSelectInit) {
            playAudio(position, AllSongsList, songInfoModel, true);
        } else {
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.manocolor) : Color.TRANSPARENT);
            if (songInfoModel.isSelected()) {
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                // remove(Object) drops the matching song and row view.
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // Integer.valueOf forces remove(Object), because remove(int) would treat position
                // as an index. With layoutPositions [7, 3], removing 3 by index would throw, while
                // removing by value leaves [7].
                layoutPositions.remove(Integer.valueOf(position));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unregister Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongAllSongReceiver);
    }

}
