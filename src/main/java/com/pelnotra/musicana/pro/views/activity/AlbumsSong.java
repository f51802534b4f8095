/*
 * Shows one album's tracks under a collapsing header with the album art, and drives single-song
 * actions and a long-press multi-select mode. onCreate reads the album from the intent extras and
 * queries MediaStore for that album's tracks into SongList. It then hands that list and this
 * activity to a SongAdapter. Multi-select state lives in package-private fields (isSelectInit, the
 * three selection lists, arcMenu), which the play, add-to-playlist and delete listener classes
 * read and reset. A local broadcast receiver follows the player panel sliding up or down to adjust
 * the list's bottom padding and the menu.
 */
package com.pelnotra.musicana.pro.views.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

public class AlbumsSong extends BaseActivity implements SongClickListener,PanelSlideListener {
    private FastScrollRecyclerView recycler_albumSong;
    SongAdapter albumsSongAdapter;
    ImageView backToArtist2,parallaxImage;
    private ImageView backToArtist;
    private Long albumid;
    private String totalSongs;
    private String ArtistName;
    private String AlbumName;
    private String AlbumArt;
    private TextView AlbumNameTextView;
    private TextView TotalSongsTextView;
    private TextView ArtistNameTextView;
    CoordinatorLayout coordinatorLayout;
    private FloatingActionButton deletedSelected;
    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton playSelected;
    SongMenuOptions songMenuOptions;
    /**
     * The selected songs, their row views and their adapter positions are kept in step, one entry
     * per selected row. Each fresh long press replaces them with new lists.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;
    /**
     * Holds every track of the album in TRACK order. Playback, single delete and multi delete all
     * pass this same list.
     */
    ArrayList<SongInfoModel> SongList  = new ArrayList<>();
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    FloatingActionMenu arcMenu;
    private AppBarLayout app_bar;
    /**
     * True while multi-select mode is on. It switches taps from playing a song to toggling its
     * selection.
     */
    boolean isSelectInit = false;
    /**
     * Set by onPause and cleared by the next slide broadcast, which then skips its padding change.
     */
    boolean isPaused=false;
    /**
     * The player panel's collapsed height, kept clear below the list while the panel shows.
     */
    int panelPeekHeight;
    /**
     * fab2 puts the multi-select menu away while the player slides up; fab1 brings it back.
     */
    View fab1, fab2;
    /**
     * Hands the album's colour on to the now-playing panel.
     */
    NowPlayingViewModel nowPlayingViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The album layout is added into the base activity's content frame rather than set with
        // setContentView.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        contentFrameLayout.addView(LayoutInflater.from(this).inflate(R.layout.albumsongsroot, null));
        // The enter transition waits until AlbumArtLoadListener reports that the art loaded or
        // failed, so the header does not appear before its image.
        supportPostponeEnterTransition();

        arcMenu=findViewById(R.id.multi_sel);
        // The multi-select menu stays hidden until the first long press starts a selection.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage=findViewById(R.id.closeMultiSel);
        addSelectedToPlaylist=findViewById(R.id.addSelectedToplaylist);
        deletedSelected=findViewById(R.id.deleteSelectedSong);
        playSelected= findViewById(R.id.playSelectedSong);
        app_bar=findViewById(R.id.app_bar);


        backToArtist2=findViewById(R.id.backToArtists2);
        backToArtist=findViewById(R.id.backToArtists);
        AlbumNameTextView=findViewById(R.id.albumSongName);
        TotalSongsTextView=findViewById(R.id.albumTotalSongs);
        ArtistNameTextView=findViewById(R.id.albumSongArtist);
        parallaxImage=findViewById(R.id.albumSongImage);

