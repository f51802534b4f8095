/*
 * Shows the audio files of one folder as a song list and acts on them through the
 * SongClickListener callbacks. The folder path comes from the "parentPath" argument.
 * onActivityCreated starts a background task that lists the folder. The task looks up each file in
 * the media store by its exact path and fills songList, sorted by title. The adapter is then built
 * on that list, so adapter positions index songList directly. A tap plays a song. The first long
 * press opens a selection mode whose three parallel lists feed the menu buttons that play, add to
 * a playlist or delete the chosen songs.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Passes itself as the adapter's SongClickListener, so every row action on the list comes back to
 * the overrides below.
 */
public class MyFilesSongs extends Fragment implements SongClickListener {

    private Button shuffleSongAtOnce;
    MainActivity mainActivity;
    StorageUtil storage;
    SongMenuOptions songMenuOptions;
    private String parentPath;
    /**
     * Written on the background thread and only read there.
     */
    File[] folderFiles = null;
    /**
     * Filled on the background thread, then shared by the adapter, the shuffle button, playback
     * and deletion.
     */
    ArrayList<SongInfoModel> songList = new ArrayList<>();
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    SongAdapter songAdapter;
    /**
     * Set by the first long press and cleared by closing the menu or by a play, add or delete of
     * the selection. While set, taps toggle rows instead of playing them.
     */
    boolean isSelectInit = false;
    FastScrollRecyclerView recyclerView;
    ProgressBar querySongsProgressBar;
    SongClickListener listener;
    FloatingActionMenu arcMenu;
    private FloatingActionButton playSelected;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton deletedSelected;
    /**
     * Stays null until the first long press creates it. OnLongClick and onClick keep it in step
     * with selectedLinearLayouts and layoutPositions, one entry per selected row in the order the
     * rows were picked.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;


    /**
     * Loads the songs of filePath into songList off the UI thread, then swaps in a new adapter on
     * the UI thread. If the fragment is detached when the task runs, nothing is read and the
     * adapter is built on whatever songList holds.
     */
    private void displayFolderFilesInBG(final String filePath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                if (isAdded() && getContext() != null) {
                    File f = new File(filePath);
                    // The filter also admits subfolders, but a folder has no audio row in the
                    // media store, so it adds no song. listFiles returns null when the path is not
                    // a readable directory, and then the list stays empty.
                    folderFiles = f.listFiles(new AudioFilter());
                    String artists, songName, date_added, albumArtUri, dataPath;
                    long id;
                    Long duration;
                    if (folderFiles != null && folderFiles.length != 0) {
                        for (int i = 0; i < folderFiles.length; i++) {
                            try {
                                // The query matches the DATA column by string equality, so the
                                // path is put in canonical form first. A name that only reaches
                                // the file through a link or "..", for example, would otherwise
                                // find no row.
                                String path = folderFiles[i].getCanonicalPath();
                                // Look up the media store entry for this exact file path
                                Cursor songCursor = getContext().getContentResolver().query(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                                                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ALBUM}, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);

                                // A null cursor, or one with no row, adds nothing for this file.
                                if (songCursor != null) {

                                    // Every matching row becomes a song, so a path stored twice in
                                    // the media store shows up twice.
                                    if (songCursor.moveToFirst()) {
                                        do {
                                            songName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                            artists = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                            id = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                            duration = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                            dataPath = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                            Long albumID = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                            date_added = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                                            Integer year = songCursor.getInt(songCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                            Uri imgURI = ContentUris.withAppendedId(sArtworkUri, albumID);
                                            albumArtUri = imgURI.toString();
                                            SongInfoModel songInfoModel = new SongInfoModel(id, songName, artists, date_added, songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)), year, duration, dataPath, albumID, albumArtUri);
                                            songList.add(songInfoModel);
                                        } while (songCursor.moveToNext());
                                    }
                                    songCursor.close();
                                }

                            } catch (Exception e) {
                            }
                        }

                        // Titles are compared in lower case, so "apple" sorts before "Zed". Plain
                        // compareTo would put every capital before any lower-case letter.
                        Collections.sort(songList, new Comparator<SongInfoModel>() {
                            @Override
                            public int compare(SongInfoModel o1, SongInfoModel o2) {
                                return o1.getSongTitle().toLowerCase().compareTo(o2.getSongTitle().toLowerCase());
                            }
                        });

                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                querySongsProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                // A fresh adapter is made for each load and is given this fragment as its click
                // listener.
                songAdapter = new SongAdapter(getContext(), songList, listener);
                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mainActivity, R.anim.layout_animation_fall_down));
                recyclerView.setAdapter(songAdapter);
                querySongsProgressBar.setVisibility(View.GONE);
            }

        }.execute();

    }

    // Accepts audio files by extension, and directories
    class AudioFilter implements FileFilter {
        @Override
        public boolean accept(File f) {
            if (f.getName().toLowerCase().endsWith(".mp3")
                    || f.getName().toLowerCase().endsWith(".m4a")
                    || f.getName().toLowerCase().endsWith(".mp4")
                    || f.getName().toLowerCase().endsWith(".ogg")
                    || f.getName().toLowerCase().endsWith(".flac")
                    || f.isDirectory())
                return true;
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.all_songs_fragment, container, false);
        mainActivity = (MainActivity) getActivity();
        this.listener = this;

        // Without arguments parentPath stays null and is still handed to the loader.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            parentPath = bundle.getString("parentPath");
        }

        ((TextView) rootView.findViewById(R.id.buttonShuffleAll)).setText(getString(R.string.shuffle_all));

        storage = new StorageUtil(getContext());
        shuffleSongAtOnce = rootView.findViewById(R.id.buttonShuffleAll);
        arcMenu = rootView.findViewById(R.id.multiSelectMenu);
        // The multi-select menu stays hidden until OnLongClick shows it.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = rootView.findViewById(R.id.closemultiSelectMenu);
        addSelectedToPlaylist = rootView.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = rootView.findViewById(R.id.deletedSelectedSongs);
        playSelected = rootView.findViewById(R.id.playSelectedSongsNow);
        recyclerView = rootView.findViewById(R.id.allSongsRecyclerView);
        querySongsProgressBar = rootView.findViewById(R.id.querySongsProgressbar);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        songMenuOptions = new SongMenuOptions(getContext());
        querySongsProgressBar.setVisibility(View.VISIBLE);

        // The root view must hold focus for the key listener to see Back. Back returns to the home
        // screen and is consumed, so it is never passed on.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (mainActivity != null)
                        mainActivity.selectHome();

                    return true;
                }
                return false;
            }
        });

        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(getContext(), getString(R.string.shuffle_playing), Toast.LENGTH_SHORT).show();
                    Random r = new Random();
                    // nextInt returns 0 to size-1, e.g. 0–9 for ten songs. On an empty list it
                    // throws, and the empty catch then leaves the toast as the only effect.
                    final int position = r.nextInt(songList.size());
                    mainActivity.playAudio(position, songList, songList.get(position), false);

                    // 200 ms after playback starts, the now-playing fragment is opened, but only
                    // if the activity's fragment holder is hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mainActivity.containerViewFragmentHolder.getVisibility() == View.GONE)
                                mainActivity.switchContent(mainActivity.fragmentSongNowPlaying);
                        }
                    }, 200);
                } catch (Exception e) {
                }
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode and hands the selection lists and the menu to
                // MainActivity.deSelectLayouts.
                isSelectInit = false;
                mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!longClickSelectedList.isEmpty()) {

                    // Plays the selection as a queue, starting with the song selected first.
                    mainActivity.playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {
                    Toast.makeText(getContext(), getString(R.string.noSongPlayMultiSelect), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!longClickSelectedList.isEmpty()) {
                    // Fetches the playlists afresh for each add, so playlistfull reflects the
                    // latest set.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {
                    Toast.makeText(getContext(), getString(R.string.noSongAddPlaylistMulti), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {

                    // The selected songs go to deleteFile with their adapter positions, the full
                    // songList and the adapter.
                    songMenuOptions.deleteFile(getActivity(), null, layoutPositions, longClickSelectedList, songList, songAdapter, null);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {
                    Toast.makeText(getContext(), getString(R.string.noSongDeleteMulti), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int mLayoutPosition) {

        // mLayoutPosition doubles as the index into songList, because the adapter was built on
        // that same list.
        mainActivity.playAudio(mLayoutPosition, songList, songInfoModel, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // A single song is wrapped in a one-element list to use the list-based playlist call.
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(songInfoModel);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songs, playlistfull, false);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        // From API 23 on, setting a ringtone needs the write-settings grant. Without it, the
        // system settings screen opens under request code 2, and the ringtone is not set on this
        // call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {
                songMenuOptions.setRingtone(songInfoModel);
                Toast.makeText(getContext(), getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            songMenuOptions.setRingtone(songInfoModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 is the settings request from setRingtone. Only a toast reports the outcome; the
        // ringtone is not set here.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), getString(R.string.not_done), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because the task touches the progress bar and recycler view created
        // in onCreateView. A view made again for this fragment loads the folder again, so the
        // songs of the earlier load are dropped first.
        songList.clear();
        displayFolderFilesInBG(parentPath);

    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, final int mLayoutPosition) {
        // One song and its position are wrapped in lists so the same deleteFile call as the
        // multi-select delete can be used.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(songInfoModel);
        positions.add(mLayoutPosition);

        songMenuOptions.deleteFile(getActivity(), songInfoModel, positions, songs, songList, songAdapter, null);
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(getActivity(), songInfoModel);
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int mLayoutPosition, LinearLayout trackLayout) {
        // In selection mode a tap flips the row's selected flag and background, then adds to or
        // removes from all three selection lists together.
        if (isSelectInit) {
            songInfoModel.setSelected(!songInfoModel.isSelected());
            trackLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.selectedbackground) : Color.TRANSPARENT);
            if (songInfoModel.isSelected()) {
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(trackLayout);
                layoutPositions.add(mLayoutPosition);
            } else {
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(trackLayout);
                // The Integer cast picks remove(Object), so position 3 removes the value 3 rather
                // than the element at index 3.
                layoutPositions.remove((Integer) mLayoutPosition);
            }
        } else {
            mainActivity.playAudio(mLayoutPosition, songList, songInfoModel, true);
        }
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int mLayoutPosition, LinearLayout trackLayout) {
        if (isSelectInit) {
            onClick(songInfoModel, mLayoutPosition, trackLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        // The first long press starts a selection with new lists.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;

        songInfoModel.setSelected(!songInfoModel.isSelected());
        trackLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.selectedbackground) : Color.TRANSPARENT);
        // The first row is always added to the lists, even though its flag was toggled rather than
        // set.
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(trackLayout);
        layoutPositions.add(mLayoutPosition);

    }
}
