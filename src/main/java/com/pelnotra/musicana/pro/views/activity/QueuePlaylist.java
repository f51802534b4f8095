/*
 * Shows the stored playback queue, loaded from StorageUtil on a background task, in a list whose
 * rows can be dragged to reorder them. When the load finishes, the adapter is attached and an
 * ItemTouchHelper built on MyItemTouchHelper is bound; onStartDrag notes which song is playing and
 * then hands the drag to that helper. trackMoved writes the reordered list back and keeps the
 * stored playing index on the same song, and updateQueuePlaylist refills the shown list in place
 * from storage. Of the SongClickListener callbacks, only onClick does anything.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.presenters.OnStartDragListener;
import com.pelnotra.musicana.pro.presenters.SongClickListener;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.QueuePlaylistAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class QueuePlaylist extends BaseActivity implements OnStartDragListener, SongClickListener {

    private ImageView backOrClose;
    StorageUtil storageUtil;
    /**
     * This instance is the one given to the adapter, so updateQueuePlaylist clears and refills it
     * instead of assigning a new list.
     */
    public ArrayList<SongInfoModel> queueSongList = new ArrayList<>();
    FastScrollRecyclerView recyclerView_queue;
    SongMenuOptions songMenuOptions;
    /**
     * Set only in onPostExecute, so onStartDrag relies on the queue load having finished.
     */
    ItemTouchHelper mItemTouchHelper;
    public QueuePlaylistAdapter adapter;
    /** The song playing when a drag started, found again at its new place on the drop. */
    private SongInfoModel playingSong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added into BaseActivity's content frame: replacing the whole layout would drop the panel
        // container that BaseActivity has already queued its now-playing fragment for.
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        contentFrameLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_playing_queue, null));
        backOrClose = (ImageView) findViewById(R.id.backOrClose);
        recyclerView_queue = (FastScrollRecyclerView) findViewById(R.id.recyclerView_queue);
        storageUtil = new StorageUtil(this);
        songMenuOptions = new SongMenuOptions(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView_queue.setLayoutManager(linearLayoutManager);

        // set LayoutAnimationController for recyclerview
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_from_left);
        recyclerView_queue.setLayoutAnimation(controller);

        showPlayingQueueInBG();

        findViewById(R.id.clearActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backOrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    // Loads the stored queue in the background, then attaches the adapter on the UI thread.
    @SuppressLint("StaticFieldLeak")
    private void showPlayingQueueInBG() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // onPostExecute runs on the UI thread after this returns, so by then the adapter
                // field holds the new adapter.
                queueSongList = storageUtil.loadAudio();
                adapter = new QueuePlaylistAdapter(QueuePlaylist.this, queueSongList, QueuePlaylist.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                recyclerView_queue.setAdapter(adapter);

                ItemTouchHelper.Callback callback =
                        new MyItemTouchHelper(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView_queue);
            }
        }.execute();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel model) {
        int index = storageUtil.loadAudioIndex();
        // The stored index is range-checked. If it falls outside the list, playingSong stays null,
        // and a drop then leaves the stored index unchanged.
        playingSong = index >= 0 && index < queueSongList.size() ? queueSongList.get(index) : null;
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Persists the reordered queue. When currentPosition is below the stored playing index, that
     * index is lowered by one: index 5 with currentPosition 2 stores 4. -1 (a drop) stores the
     * playing song's new place as the index.
     */
    public void trackMoved(ArrayList<SongInfoModel> songList, int currentPosition) {

        if (currentPosition != -1) {
            storageUtil.storeAudio(songList);

            if (currentPosition < storageUtil.loadAudioIndex()) {
                storageUtil.storeAudioIndex(storageUtil.loadAudioIndex() - 1);
            }

        } else {
            storageUtil.storeAudio(songList);
            if (playingSong != null) {
                // indexOf gives -1 when the song is no longer in the list, and that -1 is then
                // stored as the index.
                storageUtil.storeAudioIndex(songList.indexOf(playingSong));
            }
        }
    }

    public void updateQueuePlaylist() {

        // A null or empty list is left as it is, so a queue that was empty when loaded is not
        // refilled here.
        if (queueSongList != null && !queueSongList.isEmpty()) {
            queueSongList.clear();
            ArrayList<SongInfoModel> storedQueue = storageUtil.loadAudio();
            queueSongList.addAll(storedQueue);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void playNow(SongInfoModel model, int position) {
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout rootLayoutAllSong) {
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout rootLayoutAllSong) {
        if (songInfoModel != null){
            // Plays from a fresh load of the stored queue rather than from queueSongList, using
            // the position the adapter reported.
            playAudio(position, storageUtil.loadAudio(), songInfoModel, true);
        }
        else {
            Toast.makeText(this, "Cannot play this song", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {

    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {

    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {

    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {

    }
}