        coordinatorLayout=findViewById(R.id.activity_coordinator);
        songMenuOptions= new SongMenuOptions(this);
        panelPeekHeight=slidingUpPanelLayout.getPanelHeight();
        nowPlayingViewModel=new NowPlayingViewModel(nowPlayingScreensContainer);
        fab1=findViewById(R.id.fab1);
        fab2=findViewById(R.id.fab2);
        // With no selection running, a click on fab1 or fab2 does nothing, so the receiver can
        // click them after every slide.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelectInit) {
                    arcMenu.showMenu(true);
                }
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelectInit) {
                    arcMenu.hideMenu(true);
                }
            }
        });

        // A missing key gives 0 for the id and null for the strings. A missing bundle throws on
        // the first call and is swallowed, leaving all five fields null.
        try {
            albumid=getIntent().getExtras().getLong("album_id");
            totalSongs=getIntent().getExtras().getString("total_songs");
            ArtistName=getIntent().getExtras().getString("artist_name");
            AlbumName=getIntent().getExtras().getString("album_name");
            AlbumArt=getIntent().getExtras().getString("album_art");
        }catch (Exception e){
        }
        recycler_albumSong=findViewById(R.id.albumSongRecyclerView);
        AlbumNameTextView.setText(AlbumName);
        ArtistNameTextView.setText(getResources().getString(R.string.repeatTotalSongs,ArtistName));

        // The request has no view target. The listener sets the bitmap on parallaxImage itself and
        // resumes the postponed transition.
        Glide.with(this)
                .asBitmap()
                .load(AlbumArt)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.emptyalbumart))
                .listener(new AlbumArtLoadListener(this))
                .submit();

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        recycler_albumSong.setLayoutManager(linearLayoutManager);

        recycler_albumSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this,R.anim.recyclerview_layout_animation));
        Uri musicUri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Tracks are matched on albumid, so another album of the same title is not listed.
        String[] selectionArgs = {String.valueOf(albumid)};
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String SortOrder = MediaStore.Audio.Media.TRACK + " ASC";
        ContentResolver musicResolver = getApplicationContext().getContentResolver();
        // A null projection returns every column, and only those read below are used. If the
        // cursor is null, the list stays empty and the song count text is not set.
        Cursor musicCursor = musicResolver.query(musicUri, null, selection , selectionArgs , SortOrder);
        if(musicCursor!=null) {

            if (musicCursor.moveToFirst()) {
                //get columns
                do {
                    Long thisalbumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long thisId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String thisTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String thisArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long thisduration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String thisData = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String thisDate = musicCursor.getString(musicCursor.getColumnIndex((MediaStore.Audio.Media.DATE_ADDED)));
                    Integer thisYear = musicCursor.getInt(musicCursor.getColumnIndex((MediaStore.Audio.Media.YEAR)));


                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    String albumArt = ContentUris.withAppendedId(sArtworkUri, thisalbumId).toString();
                    SongInfoModel songInfoModel = new SongInfoModel(thisId,thisTitle,thisArtist,thisDate,musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),thisYear,thisduration,thisData,thisalbumId,albumArt);
                    SongList.add(songInfoModel);
                }
                while (musicCursor.moveToNext());

            }
            // The cursor is closed once all rows are copied into SongInfoModel objects, so nothing
            // later reads from it.
            musicCursor.close();
            TotalSongsTextView.setText(getResources().getString(
                    R.string.repeatTotalnoSongs, String.valueOf(SongList.size())));
        }
        // Turns the status bar white with dark icons once the header is fully collapsed, and black
        // again when it starts to expand. isShow makes each switch happen once per crossing rather
        // than on every offset event.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is cached from the first offset event and reused afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the range. With a range of 400, the
                // header is fully collapsed at an offset of -400, where the sum is 0.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if(isShow) {
                    isShow = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });



        albumsSongAdapter=new SongAdapter(this, SongList,this);

        recycler_albumSong.setAdapter(albumsSongAdapter);


        //on Click Listeners


        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Closing the menu leaves selection mode without acting on the selected songs.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                isSelectInit=false;
            }
        });

        playSelected.setOnClickListener(new PlaySelectedClickListener(this));
        addSelectedToPlaylist.setOnClickListener(new AddToPlaylistClickListener(this));
        deletedSelected.setOnClickListener(new DeleteSelectedClickListener(this));


        //register receiver
        registeralbumSongReceiver();


    }


    @Override
    public void editTags(SongInfoModel song) {
        songMenuOptions.editTags(this, song);

    }

    @Override
    public void shareSong(SongInfoModel song) {
        songMenuOptions.shareSong(song);

    }

    /**
     * A single delete is wrapped into one-element song and position lists so it goes through the
     * same deleteFile call as a multi-select delete. Here the song itself is passed as well.
     */
    @Override
    public void deleteSong(SongInfoModel song, int pos) {
        ArrayList<Integer> layoutPosition =new ArrayList<Integer>();
        ArrayList<SongInfoModel> songInfoModel =new ArrayList<SongInfoModel>();
        songInfoModel.add(song);
        layoutPosition.add(pos);
        songMenuOptions.deleteFile(AlbumsSong.this,song,layoutPosition,songInfoModel,SongList,albumsSongAdapter,null);


    }

    /**
     * The playlists are fetched again on every call and stored in playlistfull before the song is
     * offered to them.
     */
    @Override
    public void addToPlaylist(SongInfoModel song) {
        ArrayList<SongInfoModel> songInfoModels=new ArrayList<>();
        songInfoModels.add(song);
        playlistfull= songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songInfoModels,playlistfull,false);

    }

    /**
     * From Android 6.0 on, changing the ringtone needs the write-settings permission. Without it,
     * the system settings screen for this package opens with request code 2, which
     * onActivityResult handles. Below 6.0 the ringtone is set with no toast.
     */
    @Override
    public void setRingtone(SongInfoModel song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(AlbumsSong.this)) {
                songMenuOptions.setRingtone(song);
                Toast.makeText(getApplicationContext(),getString(R.string.ringtoneSet),Toast.LENGTH_SHORT).show();
            }
            else{
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            songMenuOptions.setRingtone(song);
        }

    }

    @Override
    public void playNow(SongInfoModel song, int pos) {
        // Does the same as a tap outside selection mode, passing the whole album list with the
        // song's position.
        playAudio(pos,SongList,song,true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a toast is shown here, and setRingtone is not called.
        if (requestCode == 2){
            if (resultCode == RESULT_OK)
                Toast.makeText(getApplicationContext(),getString(R.string.ringtoneSuccess),Toast.LENGTH_SHORT).show();
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(getApplicationContext(),getString(R.string.ringtoneFailed),Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Back first collapses an expanded player panel. Only a press with the panel not expanded
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if ((slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED)) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Listens for the two slide actions registered in registeralbumSongReceiver. Sliding up adds
     * bottom padding equal to the panel's collapsed height, and sliding down removes it. Each then
     * clicks fab2 or fab1 to hide or show the arc menu.
     */
    private BroadcastReceiver albumSongReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //When the panel slides up or down
            String action = intent.getAction();
            assert action != null;
            switch (action) {

                case "com.pelnotra.musicana.pro.ACTION_SLIDE_UP":
                    // The first broadcast after onPause only clears isPaused and leaves the
                    // padding as it is. The fab click still happens.
                    if (!isPaused) {
                        recycler_albumSong.setPadding(0, 0, 0, panelPeekHeight);
                    } else {
                        isPaused = false;
                    }
                    fab2.performClick();

                    break;
                case "com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN":
                    if (!isPaused) {
                        recycler_albumSong.setPadding(0, 0, 0, 0);
                    } else {
                        isPaused = false;
                    }
                    fab1.performClick();
                    break;

            }



        }

    };


    /**
     * The receiver is registered with LocalBroadcastManager, so only broadcasts sent through the
     * same manager in this process arrive. onDestroy unregisters it.
     */
    private void registeralbumSongReceiver() {
        IntentFilter intentFilter1 = new IntentFilter();

        intentFilter1.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter1.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        // Register the receiver using the activity context
        LocalBroadcastManager.getInstance(this).registerReceiver(albumSongReceiver , intentFilter1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister albumSongReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(albumSongReceiver);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Marks that the next slide broadcast comes after a pause. See albumSongReceiver.
        isPaused=true;
    }
    /**
     * Starts a new selection with fresh lists. While a selection runs, a long press is handed to
     * onClick, so the lists keep the earlier entries.
     */
    @Override
    public void OnLongClick(SongInfoModel song,int pos,LinearLayout songLinearLayout) {
        if (isSelectInit) {
            onClick(song, pos, songLinearLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        // New lists replace any from an earlier selection rather than being cleared in place.
        longClickSelectedList= new ArrayList<>();
        selectedLinearLayouts=new ArrayList<>();
        layoutPositions=new ArrayList<>();
        // Showing the menu and setting isSelectInit together enter selection mode.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        song.setSelected(!song.isSelected());
        // Selected rows are tinted mediumGray and unselected rows are cleared to transparent.
        // onClick uses the same rule.
        songLinearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.mediumGray) : Color.TRANSPARENT);
        longClickSelectedList.add(song);
        selectedLinearLayouts.add(songLinearLayout);
        layoutPositions.add(pos);



    }

    @Override
    public void onClick(SongInfoModel song, int pos,LinearLayout songLinearLayout) {
        // Outside selection mode a tap plays the song from the album list. Inside it, the tap
        // toggles the song's selected flag and adds the song to, or removes it from, all three
        // lists.
        if(!isSelectInit) {
            playAudio(pos,SongList,song,true);
        }else{
            song.setSelected(!song.isSelected());
            songLinearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.mediumGray) : Color.TRANSPARENT);
            if(song.isSelected()){
                longClickSelectedList.add(song);
                selectedLinearLayouts.add(songLinearLayout);
                layoutPositions.add(pos);
            }else {
                longClickSelectedList.remove(song);
                selectedLinearLayouts.remove(songLinearLayout);
                // The Integer cast makes remove match by value. With positions [5, 2], deselecting
                // row 2 removes the 2, whereas remove(2) as an int would target index 2 and throw.
                layoutPositions.remove((Integer) pos);
            }

        }
    }


}
