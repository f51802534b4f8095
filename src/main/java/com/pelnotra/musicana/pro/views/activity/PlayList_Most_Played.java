/*
 * Shows the songs returned by the database's most-played query in a fast-scroll list, inflated
 * into the base activity's content frame. A tap plays a song, and a long press starts a
 * multi-select mode. In that mode three parallel lists (songs, row layouts, positions) and the
 * isSelectInit flag record the chosen rows, and the floating menu's buttons act on those lists and
 * then clear them through deSelectLayouts. Single-song menu actions pass to SongMenuOptions, and
 * each one refuses items whose data starts with "http". A local broadcast receiver changes the
 * list's bottom margin on slide-up and slide-down actions, but only once onPause has set isPaused.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

public class PlayList_Most_Played extends BaseActivity implements SongClickListener, PanelSlideListener {

    /**
     * Its layout params are cast to LinearLayout.LayoutParams in the receiver, so the layout must
     * place it directly inside a LinearLayout.
     */
    private FastScrollRecyclerView recyclerView_most_played;

    /**
     * Backing list shared by the adapter, playAudio and deleteFile; onCreate replaces this empty
     * instance with the database result.
     */
    ArrayList<SongInfoModel> MostPlayedList = new ArrayList<>();

    private Toolbar playlist_toolbar;

    private ImageView backButton;
    private TextView playlist_text;
    /**
     * Multi-select menu, hidden in onCreate and shown only from the first long press until a menu
     * button clears the selection.
     */
    FloatingActionMenu arcMenu;
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;

    private StorageUtil storageUtil;

    SongMenuOptions songMenuOptions;

    /**
     * Refetched before every add-to-playlist call, so playlists created since the last call are
     * included.
     */
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();

    private MyDBHandler dbHandler;

    /**
     * Stays null until the first long press, which is also the moment arcMenu, whose buttons read
     * it, first becomes visible.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    /**
     * Holds adapter positions in step with longClickSelectedList; deleteFile receives it to know
     * which rows to remove.
     */
    ArrayList<Integer> layoutPositions;

    ArrayList<LinearLayout> selectedLinearLayouts;

    SongAdapter adapter;

    /**
     * Decides whether onClick plays a song or toggles its selection.
     */
    boolean isSelectInit = false;

    /**
     * Set only in onPause; the receiver ignores slide broadcasts until it is true.
     */
    boolean isPaused = false;

    /**
     * Registered in onCreate and unregistered in onDestroy with the same receiver instance, so it
     * lives for the whole activity lifetime.
     */
    private void registerplaylistMPReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistMPReceiver, intentFilter);
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        if (isSelectInit) {
            onClick(songInfoModel, position, linearLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        // A long click outside a selection starts fresh selection lists.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        // The three lists were just recreated, so this row becomes their only entry whatever its
        // toggled state.
        songInfoModel.setSelected(!songInfoModel.isSelected());
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.list_selected_background) : Color.TRANSPARENT);
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);

    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // Items whose data starts with "http" are streams rather than local files, so they get a
        // toast instead of the menu action.
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, R.string.http_playlist, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<SongInfoModel> singleSong = new ArrayList<>();
            singleSong.add(songInfoModel);
            playlistfull = songMenuOptions.getPlaylist();
            // The single song is wrapped in a list so the same addToPlaylist path serves one or
            // many songs.
            songMenuOptions.addToPlaylist(singleSong, playlistfull, false);
        }
    }

    @Override
    public void deleteSong(SongInfoModel song, int position) {
        if (song.getData().startsWith("http")) {
            Toast.makeText(this, R.string.http_delete, Toast.LENGTH_SHORT).show();
        } else {
            // Wrapping the song and its position in one-element lists lets the single-song delete
            // reuse the multi-select deleteFile call, which also receives MostPlayedList and the
            // adapter.
            ArrayList<Integer> position_single = new ArrayList<>();
            ArrayList<SongInfoModel> songarray = new ArrayList<>();
            songarray.add(song);
            position_single.add(position);
            songMenuOptions.deleteFile(this, song, position_single, songarray, MostPlayedList, adapter, null);
        }
    }

    @Override
    public void editTags(SongInfoModel song) {
        if (song.getData().startsWith("http")) {
            Toast.makeText(this, R.string.http_editTags, Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.editTags(this, song);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the WRITE_SETTINGS request in setRingtone; the result only shows
        // a toast and does not retry setting the ringtone.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.ringtone_set_message), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.ringtone_permission_message), Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An expanded player panel is collapsed first, so back only leaves the activity once the
        // panel is not expanded.
        PanelState panelState = slidingUpPanelLayout.getPanelState();
        if (panelState == PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        // Outside selection mode the tapped position indexes MostPlayedList, which is the same
        // list the adapter shows.
        if (!isSelectInit) {
            playAudio(position, MostPlayedList, songInfoModel, true);
        } else {
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.list_selected_background) : Color.TRANSPARENT);
            if (songInfoModel.isSelected()) {
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                // Removal is by object, not index, so it works whatever order rows were selected
                // in.
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // Integer.valueOf makes this remove the value, not the index: with positions [5,
                // 3], deselecting position 3 removes the entry 3 rather than the fourth element.
                layoutPositions.remove(Integer.valueOf(position));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is inflated into the inherited content_frame, so every findViewById below
        // runs after addView has attached it.
        LayoutInflater inflater = (LayoutInflater.from(this));
        FrameLayout content = findViewById(R.id.content_frame);
        View contentView = inflater.inflate(R.layout.activity_playlist_most_played, null);
        content.addView(contentView);

        // Hidden at start because it only applies once a long press begins a selection.
        arcMenu = findViewById(R.id.arc_multi_select);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.close_multi_select);
        addSelectedToPlaylist = findViewById(R.id.add_selected_to_playlist);
        deletedSelected = findViewById(R.id.deleted_selected);
        playSelected = findViewById(R.id.play_selected);

        playlist_toolbar = findViewById(R.id.toolbar_playlist);

        backButton = findViewById(R.id.back_button);

        playlist_text = findViewById(R.id.playlist_text);

        registerplaylistMPReceiver();
        playlist_text.setText(getString(R.string.most_played));

        recyclerView_most_played = findViewById(R.id.recyclerview_most_played);

        //below code is to set the linear layout nd also its animation at run time
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_most_played.setLayoutManager(linearLayoutManager);
        // The layout animation plays when the adapter first fills the list.
        recyclerView_most_played.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.recycle_view_layout_animation));

        dbHandler = new MyDBHandler(getApplicationContext());

        songMenuOptions = new SongMenuOptions(this);

        storageUtil = new StorageUtil(this);
        // getting screen dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Read once per creation; the list is not reloaded when the activity resumes.
        MostPlayedList = dbHandler.getMostPlayed();

        // below is to set the adapter to recyclerview
        adapter = new SongAdapter(PlayList_Most_Played.this, MostPlayedList, PlayList_Most_Played.this);
        recyclerView_most_played.setAdapter(adapter);

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared even when nothing is selected, so the next tap plays again.
                isSelectInit = false;
                if (longClickSelectedList.size() > 0) {
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }

            }
        });
        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Playback starts at index 0 of the selection list, in the order the rows were
                    // picked.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_song_in_playlist_message), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // The multi-select playlist fetch and add are used here instead of the
                    // single-song ones.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_song_to_be_added_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // A null song with the full position and song lists tells deleteFile to remove
                    // every selected item from MostPlayedList and update the adapter.
                    songMenuOptions.deleteFile(PlayList_Most_Played.this, null, layoutPositions, longClickSelectedList, MostPlayedList, adapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_song_to_be_deleted_message), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerplaylistMPReceiver in onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(PlayList_Most_Played.this).unregisterReceiver(playlistMPReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }


    @Override
    public void playNow(SongInfoModel songModel, int position) {
        // Plays from the full most-played list starting at the chosen position, even during a
        // selection.
        playAudio(position, MostPlayedList, songModel, true);
    }

    @Override
    public void setRingtone(SongInfoModel songModel) {
        if (songModel.getData().startsWith("http")) {
            Toast.makeText(this, R.string.http_ringtone, Toast.LENGTH_SHORT).show();
        } else {
            // From API 23 writing the ringtone needs the WRITE_SETTINGS grant checked by canWrite.
            // Without it the system settings page for this package opens with request code 2, and
            // the ringtone is not set in this call. Before API 23 it is set directly and no
            // success toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    songMenuOptions.setRingtone(songModel);
                    Toast.makeText(getApplicationContext(), getString(R.string.ringtone_set_success), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, 2);
                }
            } else {
                songMenuOptions.setRingtone(songModel);
            }
        }
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, R.string.http_share, Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.shareSong(songInfoModel);
        }
    }

    /**
     * Handles only the two actions registered in registerplaylistMPReceiver; any other action
     * falls through the switch unchanged.
     */
    private BroadcastReceiver playlistMPReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.pelnotra.musicana.pro.ACTION_SLIDE_UP":
                    if (isPaused) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView_most_played.getLayoutParams();
                        // setMargins takes pixels, so the 200 bottom margin is not scaled to
                        // screen density; requestLayout is needed for the changed params to take
                        // effect.
                        params.setMargins(0, 0, 0, 200);
                        recyclerView_most_played.requestLayout();
                    }
                    break;
                case "com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN":
                    if (isPaused) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView_most_played.getLayoutParams();
                        // Resets the bottom margin set by the slide-up case, again only once
                        // isPaused is true.
                        params.setMargins(0, 0, 0, 0);
                        recyclerView_most_played.requestLayout();
                    }
                    break;
            }
        }
    };
}
