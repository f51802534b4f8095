/*
 * Lists the device's audio from MediaStore in a fast-scroll RecyclerView and handles the row
 * callbacks it receives as the adapter's SongClickListener. The list can be filtered by saved
 * folders and a minimum duration. querySongs turns the StorageUtil settings into an SQL selection
 * and passes it to queryForSongsInTheBg, which reads the cursor off the main thread, applies the
 * stored sort and installs a fresh SongAdapter. A tap plays a song through MainActivity unless a
 * multi-selection is active; a long press starts that selection, whose lists the floating menu
 * buttons then play, add to a playlist or delete. onAttach must run before onCreateView, which
 * builds the helpers from the activity, and onCreateView before onActivityCreated, which starts
 * the first load.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Songs extends Fragment implements SongClickListener {
    private static final String TAG = "Songs";
    private Button shuffleSongAtOnce;
    /**
     * Rebuilt by every finished load and null before the first one; its isSearch flag and its own
     * SongList decide which list a played position indexes.
     */
    public SongAdapter songAdapter;
    public FastScrollRecyclerView recyclerView;
    /**
     * Result of the last load in the stored sort order; loads and updateSongs replace this
     * reference with a new list rather than clearing the old one.
     */
    public ArrayList<SongInfoModel> SongList = new ArrayList<>();
    AppCompatActivity activity;
    StorageUtil storage;
    /**
     * Set to this fragment in onCreateView and handed to each new adapter, so row events come back
     * to the methods below.
     */
    SongClickListener listener;
    /**
     * Filled by querySongs from the saved folder paths; it sets the number of path placeholders
     * and bound arguments in the selection.
     */
    private String[] folderPaths;
    private FloatingActionButton deletedSelected, addSelectedToPlaylist, closeMultiSelImage, playSelected;
    FloatingActionMenu arcMenu;
    /**
     * These three lists run in step: the selected rows, their row layouts and their adapter
     * positions. They are null until the first long press, and OnLongClick is the only code here
     * that shows arcMenu, after creating them.
     */
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<Integer> layoutPositions;
    ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    SongMenuOptions songMenuOptions;
    /**
     * True while a multi-selection is active; taps then toggle rows instead of playing them.
     */
    boolean isSelectInit = false;
    private String[] sortItemList;


    /**
     * Builds len + 1 "_data like ?" clauses joined by OR. Callers pass folderPaths.length - 1, so
     * there is one ? per saved path; for len 1 the result has two clauses for two paths. The
     * StringBuilder capacity is only a starting size, and the builder grows past it.
     */
    private String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(" _data " + " like ? " + " OR  ");
        }
        sb.append(" _data " + " like ? ");
        return sb.toString();
    }

    /**
     * Queries MediaStore off the main thread into a list of its own, makes it SongList, reapplies
     * the saved sort, then installs a new adapter on the main thread.
     */
    private void queryForSongsInTheBg(final Uri uri, final String selection, final String[] selectionArgs) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (getView() != null) {
                    getView().findViewById(R.id.loadingSongs).setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // When the fragment is detached nothing is read, yet onPostExecute still runs and
                // builds an adapter from whatever SongList holds at that moment.
                if (activity != null && isAdded()) {
                    // The rows go into a list of this load's own: the list the adapter on screen
                    // holds is not changed from this thread, and a load started while another runs
                    // adds nothing to the other's list.
                    ArrayList<SongInfoModel> loadedSongs = new ArrayList<>();

                    // Each column named here is found by getColumnIndex below, and each cursor row
                    // becomes one SongInfoModel.
                    String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.YEAR};

                    // No sort order is requested; the rows are ordered in memory afterwards by the
                    // stored option.
                    Cursor songCursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);

                    if (songCursor != null) {
                        // On an empty result moveToFirst returns false, the do-while never runs
                        // and the list stays empty.
                        if (songCursor.moveToFirst()) {
                            do {
                                long id = songCursor
                                        .getLong(songCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                String title = songCursor
                                        .getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                String artist = songCursor
                                        .getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                String album = songCursor
                                        .getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                Long duration = songCursor
                                        .getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                String path = songCursor
                                        .getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                Long albumArt = songCursor
                                        .getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                String date = songCursor
                                        .getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                                Integer year = songCursor
                                        .getInt(songCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                                // The album id is appended to the album-art content path, so album
                                // id 7 gives ".../audio/albumart/7".
                                String albumartUri = String.valueOf(
                                        ContentUris.withAppendedId(
                                                Uri.parse("content://media/external/audio/albumart"), albumArt));

                                // Add current song to the list
                                SongInfoModel songInfoModel =
                                        new SongInfoModel(id, title, artist, date, album, year, duration, path, albumArt, albumartUri);
                                loadedSongs.add(songInfoModel);

                            } while (songCursor.moveToNext());
                        }
                        // A null cursor is skipped, so that load ends with an empty list.
                        songCursor.close();
                    }
                    // Complete, the list becomes SongList, which the sort below orders and
                    // onPostExecute shows in a new adapter.
                    SongList = loadedSongs;
                    // Values 0 to 5 are the same indexes the sort dialog offers. Each sort method
                    // also writes its value back, which leaves the stored option unchanged. Any
                    // other stored value keeps the rows in cursor order.
                    if (storage.getSortOptionSongFrag() == 0) {
                        sortAscending(0);
                    } else if (storage.getSortOptionSongFrag() == 1) {
                        sortDescending(1);
                    } else if (storage.getSortOptionSongFrag() == 2) {
                        sortArtist(2);
                    } else if (storage.getSortOptionSongFrag() == 3) {
                        sortAlbum(3);
                    } else if (storage.getSortOptionSongFrag() == 4) {
                        sortDateAdded(4);
                    } else if (storage.getSortOptionSongFrag() == 5) {
                        sortYear(5);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getView() != null) {
                    getView().findViewById(R.id.loadingSongs).setVisibility(View.GONE);
                }
                // A new adapter is created on every load, not a notify on the old one, so the view
                // always shows the list that SongList now refers to.
                songAdapter = new SongAdapter(activity, SongList, listener);
                recyclerView.setAdapter(songAdapter);
            }
        };
        task.execute();
    }

    /**
     * Sorts SongList in place by title, ignoring case, then saves value as the sort choice that
     * the next load in doInBackground reapplies. The five methods below follow the same pattern,
     * each saved under its dialog index.
     */
    final void sortAscending(final int value) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                return o1.getTitle().compareToIgnoreCase
                        (o2.getTitle());
            }
        });
        storage.setSortOptionSongFrag(value);
    }

    /**
     * The operands are swapped so titles run from Z to A.
     */
    final void sortDescending(final int value) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                return o2.getTitle().compareToIgnoreCase
                        (o1.getTitle());
            }
        });
        storage.setSortOptionSongFrag(value);
    }

    /**
     * Orders rows by artist name from A to Z, ignoring case; saved as option 2.
     */
    final void sortArtist(final int value) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                return o1.getArtist().compareToIgnoreCase
                        (o2.getArtist());
            }
        });
        storage.setSortOptionSongFrag(value);
    }

    final void sortAlbum(final int value) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                return o2.getAlbum().compareToIgnoreCase
                        (o1.getAlbum());
            }
        });
        storage.setSortOptionSongFrag(value);
    }

    final void sortDateAdded(final int value) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                return o2.getDate()
                        .compareToIgnoreCase
                                (o1.getDate());
            }
        });
        storage.setSortOptionSongFrag(value);
    }

    /**
     * Larger year values come first, because the difference is positive when o2's year is larger.
     */
    final void sortYear(final int value) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                return o2.getYear() - o1.getYear();
            }
        });
        storage.setSortOptionSongFrag(value);
    }

    /**
     * The first long press creates new selection lists, so a selection starts with only this row.
     */
    @Override
    public void OnLongClick(SongInfoModel rowItem, int position, LinearLayout trackLayout) {
        if (isSelectInit) {
            onClick(rowItem, position, trackLayout);   // a long press during a selection toggles the row as a tap does
            return;
        }
        //utilize multi selection here
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        // Shows the floating menu whose buttons act on the three selection lists created above.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        // The row is toggled and coloured as in onClick, and its row, layout and position are
        // appended together so the lists stay in step.
        rowItem.setSelected(!rowItem.isSelected());
        trackLayout.setBackgroundColor(rowItem.isSelected() ? getResources().getColor(R.color.selectedViewColor) :
                Color.TRANSPARENT);
        longClickSelectedList.add(rowItem);
        selectedLinearLayouts.add(trackLayout);
        layoutPositions.add(position);
    }

    @Override
    public void shareSong(SongInfoModel rowItem) {
        songMenuOptions.shareSong(rowItem);
    }

    @Override
    public void addToPlaylist(SongInfoModel rowItem) {
        try {
            // The one row is wrapped in a list so the same SongMenuOptions call can serve it.
            // Playlists are fetched again on each call, and any exception turns into an error
            // toast.
            ArrayList<SongInfoModel> selectedSong = new ArrayList<>();
            selectedSong.add(rowItem);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(selectedSong, playlistfull, false);

        } catch (Exception e) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void deleteSong(SongInfoModel rowItem, int position) {
        // Single-element lists give deleteFile the same shape of input as the multi-select delete,
        // along with SongList and the current adapter.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> selectedSongs = new ArrayList<>();
        selectedSongs.add(rowItem);
        positions.add(position);
        songMenuOptions.deleteFile(activity, rowItem, positions, selectedSongs, SongList, songAdapter, null);
    }


    @Override
    public void setRingtone(SongInfoModel rowItem) {
        // From Android M, writing system settings needs the user's grant. Without it, the system
        // screen for that grant opens for this package with request code 2, which onActivityResult
        // answers, and no ringtone is set on that path. Before M the ringtone is set with no
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                songMenuOptions.setRingtone(rowItem);
                Toast.makeText(activity, R.string.set_ringtone, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, 2);
            }

        } else {
            songMenuOptions.setRingtone(rowItem);
        }
    }

    @Override
    public void editTags(SongInfoModel rowItem) {
        songMenuOptions.editTags(activity, rowItem);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recyclerView was found in onCreateView, which runs earlier. The layout manager is
        // attached here before the first load installs an adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        querySongs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the write-settings request from setRingtone. Other codes, such as the
        // equalizer panel's 12345, get no handling here.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, R.string.permission_success, Toast.LENGTH_SHORT).show();
                }

                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(activity, R.string.set_ringtone_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for other hosts. The MainActivity casts elsewhere in this class
        // assume the host is a MainActivity.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onClick(SongInfoModel rowItem, int position, LinearLayout linearLayout) {
        //Utilize multi selection here
        if (!isSelectInit) {
            if (rowItem != null) {
                // While searching, the adapter shows its own filtered list and position indexes
                // that list, so it is passed instead of SongList.
                if (!songAdapter.isSearch) {
                    ((MainActivity) activity).playAudio(position, SongList, rowItem, true);
                } else {
                    ((MainActivity) activity).playAudio(position, songAdapter.SongList, rowItem, true);
                }
            }
        } else {
            // In selection mode a tap toggles the row, recolours it and adds it to or removes it
            // from all three lists.
            rowItem.setSelected(!rowItem.isSelected());
            linearLayout.setBackgroundColor(rowItem.isSelected() ? getResources().getColor(R.color.selectedViewColor) :
                    Color.TRANSPARENT);
            if (rowItem.isSelected()) {
                longClickSelectedList.add(rowItem);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(rowItem);
                selectedLinearLayouts.remove(linearLayout);
                // The cast boxes position so List.remove(Object) drops the matching value instead
                // of removing the element at that index.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.song_frag_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        //init els
        shuffleSongAtOnce = view.findViewById(R.id.shuffleallasong);
        shuffleSongAtOnce.setText(R.string.shuffleallasong);
        arcMenu = view.findViewById(R.id.arc_menu_expanded_song);
        // Hidden until a long press starts a selection.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = view.findViewById(R.id.closeSelectedSongs);
        addSelectedToPlaylist = view.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = view.findViewById(R.id.deleteSelected);
        playSelected = view.findViewById(R.id.playSelected);
        recyclerView = view.findViewById(R.id.songsRecyclerView);


        listener = this;
        // activity was set in onAttach, which runs before onCreateView, so these helpers are built
        // from the host.
        storage = new StorageUtil(activity);
        songMenuOptions = new SongMenuOptions(activity);


        //event handlers
        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Toast.makeText(activity, R.string.will_play_random_tracks, Toast.LENGTH_SHORT).show();
                    // nextInt throws when SongList is empty (size 0). The catch below swallows it,
                    // so the button does nothing until songs have loaded.
                    int rnd = new Random().nextInt(SongList.size());
                    ((MainActivity) activity).playAudio(rnd, SongList, SongList.get(rnd), false);
                    // Unlike a tap, playAudio gets false here, and playOrChangeNextSongImmediately
                    // is posted 200 ms later rather than called straight away.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) activity).playOrChangeNextSongImmediately();
                        }
                    }, 200);
                } catch (Exception ignored) {

                }
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection mode is cleared before the lists and arcMenu are handed to
                // MainActivity.
                isSelectInit = false;
                ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

            }
        });

        //Multi select items
        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the selection in the order rows were picked, starting with the first one.
                if (!longClickSelectedList.isEmpty()) {
                    ((MainActivity) activity).playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) activity).playOrChangeNextSongImmediately();
                        }
                    }, 200);
                } else {
                    Toast.makeText(activity, R.string.no_selected_item, Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Uses the multi-select playlist variants with the whole selection, then ends
                    // selection mode.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(activity, R.string.no_selected_item_playlist, Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // The row argument is null here; the songs come from longClickSelectedList and
                    // the positions from layoutPositions.
                    songMenuOptions.deleteFile(activity, null, layoutPositions, longClickSelectedList, SongList, songAdapter, null);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(activity, R.string.no_selected_item_songs, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.sort_menu) {
            sortItemList = new String[]{getString(R.string.sortAlphaAsc), getString(R.string.sortAlphaDesc),
                    getString(R.string.sortByArtist), getString(R.string.sortByAlbum), getString(R.string
                    .sortDateAdded), getString(R.string.sortYear)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The stored option preselects its row. Indexes 0 to 5 are the same numbers
            // doInBackground reads, so a reload keeps this choice.
            builder.setSingleChoiceItems(sortItemList, storage.getSortOptionSongFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each branch sorts the current SongList and stores which before the dialog
                    // closes.
                    if (which == 0) {
                        sortAscending(which);
                        dialog.dismiss();
                    } else if (which == 1) {

                        sortDescending(which);
                        dialog.dismiss();
                    } else if (which == 2) {

                        sortArtist(which);
                        dialog.dismiss();
                    } else if (which == 3) {

                        sortAlbum(which);
                        dialog.dismiss();
                    } else if (which == 4) {
                        sortDateAdded(which);
                        dialog.dismiss();
                    } else if (which == 5) {
                        sortYear(which);
                        dialog.dismiss();
                    }
                    // Until the first load ends there is no adapter; that load sorts by the choice
                    // just stored.
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }

                }
            });
            // The neutral button adds no action; it only closes the dialog.
            builder.setNeutralButton(R.string.abort_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
            dialog.show();

        } else if (menuItem.getItemId() == R.id.equalizer_song) {
            // A choice of 1 opens the in-app equalizer. Any other value tries the system
            // audio-effect panel and shows a toast when no app handles that intent.
            if (storage.getEqualizerChoice() == 1) {
                Intent equalizer = new Intent(activity, MusicanaEqualizer.class);
                startActivity(equalizer);
            } else {
                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (effects.resolveActivity(activity.getPackageManager()) != null) {
                    startActivityForResult(effects, 12345);
                } else {
                    Toast.makeText(activity, getString(R.string.no_equalizer_app), Toast.LENGTH_SHORT).show();

                }
            }

        } else if (menuItem.getItemId() == R.id.songIdProcess) {
            Intent songId = new Intent(activity, SongIdentificationActivity.class);
            startActivity(songId);
        } else if (menuItem.getItemId() == R.id.joker) {
            Intent settings = new Intent(activity, SettingsActivity.class);
            startActivity(settings);
        }
        // Every branch falls through to the superclass result instead of returning true for the
        // items handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void playNow(SongInfoModel rowItem, int position) {
        // Uses the same list choice as onClick. It dereferences songAdapter, which is set only
        // once a load has finished.
        if (!songAdapter.isSearch) {
            ((MainActivity) activity).playAudio(position, SongList, rowItem, true);
        } else {
            ((MainActivity) activity).playAudio(position, songAdapter.SongList, rowItem, true);
        }
    }

    @SuppressLint("LongLogTag")
    public void querySongs() {
        // folderPaths is null when no paths are saved, so the null checks below test that field,
        // not storage.
        if (storage.loadFolderPaths() != null && !storage.loadFolderPaths().isEmpty()) {
            folderPaths = storage.loadFolderPaths().toArray(new String[storage.loadFolderPaths().size()]);
        } else {
            folderPaths = null;
        }
        String selection = null;
        String[] selectionArgs = null;
        // Sized as paths + 1 so that slot 0 can hold the duration and slots 1 to n the paths; with
        // no paths the array is empty.
        int filterIncludeArrayLength = 0;
        if (folderPaths != null) {
            filterIncludeArrayLength = folderPaths.length + 1;
        }
        selectionArgs = new String[filterIncludeArrayLength];
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Filtering applies only when paths are saved or a minimum duration is set. Otherwise
        // selection and args stay null and all external audio is read.
        if ((storage.loadFolderPaths() != null && !storage.loadFolderPaths().isEmpty())
                || storage.getDurationFilter() > 0) {
            // The stored filter is in seconds and DURATION is in milliseconds, so 45 becomes
            // 45000.
            int durationSelectionFilter = storage.getDurationFilter() * 1000;
            if (storage.getfolderFilterSwitchStatus() && folderPaths != null && storage.getDurationFilter() > 0) {
                // With two folders this reads "( duration >= ? ) AND ( _data like ? OR _data like
                // ? )" with args ["30000", path1, path2].
                selection = "( " + MediaStore.Audio.Media.DURATION + " >= " + " ? " + " ) AND ( "
                        + makePlaceholders(folderPaths.length - 1) + " )" + " ";
                selectionArgs[0] = String.valueOf(durationSelectionFilter);
                // Starting at 1 moves each path one slot past the duration, so paths [a, b] give
                // args [ms, a, b].
                for (int i = 1; i <= folderPaths.length; i++) {
                    selectionArgs[i] = folderPaths[i - 1];
                }
            } else if (storage.getfolderFilterSwitchStatus() && folderPaths != null) {
                // With folders only, the paths themselves are the arguments, one per placeholder,
                // and the array sized above is not used.
                selection = makePlaceholders(folderPaths.length - 1);
                selectionArgs = folderPaths;
            } else if (storage.getDurationFilter() > 0) {
                // With duration only, a single bound value holds the minimum length in
                // milliseconds.
                selection = MediaStore.Audio.Media.DURATION + " >= " + " ? ";
                selectionArgs = new String[]{String.valueOf(durationSelectionFilter)};
            } else {
                selection = MediaStore.Audio.Media.DATA + " like ? ";
                selectionArgs = new String[]{"%0%"};
            }
        } else {
            // With no filter, no arguments are bound, to match the null selection.
            selectionArgs = null;
        }

        queryForSongsInTheBg(uri, selection, selectionArgs);
    }

    public void updateSongs() {


        // SongList starts over as a new empty list right away; the list on screen stays with its
        // adapter until the query, which runs 200 ms later on the main thread, shows the new one.
        if (activity != null && isAdded()) {

            //refresh list
            SongList = new ArrayList<>();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // querySongs reads the folder and duration settings again, so changes made
                    // since the last load take effect.
                    querySongs();
                }
            }, 200);
        }

    }


}
