/*
 * Lists the songs that MediaStore records as added in the last 30 days, and handles the row
 * callbacks that SongAdapter sends back through SongClickListener. onCreate inflates the screen,
 * reads the query once into SongList and passes that list to the adapter, and later to
 * SongMenuOptions for deletions along with the adapter. A long press turns on multi-select mode.
 * isSelectInit then makes taps toggle selection instead of playing, and three lists track the
 * chosen songs, their rows and their positions for the floating menu's play, add, delete and close
 * buttons. Single-song actions refuse entries whose data path starts with http. Setting a ringtone
 * may first open the write-settings screen, whose result comes back as request code 2.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Passes itself to SongAdapter as the SongClickListener, so row taps, long presses and row menu
 * actions arrive in the overridden callbacks below.
 */
public class Playlist_Recently_Added extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private FastScrollRecyclerView recyclerView_recently_added;

    private Toolbar playlist_toolbar;
    private TextView playlist_text;

    /**
     * Filled from MediaStore in onCreate; the adapter shows it, and deletions receive it together
     * with the adapter.
     */
    ArrayList<SongInfoModel> SongList = new ArrayList<>();
    /**
     * Replaced by whatever SongMenuOptions returns before each playlist add, so it only holds the
     * latest lookup.
     */
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();

    private StorageUtil storageUtil;

    SongAdapter adapter;
    SongMenuOptions songMenuOptions;

    private ImageView backButton;

    /**
     * Songs chosen in multi-select mode. Every toggle adds or removes an entry here and in the two
     * lists below together, so all three describe the same selection.
     */
    ArrayList<SongInfoModel> longClickSelectedList;

    ArrayList<LinearLayout> selectedLinearLayouts;

    /**
     * Adapter positions of the selected rows, handed with the songs to SongMenuOptions.deleteFile
     * by the multi-select delete.
     */
    ArrayList<Integer> layoutPositions;

    FloatingActionMenu arcMenu;

    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton deletedSelected;
    private FloatingActionButton playSelected;

    /**
     * True while multi-select mode is on; it decides whether a row tap plays a song or toggles its
     * selection.
     */
    boolean isSelectInit = false;
    boolean isPaused = false;


    /**
     * The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside this
     * app's process reach it.
     */
    private void registerPlaylistRAreceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistRAReceiver, filter);
    }

    /**
     * Hides the toolbar on the slide-up action and shows it again on slide-down; any other action
     * changes nothing.
     */
    private BroadcastReceiver playlistRAReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pelnotra.musicana.pro.ACTION_SLIDE_UP".equals(action)) {
                playlist_toolbar.setVisibility(View.GONE);
            } else if ("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN".equals(action)) {
                playlist_toolbar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // findViewById can only find content_frame once a layout holding it has been set, so
        // super.onCreate has to run first.
        super.onCreate(savedInstanceState);

        FrameLayout parent = findViewById(R.id.content_frame);
        parent.addView(View.inflate(this, R.layout.playlist_recently_added, null));


        // The multi-select menu stays hidden until OnLongClick shows it, so its buttons become
        // reachable only after the selection lists exist.
        arcMenu = findViewById(R.id.multiselect_menu);
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.close);
        addSelectedToPlaylist = findViewById(R.id.addPlaylist);
        deletedSelected = findViewById(R.id.deleteSelection);
        playSelected = findViewById(R.id.playgroup);

        recyclerView_recently_added = findViewById(R.id.recyclerview_recently_added);
        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton = findViewById(R.id.back_btn);
        playlist_text = findViewById(R.id.playlist_title);

        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);

        // Paired with the unregister call in onDestroy, so the receiver lives as long as the
        // activity.
        registerPlaylistRAreceiver();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        playlist_text.setText(getString(R.string.recently_added));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_added.setLayoutManager(linearLayoutManager);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_recently_added.setLayoutAnimation(controller);

        // songs added within the last 30 days, newest first
        ContentResolver musicResolver = getApplicationContext().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000, and 60*60*24*30
        // is 2,592,000 seconds. With a clock of 1,700,000,000 s, the filter becomes DATE_ADDED >
        // 1697408000.
        String where = MediaStore.Audio.Media.DATE_ADDED + ">" + ((System.currentTimeMillis() / 1000) - (60 * 60 * 24 * 30));
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        // A null projection returns every column. A null cursor or an empty result leaves SongList
        // empty, so the list shows no rows.
        Cursor musicCursor = musicResolver.query(musicUri, null, where, null, sortOrder);
        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                do {
                    //get columns
                    long id = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String name = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artists = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long albumid = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // DATE_ADDED is read as a string of epoch seconds and stored on the model
                    // unchanged.
                    String dateadded = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    Integer year = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    String albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumid).toString();

                    SongInfoModel song = new SongInfoModel(id, name, artists, dateadded, musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), year, duration, data, albumid, albumArtUri);

                    SongList.add(song);
                } while (musicCursor.moveToNext());
            }
            // Closed only after every row has been copied into SongInfoModel objects, since
            // nothing reads the cursor afterwards.
            musicCursor.close();
        }

        // Created after the query, so the adapter starts with the full list and the bottom-up
        // layout animation runs over those first rows.
        adapter = new SongAdapter(this, SongList, this);
        recyclerView_recently_added.setAdapter(adapter);

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the menu and clearing isSelectInit make later taps play songs again; the
                // tracked rows, songs and menu then go to deSelectLayouts.
                Playlist_Recently_Added.this.arcMenu.close(true);
                Playlist_Recently_Added.this.isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Plays the selection as a queue starting at its first entry, in the order the
                    // songs were added to the selection.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_song_selected_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Uses the multi-select versions of the playlist lookup and add, unlike the
                    // single-song addToPlaylist further down.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_song_selected_to_add_playlist), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Passes null in place of a single song and hands over the whole selection
                    // with its positions, together with SongList and the adapter that shows it.
                    songMenuOptions.deleteFile(Playlist_Recently_Added.this, null, layoutPositions, longClickSelectedList, SongList, adapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_song_selected_to_remove), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * A public method with one View parameter fits a layout's android:onClick attribute. It goes
     * through onBackPressed, so the panel check still applies.
     */
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the local broadcast manager would keep
        // holding this activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistRAReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first, so Back only leaves the screen when the panel is
        // not expanded.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(SongInfoModel song, int position, LinearLayout linearLayout) {
        if (!isSelectInit) {
            // Outside multi-select, a tap plays the tapped song with the whole SongList as the
            // queue, starting at its position.
            playAudio(position, SongList, song, true);
            return;
        }
        // in multi-select mode a click toggles the song's selection
        song.setSelected(!song.isSelected());
        // Transparent clears the highlight when a song is deselected.
        linearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.longSelectedLinearLayoutColor) : Color.TRANSPARENT);
        if (song.isSelected()) {
            // Adding to all three lists at once keeps them describing the same selection.
            longClickSelectedList.add(song);
            selectedLinearLayouts.add(linearLayout);
            layoutPositions.add(position);
        } else {
            longClickSelectedList.remove(song);
            selectedLinearLayouts.remove(linearLayout);
            // Integer.valueOf forces remove(Object), which deletes the stored position by value.
            // remove(int) would treat the number as an index, so position 7 in a two-item list
            // would throw.
            layoutPositions.remove(Integer.valueOf(position));
        }
    }

    @Override
    public void OnLongClick(SongInfoModel song , int position, LinearLayout linearLayout) {
        if (isSelectInit) {
            onClick(song, position, linearLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        // A long click outside a selection starts a fresh one. These lists stay null until the
        // first long click.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        song.setSelected(!song.isSelected());
        linearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.longSelectedLinearLayoutColor) : Color.TRANSPARENT);
        // The pressed row becomes the first entry of the new selection, so playSelected starts
        // from it unless it is later deselected.
        longClickSelectedList.add(song);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void addToPlaylist(SongInfoModel song) {
        // A data path starting with http marks a streamed entry. The playlist, delete, tag,
        // ringtone and share actions each refuse such entries with a toast.
        if(!song.getData().startsWith("http")) {
            // Wraps the one song in a list because SongMenuOptions.addToPlaylist takes a list of
            // songs.
            ArrayList<SongInfoModel> selectedSong = new ArrayList<>();
            selectedSong.add(song);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(selectedSong, playlistfull, false);
        }else {
            Toast.makeText(this, getString(R.string.unable_to_add_song_from_streaming), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void deleteSong(SongInfoModel song, int position) {
        if(!song.getData().startsWith("http")) {
            ArrayList<Integer> layoutpos = new ArrayList<>();
            ArrayList<SongInfoModel> selectedSong = new ArrayList<>();
            selectedSong.add(song);
            layoutpos.add(position);
            // Reuses the batch delete with one-element lists for the song and its position, and
            // also passes the song itself, SongList and the adapter.
            songMenuOptions.deleteFile(this, song, layoutpos, selectedSong, SongList, adapter, null);
        }else {
            Toast.makeText(this, getString(R.string.unable_to_delete_song_from_streaming), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void editTags(SongInfoModel song) {
        if(!song.getData().startsWith("http")) {
            songMenuOptions.editTags(this, song);
        }else {
            Toast.makeText(this, getString(R.string.unable_to_edit_song_from_streaming), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void playNow(SongInfoModel song, int position) {
        // Unlike the other row actions, this one does not check for streamed entries; it plays
        // whatever the row holds, queued with SongList.
        playAudio(position, SongList, song, true);
    }

    @Override
    public void setRingtone(SongInfoModel song) {
        if(!song.getData().startsWith("http")) {
            // From API 23, writing system settings needs a runtime grant, which canWrite reports.
            // Below that, no check is made and the ringtone is set without a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    songMenuOptions.setRingtone(song);
                    Toast.makeText(getApplicationContext(), getString(R.string.ringtone_updated), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    // Opens this app's write-settings page. Request code 2 is matched in
                    // onActivityResult, which only reports the outcome, so the user has to choose
                    // set-as-ringtone again after granting.
                    startActivityForResult(intent, 2);
                }
            } else {
                songMenuOptions.setRingtone(song);
            }
        }else {
            Toast.makeText(this, getString(R.string.unable_to_set_as_ringtone_from_streaming), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareSong(SongInfoModel song) {
        if(!song.getData().startsWith("http")){
            songMenuOptions.shareSong(song);
        }else {
            Toast.makeText(this, getString(R.string.unable_to_share_song_from_streaming), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the write settings permission request
            case 2:
                // Each result code has its own check, so any other code for this request shows
                // nothing.
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), getString(R.string.write_settings_permission_granted), Toast.LENGTH_SHORT).show();
                }
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), getString(R.string.write_settings_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
