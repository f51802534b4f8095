/*
 * Shows one artist's albums in a two-column grid, headed by an "all songs" entry, with the
 * artist's name, album and track counts, and a backdrop image. onCreate adds the layout into
 * content_frame and takes the artist id, counts and name from the intent extras, or from the
 * "MyPref" preferences when there are none. It then writes these values back and builds the list
 * from a MediaStore query of the artist's albums. Slide-up and slide-down broadcasts re-pad the
 * grid for the player panel, but only while isPaused, which onPause and onResume toggle, is false.
 * Taps go to ArtistSongItemClickListener, which reads ArtistId from this activity.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.ArtistSongModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.ArtistSongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

public class ArtistSong extends BaseActivity implements PanelSlideListener {
    private static final String TAG = "ArtistSong";

    private TextView NumOfAlbums, NumOfTracks, parallaxText;
    private ImageView backToArtist;
    ImageView backToArtist2;
    private AppBarLayout app_bar;
    /**
     * Package-private so ArtistSongItemClickListener can pass it on when the "all songs" entry is
     * tapped.
     */
    String ArtistId;
    private String NumAlbums, ArtistName, NumTracks, AlbumArtistName;
    /**
     * albumArtUri, AlbumID and AlbumArtistName are overwritten for each album row, so after the
     * query they hold the last row's values; the backdrop uses that last albumArtUri.
     */
    private Uri albumArtUri;
    private Long AlbumID;
    private FastScrollRecyclerView recyclerView_artistSong;
    private SharedPreferences sharedPreferences;
    private CollapsingToolbarLayout collapse_toolbar;
    private ArtistSongAdapter artistSongAdapter;
    private StorageUtil storageUtil;
    /**
     * Index 0 is always the "all songs" entry; albums follow in cursor order, and the click
     * listener relies on that position.
     */
    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();

    /**
     * The receiver stays registered from onCreate to onDestroy, so this flag is what stops padding
     * changes while the activity is paused.
     */
    boolean  isPaused =false;

    private void registerartistSongReceiver() {

        //Register slide up/down receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(artistSongReceiver, filter);
    }
    /**
     * Both actions lead to the same refresh; which one arrived is not checked.
     */
    private BroadcastReceiver artistSongReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
           if(!isPaused) {
               setPanelHeight();
           }
        }
    };
    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel; only a back press with the panel not
        // expanded leaves the activity.
        if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and then added to content_frame, which must already exist once
        // super.onCreate has run.
        View contentView = inflater.inflate(R.layout.fragment_artist, null);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        frameLayout.addView(contentView);
        registerartistSongReceiver();

        NumOfAlbums = findViewById(R.id.noofalbm);
        NumOfTracks = findViewById(R.id.noofsongs);
        parallaxText = findViewById(R.id.main_textview);
        final ImageView parallax = findViewById(R.id.main_backdrop);
        recyclerView_artistSong = findViewById(R.id.recyclerview_artist_song);
        app_bar = findViewById(R.id.AppBarLayout);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        collapse_toolbar = findViewById(R.id.collapse_toolbar);
        storageUtil = new StorageUtil(getApplicationContext());

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView_artistSong.setLayoutManager(layoutManager);
        recyclerView_artistSong.setHasFixedSize(true);
        LayoutAnimationController controller = android.view.animation.AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView_artistSong.setLayoutAnimation(controller);

        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        // Without extras, the last values saved here are reused, with "" for any that were never
        // stored.
        if (getIntent().getExtras() == null) {
            ArtistId = sharedPreferences.getString("ArtistId", "");
            NumAlbums = sharedPreferences.getString("NumAlbums", "");
            NumTracks = sharedPreferences.getString("NumTracks", "");
            ArtistName = sharedPreferences.getString("ArtistName", "");
        } else {
            // Any exception while reading the extras is swallowed, leaving the fields that had not
            // been assigned yet at their earlier values.
            try {
                ArtistId = getIntent().getExtras().getString("artist_id");
                NumAlbums = getIntent().getExtras().getString("artist_albums");
                NumTracks = getIntent().getExtras().getString("artist_tracks");
                ArtistName = getIntent().getExtras().getString("artist_name");

            } catch (Exception ignored) {
            }

        }
        // Runs on both paths, so the preferences always hold the artist that was shown last;
        // commit writes synchronously.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("NumAlbums", NumAlbums);
        edit.putString("NumTracks", NumTracks);
        edit.putString("ArtistName", ArtistName);
        edit.putString("ArtistId", ArtistId);
        edit.commit();

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read once, on the first callback, and cached for later ones.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset equals minus the range. For example,
                // with a range of 300, an offset of -300 gives 0, so the second back button shows
                // and the first hides.
                if (scrollRange + verticalOffset == 0) {

                    // isShow makes each swap happen once per crossing instead of on every scroll
                    // frame.
                    if (isShow) {
                        backToArtist2.setVisibility(View.VISIBLE);
                        backToArtist.setVisibility(View.GONE);

                        isShow = false;
                    }
                } else if (!isShow) {
                    backToArtist.setVisibility(View.VISIBLE);
                    backToArtist2.setVisibility(View.GONE);

                    isShow = true;
                }
            }
        });
        // Both back buttons simply close the activity.
        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSong.this.finish();
            }
        });
        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistSong.this.finish();
            }
        });



        // This entry carries only a title, with no album data.
        ArtistSongModel artistSongModel = new ArtistSongModel(getString(R.string.all_songs));
        ArtistSongList.add(0, artistSongModel);


        // ArtistId must be a decimal number here, since it is parsed into the artist id of the
        // content URI.
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(ArtistId));
        String[] projection = {MediaStore.Audio.Artists.Albums.ALBUM, MediaStore.Audio.Artists.Albums.ARTIST, MediaStore.Audio.Albums._ID, MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS};

        // No selection and no sort order are passed, so the provider's default order sets the
        // album order in the grid.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
        // With a null or empty cursor, the list keeps only the "all songs" entry and albumArtUri
        // stays null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
                    AlbumArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));
                    AlbumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                    // Each album's art URI is the album-art base URI with the album id appended.
                    albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), AlbumID);
                    String NumSongs = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                    ArtistSongModel albumModel = new ArtistSongModel(AlbumArtistName, name, AlbumID, albumArtUri, NumSongs);
                    ArtistSongList.add(albumModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The counts come from the extras or preferences, not from the albums counted by the
        // query.
        NumOfAlbums.setText(getResources().getString(R.string.count_albums, NumAlbums));
        NumOfTracks.setText(getResources().getString(R.string.count_songs, NumTracks));
        parallaxText.setText(ArtistName);

        // Shows the vinyl placeholder until the last album's art has loaded.
        Glide.with(ArtistSong.this)
                .asBitmap()
                .load(albumArtUri)
                .apply(new RequestOptions().placeholder(R.drawable.vinyl_logo))
                .into(parallax);

        artistSongAdapter = new ArtistSongAdapter(ArtistSongList, this, new ArtistSongItemClickListener(this));
        recyclerView_artistSong.setAdapter(artistSongAdapter);

    }

    /**
     * Keeps the grid's last rows clear of the player panel's collapsed height.
     */
    void setPanelHeight() {
        // Also sets the left, top and right padding to zero, replacing any padding given in the
        // layout.
        recyclerView_artistSong.setPadding(0, 0, 0, slidingUpPanelLayout.getPanelHeight());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister BroadcastReceivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongReceiver);
    }
    protected void onPause() {
        super.onPause();
        isPaused =true;

    }
    protected void onResume() {
        super.onResume();
        isPaused =false;
    }
}
