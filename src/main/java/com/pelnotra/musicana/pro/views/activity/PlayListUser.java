/*
 * Shows the songs of one device playlist, named by the playListID extra, and acts on them.
 * onCreate places the list in the inherited content frame, registers a local receiver and starts a
 * background MediaStore query. When the query finishes, the adapter and drag helper are built over
 * SongList. Taps, menu actions and swipes come back through the listener interfaces: plays go to
 * playAudio, file actions go to SongMenuOptions, and swipe delete removes the playlist entry
 * directly. The static pID lets the static trackMoved write reorders to the same playlist.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.EditItemTouchHelperCallback;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.PlaylistUserAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class PlayListUser extends BaseActivity implements OnStartDragListener,
        SongClickListener,PlaylistUserAdapter.swipeToDelete{

    /**
     * Set only once the background load finishes, so onStartDrag depends on the list having
     * loaded.
     */
    ItemTouchHelper mItemTouchHelper;
    private SongMenuOptions songMenuOptions;
    PlaylistUserAdapter adapter;
    /**
     * Filled by the background query; play and delete calls index into it by adapter position.
     */
    ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private ArrayList<PlaylistsModel> playlistfull=new ArrayList<>();
    private String playListName;
    private StorageUtil storageUtil;
    /**
     * Static so the static trackMoved can reach it. It holds the id from the most recently created
     * PlayListUser, or -1 when the extra is absent.
     */
    static Long pID;
    FastScrollRecyclerView recyclerView_playlist;
    private Toolbar playlist_toolbar;
    private ImageView backButton;
    private TextView playlist_text;
    boolean isPaused=false;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No setContentView here: content_frame is looked up right after super.onCreate, and this
        // screen's list is added into it.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        View stubView = LayoutInflater.from(PlayListUser.this).inflate(R.layout.activity_special_slideup, null);
        frameLayout.addView(stubView);
        // The floating action menu from the shared layout is hidden on this screen.
        FloatingActionMenu mFAM = (FloatingActionMenu) findViewById(R.id.fab);
        mFAM.setVisibility(View.GONE);

        playlist_toolbar = (Toolbar) findViewById(R.id.playlist_toolbar);
        backButton = (ImageView) findViewById(R.id.back_button_special);
        playlist_text = (TextView) findViewById(R.id.playlist_text);
        songMenuOptions=new SongMenuOptions(this);
        storageUtil=new StorageUtil(this);

        recyclerView_playlist = (FastScrollRecyclerView) findViewById(R.id.recyclerview_userid_inside);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_playlist.setLayoutManager(linearLayoutManager);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        pID=getIntent().getLongExtra("playListID",-1);
        // getExtras() returns null for an intent with no extras, so this line requires the
        // launcher to pass at least one extra.
        playListName=getIntent().getExtras().getString("playlistName");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerplaylistUReceiver();


        playlist_text.setText(playListName);

        queryForPlayListInBG();

    }


    private void queryForPlayListInBG() {

        AsyncTask<Void,Void,Void> getPlaylist=new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The query keeps only member rows flagged as music and orders them by PLAY_ORDER,
                // so list position i is the i-th track in play order.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);
                String selection = MediaStore.Audio.Playlists.Members.IS_MUSIC + " != 0 ";
                Cursor cursor = null;

                cursor = getContentResolver().query(uri, null, selection , null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                                // The song's own id (AUDIO_ID), not the member row's _id: it is used as
                                // the audio id elsewhere, and the swipe deleteSong matches it against
                                // Members.AUDIO_ID.
                                Long songID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                                String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                String songAuthor = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                Long songDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                String songFullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                Long albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                String songAddedDate = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                                Integer songPlayCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                                String albumArtPath = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID).toString();

                            SongInfoModel song = new SongInfoModel(songID, songTitle, songAuthor, songAddedDate, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), songPlayCount, songDuration, songFullPath, albumID, albumArtPath);
                                // Appends from the worker thread; the adapter is created only in
                                // onPostExecute, after this loop has ended.
                                SongList.add(song);
                            } while (cursor.moveToNext());
                        }
                    // A null or empty cursor leaves SongList empty, and onPostExecute still builds
                    // the adapter over it.
                    cursor.close();
                    }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                //layout animation for the list
                recyclerView_playlist.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(PlayListUser.this, R.anim.fall_down));
                adapter = new PlaylistUserAdapter(PlayListUser.this, SongList, PlayListUser.this, PlayListUser.this, PlayListUser.this);
                // The callback gets both the adapter and this activity; attaching the helper to
                // the list enables dragging rows.
                EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(adapter,PlayListUser.this);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView_playlist); //drag to reorder
                recyclerView_playlist.setAdapter(adapter);
            }
        };
        getPlaylist.execute();

    }



    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel song) {
        // Hands the row to the ItemTouchHelper built in onPostExecute, which then runs the drag.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public static void trackMoved(int from, int to, ContentResolver resolver,ArrayList<SongInfoModel> SongList) {
        // Builds members/{from}?move=true for the current playlist, which MediaStore treats as
        // moving the item at play order from to play order to. E.g. from 4 to 1 updates
        // .../members/4?move=true with PLAY_ORDER 1. Only the provider changes here; SongList is
        // not touched.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID)
                .buildUpon().appendEncodedPath(String.valueOf(from))
                .appendQueryParameter("move", "true").build();
        ContentValues mContentValues=new ContentValues();
        mContentValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
        resolver.update(uri, mContentValues, null, null);

    }

    @Override
    public void OnLongClick(SongInfoModel song, int position,LinearLayout linearLayout){

    }

    @Override
    public void onClick(SongInfoModel song, int position,LinearLayout linearLayout) {
        // Passes the whole loaded list with the tapped position to playAudio; playNow below does
        // the same.
        playAudio(position,SongList,song, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel song) {
        // This local list shadows the field, so only this one song is added. The list of playlists
        // is reloaded from SongMenuOptions on every call.
        ArrayList<SongInfoModel> SongList = new ArrayList<>();
        SongList.add(song);
        playlistfull=songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(SongList,playlistfull,false);
    }

    @Override
    public void shareSong(SongInfoModel song) { songMenuOptions.shareSong(song); }

    @Override
    public void editTags(SongInfoModel song) {songMenuOptions.editTags(this,song);}

    @Override
    public void setRingtone(SongInfoModel song) {
        // From Marshmallow, setting a ringtone needs the write-settings grant. Without it, the
        // system settings screen for this package opens under request code 2, and no ringtone is
        // set on this call. Below Marshmallow the ringtone is set with no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)){
                songMenuOptions.setRingtone(song);
                Toast.makeText(getApplicationContext(),getString(R.string.ringtone_set_success),Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent= new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2); //code=2
            }
        }else
            songMenuOptions.setRingtone(song);
    }
    @Override
    public void deleteSong(SongInfoModel song, int position) {
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(song);
        positions.add(position);
        // One-song lists of the song and its position go along with SongList and the adapter.
        songMenuOptions.deleteFile(this, song, positions, songs, SongList, null, adapter);
    }

    @Override
    public void deleteSong(SongInfoModel song, SwipeLayout swipeLayout, int position) {
        //Delete songs from Playlist user
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);
        // Removes only the playlist entry, not the audio file. The where clause matches every
        // member row whose audio id equals this song's id.
        getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(song.getSongID())});
        // SongList and the adapter are trimmed at position. notifyDataSetChanged after
        // notifyItemRemoved rebinds all rows, so later rows pick up their new positions.
        SongList.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void swipeTodelete(final LinearLayout linearLayout, final int position, SwipeLayout swipeLayout){
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });

    }

    @Override
    public void playNow(SongInfoModel song, int position) { playAudio(position,SongList,song,true); }


    public void onBackButtonClicked(View view) {
        onBackPressed();
    }



    private void registerplaylistUReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        // The slide actions are sent locally, so only LocalBroadcastManager delivers them here.
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");

        LocalBroadcastManager.getInstance(this).registerReceiver(playlistUReceiver, intentFilter);
    }

    /**
     * The slide broadcasts carry no song, so the song is the one the player was handed last: the
     * stored queue at the stored index.
     */
    private String currentSongName() {
        ArrayList<SongInfoModel> queue = storageUtil.loadAudio();
        int index = storageUtil.loadAudioIndex();
        // Null when no queue is stored or the index falls outside it, e.g. index 3 in a three-song
        // queue.
        return queue != null && index >= 0 && index < queue.size() ? queue.get(index).getSongName() : null;
    }

     private BroadcastReceiver playlistUReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_UP")) {
                // adapter is null until the background load finishes, so a broadcast that arrives
                // before then is dropped.
                if (adapter != null) {
                    // Slide up passes true to mark the song as playing; slide down below passes
                    // false.
                    adapter.updatePlaying(currentSongName(), true);
                }
            } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
                if (adapter != null) {
                    adapter.updatePlaying(currentSongName(), false);
                }
            }
        }
    };



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 is the write-settings screen opened by setRingtone; its outcome only
            // chooses which toast to show.
            case 2:
                if(resultCode==RESULT_OK){
                    Toast.makeText(getApplicationContext(),this.getString(R.string.ringtone_set_success),Toast.LENGTH_SHORT).show();
                }
                if(resultCode==RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(),this.getString(R.string.permissions_not_granted),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused=true; //to determine if activity was paused
    }

    @Override
    public void onBackPressed() {
        // slidingUpPanelLayout comes from the base class. An expanded player collapses on the
        // first back press, and the screen closes on the next.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistUReceiver);
    }
}
