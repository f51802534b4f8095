/*
 * Shows the songs that MyDBHandler returns as recently played, in a list added into BaseActivity's
 * content frame, and handles each row action from SongAdapter through the SongClickListener
 * callbacks. A tap plays from the tapped position. A long press starts a multi-selection: the
 * selected songs, their row layouts and their positions are kept in three parallel lists, and the
 * floating menu buttons play, add to a playlist or delete that selection. Single-song actions
 * refuse entries whose data starts with "http" and hand the rest to SongMenuOptions. Local slide
 * broadcasts switch the back image off while the panel is up, and the ringtone flow keeps a song
 * in a field until onActivityResult sees the write-settings grant.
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
import android.view.animation.LayoutAnimationController;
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class Playlist_Recently_Played extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "Playlist_Recently_Play";
    /**
     * Buttons inside arcMenu. Each one acts on the current selection and then ends it through
     * deSelectLayouts.
     */
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;
    FloatingActionMenu arcMenu;
    /**
     * Parallel selection state: the same row's song, layout and position sit at matching entries.
     * OnLongClick creates all three fresh when it starts a selection, so they are null until the
     * first long press.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;
    private ImageView backButton;
    private TextView playlist_text;
    private FastScrollRecyclerView recyclerView_recently_played;
    private MyDBHandler dbHandler;
    ArrayList<SongInfoModel> RecentlyPlayedList = new ArrayList<>();
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    /**
     * True while a multi-selection is active. It makes onClick toggle rows instead of playing, and
     * makes OnLongClick toggle instead of starting a new selection.
     */
    boolean isSelectInit = false;
    boolean isPaused = false;
    SongAdapter adapter;
    private Toolbar playlist_toolbar;
    /**
     * The song chosen as ringtone while the write-settings screen asks for the grant.
     */
    private SongInfoModel ringtoneSong;

    /**
     * Keeps the toolbar back image disabled while the now-playing panel is slid up and enables it
     * again on slide down. Any other action is ignored.
     */
    private BroadcastReceiver playlistRPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.pelnotra.musicana.pro.ACTION_SLIDE_UP".equals(intent.getAction())){
                backButton.setEnabled(false);
            }else if ("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN".equals(intent.getAction())){
                backButton.setEnabled(true);
            }

        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach it. onDestroy unregisters this same receiver instance.
     */
    private void registerplaylistRPReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistRPReceiver, filter);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is looked up after super.onCreate, which must already have set the layout
        // holding content_frame. This screen's layout is added into it instead of
        // replacing it.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        View latestSongsView = LayoutInflater.from(this).inflate(R.layout.activity_playlist_recently_played, null);
        contentFrameLayout.addView(latestSongsView);
        // The floating menu starts hidden, and OnLongClick shows it when a selection begins.
        arcMenu = (FloatingActionMenu) findViewById(R.id.floating_menu_fab);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = (FloatingActionButton) findViewById(R.id.closeMultiSel);
        addSelectedToPlaylist = (FloatingActionButton) findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = (FloatingActionButton) findViewById(R.id.deletedSelected);
        playSelected = (FloatingActionButton) findViewById(R.id.playSelected);
        playlist_toolbar = (Toolbar) findViewById(R.id.playlist_toolbar);
        backButton = (ImageView) findViewById(R.id.backButton);
        playlist_text = (TextView) findViewById(R.id.playlist_text);
        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);
        registerplaylistRPReceiver();

        playlist_text.setText(getString(R.string.recently_played));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        recyclerView_recently_played = (FastScrollRecyclerView) findViewById(R.id.recyclerView_recently_played);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_played.setLayoutManager(linearLayoutManager);

        // set LayoutAnimationController for recyclerview
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_from_left);
        recyclerView_recently_played.setLayoutAnimation(controller);

        dbHandler = new MyDBHandler(this);
        // This list instance is shared with adapter and handed to deleteFile, so keep reusing the
        // same instance rather than replacing the reference.
        RecentlyPlayedList = dbHandler.getRecentlyPlayed();
        adapter = new SongAdapter(this, RecentlyPlayedList, this);
        recyclerView_recently_played.setAdapter(adapter);

        // Closes the menu without animation and clears the selection. Resetting isSelectInit makes
        // taps play songs again.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arcMenu.toggle(false);
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                isSelectInit = false;
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback starts at index 0 of the selection, so songs play in the order the rows
                // were picked, not in list order.
                if (!longClickSelectedList.isEmpty()) {
                    playAudio(0,
                            longClickSelectedList,
                            longClickSelectedList.get(0),
                            true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.play_list_empty_closing),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!longClickSelectedList.isEmpty()) {
                    // Playlists are fetched through the multi-select variant, and the whole
                    // selection is then handed over in one call.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.list_empty_closing),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!longClickSelectedList.isEmpty()) {
                    // Unlike deleteSong, the model argument is null and the whole selection is
                    // passed with its recorded positions, together with the shared list and
                    // adapter.
                    songMenuOptions.deleteFile(Playlist_Recently_Played.this, null,
                            layoutPositions,
                            longClickSelectedList,
                            RecentlyPlayedList,
                            adapter, null);

                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.list_is_empty_closing),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would outlive this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistRPReceiver);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel, using the inherited slidingUpPanelLayout. Only a
        // press with the panel not expanded leaves the screen.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches startActivityForResult in setRingtone, so keep both values in
        // step. The write-settings screen sets no result of its own, so the grant itself decides:
        // with it the song chosen before the screen opened is set as the ringtone.
        if (requestCode == 2) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(ringtoneSong);
                Toast.makeText(getApplicationContext(), getString(R.string.custom_ringtone_applied),
                        Toast.LENGTH_SHORT).show();
            }
            // This is checked again rather than handled with else. Either way, exactly one of the
            // two toasts shows: applied when the grant is present, cancelled when it is not.
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(getApplicationContext(), getString(R.string.cancelled),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel model, int position, LinearLayout layout) {

        if (isSelectInit) {
            onClick(model, position, layout);   // a long press during a selection toggles the row as a tap does
            return;
        }

        // A long click outside a selection starts one with fresh lists.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();

        // The menu appears and the mode flag flips, so later taps and long presses toggle rows.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;

        // The pressed row becomes the first entry in all three lists. Its background takes
        // buttonColor or turns transparent, following its new selected state.
        model.setSelected(!model.isSelected());
        layout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.buttonColor) : Color.TRANSPARENT);
        longClickSelectedList.add(model);
        selectedLinearLayouts.add(layout);
        layoutPositions.add(position);

    }

    @Override
    public void addToPlaylist(SongInfoModel model) {

        // Songs whose data starts with "http" are refused with a toast. Others are wrapped in a
        // one-item list because addToPlaylist takes a list.
        if (model.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.not_available_for_playlist), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<SongInfoModel> selectedSong = new ArrayList<>();
            selectedSong.add(model);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(selectedSong, playlistfull, false);
        }
    }

    @Override
    public void deleteSong(SongInfoModel model, final int position) {

        if (model.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.not_available_for_deletion), Toast.LENGTH_SHORT).show();
        } else {
            // One-item lists let the single-song delete reuse the bulk deleteFile call. The local
            // list shadows the selection field, so an ongoing selection is left untouched.
            ArrayList<Integer> posList = new ArrayList<>();
            ArrayList <SongInfoModel> longClickSelectedList = new ArrayList<>();
            longClickSelectedList.add(model);
            posList.add(position);
            songMenuOptions.deleteFile(this, model,
                    posList,
                    longClickSelectedList,
                    RecentlyPlayedList, adapter, null);
        }
    }

    @Override
    public void onClick(SongInfoModel model, int position, LinearLayout layout) {

        // Outside a selection, a tap plays the whole recently-played list starting at the tapped
        // position.
        if (!isSelectInit) {
            playAudio(position, RecentlyPlayedList, model, true);
        } else {

            model.setSelected(!model.isSelected());
            layout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.buttonColor) : Color.TRANSPARENT);

            // Selected rows are appended and deselected rows removed. The cast makes remove match
            // the value and not an index: position 3 removes the stored entry 3, not the fourth
            // entry.
            if (model.isSelected()) {
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(layout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(layout);
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void playNow(SongInfoModel model, int position) {
        // Behaves the same as a tap outside a selection: plays the full list from this position.
        playAudio(position, RecentlyPlayedList, model, true);
    }

    @Override
    public void shareSong(SongInfoModel model) {

        if (model.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.not_available_for_sharing), Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.shareSong(model);
        }
    }

    @Override
    public void editTags(SongInfoModel model) {

        if (model.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.edit_file_not_available), Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.editTags(this, model);
        }
    }

    @Override
    public void setRingtone(SongInfoModel model) {

        if (model.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.not_available_for_ringtone), Toast.LENGTH_SHORT).show();
        } else {
            // Before Android M there is no runtime write-settings grant, so the ringtone is set
            // directly and no toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                boolean settingsCanWrite = Settings.System.canWrite(this);
                if (settingsCanWrite) {
                    songMenuOptions.setRingtone(model);
                    Toast.makeText(getApplicationContext(), getString(R.string.custom_ringtone_applied),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // ask for setting; onActivityResult sets this song once it is granted
                    ringtoneSong = model;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2);
                }

            } else {
                songMenuOptions.setRingtone(model);
            }

        }
    }
}
