/*
 * Shows the songs of one album in a list under a collapsing header with the album art. The user
 * can play, delete, share, tag, add to a playlist or set as ringtone a single song, or long-press
 * to pick several songs and act on them through a floating menu. onCreate reads the album id and
 * labels from the intent extras and queries MediaStore for all music in track order. It keeps the
 * rows whose album id matches and hands that list to a SongAdapter, which reports taps back here.
 * The play, add and delete button listeners read and clear the package-private selection fields,
 * and local panel broadcasts end the selection or show its menu again.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class ArtistSongAlbumSong extends BaseActivity implements
        SongClickListener, SlidingUpPanelLayout.PanelSlideListener
{
    private AppBarLayout app_bar;
    private ImageView backToArtist,backToArtist2;
    /**
     * Track-count text taken from the total_songs extra; when that extra is absent, the label uses
     * the size of the loaded list instead.
     */
    private String NumTracksAlbum;
    private TextView NumOfTracks,parallaxText;
    private FastScrollRecyclerView recyclerView_artistalbumsongs;
    CoordinatorLayout coordinatorLayout;
    private SongInfoModel currentSong;
    private FloatingActionButton playSelected,addSelectedToPlaylist,deletedSelected,closeMultiSelImage;
    FloatingActionMenu arcMenu;
    /**
     * Album id from the album_id extra. It is compared with each row's ALBUM_ID to pick the songs,
     * and it is also used to build the album art URI.
     */
    private Long albumid;
    /**
     * Art URI for this album, assigned inside the query loop; it stays null when the query returns
     * no rows.
     */
    private String albumArtString;
    private Context context;
    private boolean openedFromArtist = false;
    /**
     * Every song of the album in track order. The adapter shows this list, and the row positions
     * it reports index into it.
     */
    ArrayList<SongInfoModel>
            ArtistSongAlbumSongList = new ArrayList<>();
    /**
     * Parallel selection lists, created anew by each long press that starts a selection and read
     * by the floating button listeners.
     */
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<Integer> layoutPositions;
    /**
     * True while a multi-selection is active; it switches taps from playing a song to toggling its
     * row.
     */
    boolean isSelectInit = false;
    SongAdapter artistSongAlbumSongAdapter;
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    boolean isPaused = false;
    SongMenuOptions songMenuOptions;

    /**
     * Called once from onCreate. onDestroy unregisters this same receiver instance, so the field
     * must keep the same object in between.
     */
    private void registerartistSongAlbumSongReceiver()
    {
        //Register panel slide receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver((artistSongAlbumSongReceiver), filter);
    }

    /**
     * Acts only while a selection is active. The slide-up broadcast hands the selection lists and
     * menu to deSelectLayouts, and the slide-down broadcast shows the floating menu again.
     */
    private BroadcastReceiver artistSongAlbumSongReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.pelnotra.musicana.pro.ACTION_SLIDE_UP".equals(action))
            {
                if(isSelectInit)
                {
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
            }
            else if("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN".equals(action))
            {
                if(isSelectInit)
                {
                    arcMenu.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * A long click outside a selection starts one with fresh lists; during a selection it is
     * handed to onClick. The three lists are kept parallel: the song, its row and its adapter
     * position sit at the same index.
     */
    @Override
    public void OnLongClick( SongInfoModel song, int clickPosition,final LinearLayout linearLayout){
        if (isSelectInit) {
            onClick(song, clickPosition, linearLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        song.setSelected(!song.isSelected());
        linearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.multi_select_color) : Color.TRANSPARENT);
        longClickSelectedList.add(song);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(clickPosition);
    }

    @Override
    public void onClick(SongInfoModel song, int clickPosition,final LinearLayout linearLayout) {
        if(!isSelectInit)
        {
            // Outside a selection, a tap plays the whole album list starting at the tapped
            // position; for example, tapping the third row passes index 2 with the full list.
            playAudio(clickPosition,ArtistSongAlbumSongList,song,true);
        }
        else
        {
            song.setSelected(!song.isSelected());
            linearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.multi_select_color) : Color.TRANSPARENT);
            if( song.isSelected())
            {
                longClickSelectedList.add(song);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(clickPosition);
            }
            else
            {
                longClickSelectedList.remove(song);
                selectedLinearLayouts.remove(linearLayout);
                // Integer.valueOf makes this remove the element equal to the position, not the
                // element at that index. With positions [2, 5], deselecting row 5 leaves [2],
                // whereas remove(5) on a two-element list would throw IndexOutOfBoundsException.
                layoutPositions.remove(Integer.valueOf(clickPosition));
            }
        }
    }

    @Override
    public void playNow(SongInfoModel song, int clickPosition) {
        playAudio(clickPosition,ArtistSongAlbumSongList,song,true);
    }

    @Override
    public void deleteSong(SongInfoModel song, int clickPosition) {
        // Wraps the one song and its position in single-element lists, so the same deleteFile call
        // serves both single and multi-select deletes; the album list and adapter are passed along
        // with them.
        ArrayList<Integer> posList = new ArrayList<>();
        ArrayList<SongInfoModel> songList = new ArrayList<>();
        songList.add(song);
        posList.add(clickPosition);
        songMenuOptions.deleteFile(ArtistSongAlbumSong.this,song,posList,songList,
                ArtistSongAlbumSongList,artistSongAlbumSongAdapter,null);
    }

    @Override
    public void addToPlaylist(SongInfoModel song) {
        ArrayList<SongInfoModel> addToPlaylistSong = new ArrayList<>();
        addToPlaylistSong.add(song);
        // Playlists are fetched fresh on each call and stored in playlistfull before the song is
        // added.
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(addToPlaylistSong,playlistfull,false);
    }

    @Override
    public void shareSong(SongInfoModel song) {
        songMenuOptions.shareSong(song);
    }

    @Override
    public void editTags(SongInfoModel song) {
        songMenuOptions.editTags(ArtistSongAlbumSong.this,song);
    }

    @Override
    public void setRingtone(SongInfoModel song) {
        // From API 23, changing the ringtone needs the user-granted write-settings permission,
        // which Settings.System.canWrite checks. Without it, the system screen for this package
        // opens and nothing is set on this call; earlier versions set the ringtone directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);
            if (settingsCanWrite) {
                songMenuOptions.setRingtone(song);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.set_ringtone_msg),
                        Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                // Request code 2 is what onActivityResult matches to report the outcome.
                startActivityForResult(intent, 2);
            }
        }
        else
        {
            songMenuOptions.setRingtone(song);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the write-settings screen opened by setRingtone is handled, and only
        // OK and cancelled results show a message.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.ringtone_set_msg),
                        Toast.LENGTH_SHORT)
                        .show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.ringtone_set_error),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @SuppressLint({"StringFormatMatches", "CheckResult"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // Inflated without a parent and then added to content_frame; the views below are looked up
        // across the whole activity.
        View contentView = LayoutInflater.from(this).inflate(R.layout.parallaxtoolbar,null);
        frameLayout.addView(contentView);
        arcMenu = findViewById(R.id.arc_menu);
        // The floating menu stays hidden until a long press starts a selection.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        recyclerView_artistalbumsongs = findViewById(R.id.artistalbumsongs_recyclerview);
        NumOfTracks = findViewById(R.id.numOfTracks);
        ImageView parallaxImage = findViewById(R.id.parallax_image);
        parallaxText = findViewById(R.id.parallax_text);
        app_bar = findViewById(R.id.parallax_app_bar);
        backToArtist2 = findViewById(R.id.back);
        backToArtist = findViewById(R.id.backtoartist);
        coordinatorLayout = findViewById(R.id.transparentMainBack);
        registerartistSongAlbumSongReceiver();
        context = this;
        songMenuOptions = new SongMenuOptions(this);
        // album_id selects the songs, total_songs and album_name fill the header, and artist_song
        // sets openedFromArtist.
        albumid = getIntent().getExtras().getLong("album_id");
        NumTracksAlbum = getIntent().getExtras().getString("total_songs");
        String albumName = getIntent().getExtras().getString("album_name");
        openedFromArtist = getIntent().getExtras().getBoolean("artist_song");

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistalbumsongs.setLayoutManager(layoutManager);
        recyclerView_artistalbumsongs.setHasFixedSize(true);
        recyclerView_artistalbumsongs.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation));

        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        // The query asks for all music on external storage, not just this album, sorted by TRACK
        // ascending. The album filter is applied per row below, so the kept songs stay in track
        // order.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0";
        Uri albumSongUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TRACK + " ASC";
        Cursor cursor = contentResolver.query(albumSongUri, null, selection, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do
                {
                    long songId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                    String songTitle = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));

                    String songArtistId = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                    String songArtist = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String songData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long songDuration = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));
                    Long albumIdNew = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Built from albumid rather than the row's album id, so every pass yields the
                    // same URI.
                    albumArtString = ContentUris.withAppendedId(sArtworkUri, albumid).toString();

                    // Compares the boxed Long values with equals; rows from other albums are
                    // skipped.
                    if(albumIdNew.equals(albumid))
                    {
                        currentSong = new SongInfoModel(songId, songTitle,
                                songArtistId, songArtist, songDuration,songData,albumArtString);
                        currentSong.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        ArtistSongAlbumSongList.add(currentSong);
                    }

                }while (cursor.moveToNext());
            }
            // Closed after all rows are read; a null cursor skips the loop and leaves the list
            // empty.
            cursor.close();
        }

        // Without the total_songs extra, the label shows the number of matching songs, so 12
        // matching rows shows 12; with the extra, its string is shown as given.
        if(!getIntent().hasExtra("total_songs"))
            NumOfTracks.setText(getResources().getString(R.string.no_of_tracks, ArtistSongAlbumSongList.size()));
        else
            NumOfTracks.setText(getResources().getString(R.string.no_of_tracks, NumTracksAlbum));

        // submit() loads the bitmap without a view target. The listener places it in parallaxImage
        // and sets the background, and the returned future is not kept.
        Glide.with(this).asBitmap()
                .load(albumArtString)
                .apply(new RequestOptions().placeholder(R.drawable.albumart).dontAnimate())
                .listener(new ArtistSongAlbumSongGlideListener(this,parallaxImage))
                .submit();

        parallaxText.setText(albumName);

        // Tracks the header collapse. verticalOffset runs from 0 when expanded down to minus the
        // total scroll range when collapsed, so with a range of 300 an offset of -300 sums to 0
        // and shows the small back button. isShow limits hiding to the first offset after leaving
        // that state.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            boolean isShow = false;
            int scrollRange = -1;
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // The range is read on the first callback and reused afterwards.
                if (scrollRange == -1)
                {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    backToArtist2.setVisibility(View.VISIBLE);
                }
                else if(isShow)
                {
                    isShow = false;
                    backToArtist2.setVisibility(View.GONE);
                }
            }
        });

        // Passing this activity as the listener routes row taps, long presses and song menu
        // actions back to the methods above.
        artistSongAlbumSongAdapter = new SongAdapter(this,ArtistSongAlbumSongList,this);
        recyclerView_artistalbumsongs.setAdapter(artistSongAlbumSongAdapter);

        //click listener to collapse the panel or finish the activity
        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both back buttons collapse an expanded player panel first, and finish the
                // activity only when the panel is not expanded, as onBackPressed does.
                if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else
                {
                    finish();
                }

            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else
                {
                    finish();
                }

            }

        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before deSelectLayouts runs, as in the three floating button
                // listeners.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
            }
        });

        // Each floating button listener receives the activity and works directly on its shared
        // selection fields.
        playSelected.setOnClickListener(new ArtistSongAlbumSongPlayClickListener(ArtistSongAlbumSong.this));

        addSelectedToPlaylist.setOnClickListener(new ArtistSongAlbumSongAddToPlaylistClickListener(ArtistSongAlbumSong.this));

        deletedSelected.setOnClickListener(new ArtistSongAlbumSongDeleteClickListener(ArtistSongAlbumSong.this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the local broadcast manager drops this
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongAlbumSongReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onBackPressed() {
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else
        {
            super.onBackPressed();
        }
    }
}
