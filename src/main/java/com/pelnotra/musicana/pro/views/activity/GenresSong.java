/*
 * Shows the albums of one music genre in a two-column grid inside BaseActivity's content frame,
 * under a collapsing header with the genre name and the first album's art. The genre comes from
 * intent extras, or, without extras, from the values saved in the Genre preferences on the last
 * visit, and it is saved again on each visit. Album rows come from a MediaStore genre members
 * query sorted by album name; tapping one opens ArtistSongAlbumSong. A local broadcast receiver
 * pads the grid by the player panel's height while the activity is not paused.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.views.adapters.GenresSongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GenresSong extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {

    private String name;
    private String GenreName;
    private AppBarLayout app_bar;
    private ImageView parallaxImage;
    private String albumArtUri;
    /**
     * genreID selects the genre; id holds the album id of the cursor row being read.
     */
    private long genreID, id;

    private FastScrollRecyclerView recyclerView_genreAlbums;
    private GenresSongAdapter genresSongAdapter;
    private ArrayList<SongInfoModel> GenreSongList = new ArrayList<>();
    ImageView backToArtist2;
    private ImageView backToArtist;
    private TextView parallaxText;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.activity_genres_songs, null);
        // The content is added into the content_frame supplied by BaseActivity's layout, so this
        // must come after super.onCreate.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        frameLayout.addView(contentView);

        FloatingActionMenu floatingMenu = findViewById(R.id.fam);
        // The floating action menu that BaseActivity supplies is hidden on this screen.
        floatingMenu.setVisibility(View.GONE);

        app_bar = findViewById(R.id.backtoArtist);
        backToArtist2 = findViewById(R.id.onBackBtn2);
        backToArtist = findViewById(R.id.onBackBtn);

        // Registered here and unregistered in onDestroy, so the receiver stays registered while
        // paused too; isPaused filters what it does.
        registergenreSongReceiver();

        parallaxText = findViewById(R.id.parallaxTextView2);
        parallaxImage = findViewById(R.id.parallaxImageView2);


        recyclerView_genreAlbums = findViewById(R.id.recyclerview_artist_song_all_song);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView_genreAlbums.setLayoutManager(mLayoutManager);
        recyclerView_genreAlbums.setHasFixedSize(true);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_anim_list_slide_down);
        recyclerView_genreAlbums.setLayoutAnimation(animation);

        preferences = getSharedPreferences("Genre", MODE_PRIVATE);

        // Without extras the last saved genre is used; if nothing was saved, the id is -1 and the
        // name empty.
        if (getIntent().getExtras() == null){
            GenreName = preferences.getString("genre_name", "");
            genreID = preferences.getLong("genre_ID", -1);
        } else {
            genreID = getIntent().getExtras().getLong("genre_ID");
            GenreName = getIntent().getExtras().getString("genre_name");
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("genre_ID", genreID);
        editor.putString("genre_name", GenreName);
        // commit writes synchronously, so the chosen genre is stored before the query runs and a
        // later launch without extras reopens it.
        editor.commit();


        final Uri musicLibraryUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);

        // Prefixing DISTINCT to the first column makes the provider select distinct rows, so many
        // tracks from one album and artist give a single row.
        String projection[] = {"DISTINCT " + MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ARTIST};

        Cursor genreSongCursor = getApplicationContext().getContentResolver().query(musicLibraryUri, projection, null, null, null);

        if (genreSongCursor != null){
            if (genreSongCursor.moveToFirst()){
                do {
                    name = genreSongCursor.getString(genreSongCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM));
                    String artist = genreSongCursor.getString(genreSongCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST));
                    id = genreSongCursor.getLong(genreSongCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID));
                    // Album art is addressed by appending the album id to the albumart content
                    // URI; Glide resolves it when loading.
                    final Uri album_artWork = Uri.parse("content://media/external/audio/albumart");
                    albumArtUri = ContentUris.withAppendedId(album_artWork, id).toString();
                    SongInfoModel album = new SongInfoModel(id, name, albumArtUri, artist);
                    GenreSongList.add(album);

                } while (genreSongCursor.moveToNext());
            }
            genreSongCursor.close();

            //sorting albums by name
            Collections.sort(GenreSongList, new Comparator<SongInfoModel>() {
                @Override
                public int compare(SongInfoModel obj1, SongInfoModel obj2) {
                    return obj1.getAlbum().compareToIgnoreCase(obj2.getAlbum());
                }
            });
        }

        //collapsing toolbar
        parallaxText.setText(GenreName);
        // The header uses the first album's art after sorting, or the default artwork for a genre
        // with no albums; the placeholder covers loading and art that is missing.
        Glide.with(this)
                .asBitmap()
                .load(GenreSongList == null || GenreSongList.isEmpty() ? R.drawable.default_artworkone : GenreSongList.get(0).getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.default_artworkone))
                .into(parallaxImage);


        genresSongAdapter = new GenresSongAdapter(this, GenreSongList, new GenresSongAdapter.itemClickListener() {
            @Override
            public void onClick(SongInfoModel album, int position, ImageView imageView, TextView textView) {
                Intent intent = new Intent(GenresSong.this, ArtistSongAlbumSong.class);

                // The next screen receives the album id and album name as extras.
                intent.putExtra("album_id", album.getAlbumID());
                intent.putExtra("album_name", album.getAlbum());
                startActivity(intent);
                overridePendingTransition(R.anim.fade_out_activity, R.anim.fade_in_activity);
            }
        });

        recyclerView_genreAlbums.setAdapter(genresSongAdapter);
        genresSongAdapter.notifyDataSetChanged();

        //appbar to collapsing toolbar effect
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The scroll range is read on the first callback and kept. Offsets run from 0 down
                // to minus the range; example: range 400 with offset -400 sums to 0 and shows the
                // button, while offset -399 hides it again.
                if (scrollRange == -1){
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + offset == 0){
                    backToArtist2.setVisibility(View.VISIBLE);
                    isShow = true;
                } else if (isShow){
                    backToArtist2.setVisibility(View.GONE);
                    isShow = false;
                }
            }
        });

        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                backToArtist2.setVisibility(View.GONE);
            }
        });



        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // An expanded player panel is collapsed first; only a further back press leaves the
        // screen.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the grid's last rows clear of the player panel's collapsed height.
     */
    void updateLayout() {
        recyclerView_genreAlbums.setPadding(0, 0, 0, slidingUpPanelLayout.getPanelHeight());
    }

    /**
     * Both actions lead to the same padding update, since the panel's collapsed height does not
     * depend on the direction of the slide.
     */
    private BroadcastReceiver genreSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events are ignored while paused, until onResume clears isPaused.
            if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")){
                if (isPaused) return;
                updateLayout();

            } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")){


                if (isPaused) return;
                updateLayout();
            }
        }
    };

    private void registergenreSongReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(genreSongReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(genreSongReceiver);
    }

    /**
     * Set in onPause and cleared in onResume.
     */
    boolean isPaused = false;
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}
