/*
 * Runs the song context-menu actions: chooser dialogs that send songs to the play-next store, the
 * queue store, online favourites or a MediaStore playlist, plus playlist creation, file deletion,
 * tag editing, ringtone setting and sharing. The getPlaylist variants fill the shared playlists
 * list with fixed header rows followed by every MediaStore playlist. The position checks in each
 * addToPlaylist variant match the header order of one of those builders, and any row past the
 * headers goes to addSongToPlaylist by its stored id. Creating a playlist runs
 * createPlaylistDialog, then createPlaylist, which uses checkPlaylistName and getPlayListId before
 * adding songs. The dialog fields hold the last dialog of each kind, so that click handlers can
 * dismiss it later.
 */
package com.pelnotra.musicana.pro.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.views.adapters.ListPlayListAdapter;
import com.pelnotra.musicana.pro.views.adapters.PlaylistUserAdapter;
import com.pelnotra.musicana.pro.views.adapters.SongAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * Each instance keeps one context and reuses its dialog and list fields across calls, so a new
 * dialog of a kind replaces the reference to the previous one.
 */
public class SongMenuOptions {
    /**
     * Used for every inflater, content resolver, toast and broadcast here; createPlaylistDialog
     * casts it to Activity, so it must be one wherever that dialog is opened.
     */
    Context context;
    /**
     * The chooser last shown by any addToPlaylist variant; createPlaylist also dismisses it when
     * it is set.
     */
    AlertDialog alertbox;
    /**
     * Filled only by the getPlaylist builders, which insert headers at the front and append
     * playlists; nothing in this class empties it unless it is the list passed to a chooser, whose
     * dismiss listener clears it.
     */
    private ArrayList<PlaylistsModel> playlists = new ArrayList<>();
    /**
     * Rows for the two online choosers; each one appends its rows here and clears the list when
     * its dialog is dismissed, so a reopened chooser starts from the new rows alone.
     */
    ArrayList<PlaylistsModel> onlinePlaylistItems = new ArrayList<>();
    /**
     * Holder reused for each row as the builders create it; only the list keeps the rows.
     */
    private PlaylistsModel playlistmodel;
    private ListPlayListAdapter playlistAdapter;
    /**
     * Written by the delete confirmation handler: true after a file is removed, false after a
     * delete fails, so after a run it reflects the last file tried.
     */
    boolean deleted = false;
    /**
     * deleteDialog serves both the delete confirmation and the replace-playlist confirmation;
     * newPlaylistDialog is the name entry dialog; editTagbox is the tag editor.
     */
    AlertDialog deleteDialog, newPlaylistDialog, editTagbox;
    /**
     * Set afresh by each createPlaylistDialog call to the buttons of the dialog it inflates.
     */
    private ImageView cancelImageButton;
    private ImageView okImageButton;

    /**
     * Only stores the context; nothing is queried until a method is called.
     */
    public SongMenuOptions(Context context) {
        this.context = context;
    }

    /**
     * Stores only the first song of the list as an online favourite; an empty list makes get(0)
     * throw, which the catch absorbs without any toast.
     */
    final void addSongToFavourites(ArrayList<SongInfoModel> songs, Context context, StorageUtil storage) {
        try {
            storage.storeOnlineFavSongs(songs.get(0));
            Toast.makeText(context, R.string.add_fav_success, Toast.LENGTH_SHORT).show();
            // Logs every stored favourite name after the store, reloading the stored list on each
            // pass.
            for (int i = 0; i < storage.loadOnlineFavSongs().size(); i++) {
                Log.e("Fav Songs: ", storage.loadOnlineFavSongs().get(i).getSongName());
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 200);
        } catch (Exception e) {
        }
    }


    /**
     * Shows a chooser over playlistItems, which is expected to have the layout getPlaylist builds:
     * row 0 play next, row 1 queue, row 2 new playlist, then the MediaStore playlists with their
     * ids. isFragment is only passed through to playlist creation.
     */
    public void addToPlaylist(ArrayList<SongInfoModel> songs, ArrayList<PlaylistsModel> playlistItems, Boolean isFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.playlist_details_new, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_play_list_item);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new ListPlayListAdapter(playlistItems, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel playlist, int position) {
                // Each song is appended to the play-next store in list order; any exception, such
                // as a null songs list, ends in the no-songs toast.
                if (position == 0) {
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int i = 0; i < songs.size(); i++) {
                            SongInfoModel song = songs.get(i);
                            storage.storePlaylistNext(song);
                        }
                        Toast.makeText(context, R.string.added_to_next, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.no_songs_selected, Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 1) {
                    // Same as row 0 but into the queue store.
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int i = 0; i < songs.size(); i++) {
                            SongInfoModel song = songs.get(i);
                            storage.storePlaylistQueue(song);
                        }
                        alertbox.dismiss();
                        Toast.makeText(context, R.string.added_to_queue, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.no_songs_selected, Toast.LENGTH_SHORT).show();
                    }

                } else if (position == 2) {
                    // Opens the name dialog; the songs go into the new playlist once a name is
                    // confirmed there.
                    createPlaylistDialog(songs, isFragment);
                } else {
                    // Rows past the three headers are real playlists; for example, with one
                    // playlist named Road whose id is 12, row 3 calls addSongToPlaylist with id
                    // 12.
                    addSongToPlaylist(songs, playlist.getPlaylistID(), context);
                }
                // Runs for every choice, and dismissing fires the listener below that empties
                // playlistItems.
                alertbox.dismiss();
            }
        }, 1);
        recyclerView.setAdapter(playlistAdapter);
        // Assigned before show so the row handler, which runs on a later tap, dismisses this
        // dialog.
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The getPlaylist methods append to the shared playlists field without resetting
                // it, so clearing the passed list on close is what keeps a later build from
                // repeating the headers and playlists when that list is the one passed here.
                playlistItems.clear();
            }
        });

    }

    /**
     * Matches the layout of getPlaylistForMultiSelect: row 0 queue, row 1 new playlist, then
     * playlists; for example, row 2 is the first stored playlist.
     */
    public void addToPlaylistForMultiSelect(ArrayList<SongInfoModel> songs, ArrayList<PlaylistsModel> playlistItems, Boolean isFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.playlist_details_new, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_play_list_item);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new ListPlayListAdapter(playlistItems, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel playlist, int position) {
                // Songs go to the queue store one by one, each name logged; a failure shows the
                // no-songs toast and the chooser still closes.
                if (position == 0) {
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int i = 0; i < songs.size(); i++) {
                            SongInfoModel song = songs.get(i);
                            storage.storePlaylistQueue(song);
                            Log.i("Queue Playlist : ", song.getSongName());
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.no_songs_selected, Toast.LENGTH_SHORT).show();
                    }
                    alertbox.dismiss();
                } else if (position == 1) {
                    createPlaylistDialog(songs, isFragment);
                } else {
                    addSongToPlaylist(songs, playlist.getPlaylistID(), context);
                }
                alertbox.dismiss();
            }
        }, 1);
        recyclerView.setAdapter(playlistAdapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                playlistItems.clear();
            }
        });

    }

    /**
     * Matches getPlaylistForNPS: row 0 opens the new-playlist dialog and every later row is a
     * playlist with its MediaStore id.
     */
    public void addToPlaylistForNPS(ArrayList<SongInfoModel> songs, ArrayList<PlaylistsModel> playlistItems, Boolean isFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.playlist_details_new, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_play_list_item);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new ListPlayListAdapter(playlistItems, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel playlist, int position) {
                if (position == 0) {
                    createPlaylistDialog(songs, isFragment);
                } else {
                    addSongToPlaylist(songs, playlist.getPlaylistID(), context);
                }
                alertbox.dismiss();
            }
        }, 1);
        recyclerView.setAdapter(playlistAdapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                playlistItems.clear();
            }
        });

    }

    /**
     * Builds its own three rows instead of taking a list: play next, queue and favourites. Rows 0
     * and 1 create their own StorageUtil, while the favourites row uses the storage passed in.
     */
    public void addToPlaylistForOnline(ArrayList<SongInfoModel> songs, StorageUtil storage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.playlist_details_new, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_play_list_item);
        recyclerView.setHasFixedSize(true);
        // The rows are appended to the field, so the clear in the dismiss listener is what keeps a
        // second opening at three rows rather than six.
        onlinePlaylistItems.add(new PlaylistsModel(context.getString(R.string.play_next)));
        onlinePlaylistItems.add(new PlaylistsModel(context.getString(R.string.play_queue)));
        onlinePlaylistItems.add(new PlaylistsModel(context.getString(R.string.favorites)));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new ListPlayListAdapter(onlinePlaylistItems, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel playlist, int position) {
                if (position == 0) {
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int i = 0; i < songs.size(); i++) {
                            SongInfoModel song = songs.get(i);
                            storage.storePlaylistNext(song);
                        }
                        Toast.makeText(context, R.string.added_to_next, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.no_songs_selected, Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 1) {
                    try {
                        StorageUtil storage = new StorageUtil(context);
                        for (int i = 0; i < songs.size(); i++) {
                            SongInfoModel song = songs.get(i);
                            storage.storePlaylistQueue(song);
                            Log.i("Queue Playlist : ", song.getSongName());
                        }
                        alertbox.dismiss();
                        Toast.makeText(context, R.string.added_to_queue, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.no_songs_selected, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    addSongToFavourites(songs, context, storage);
                }
                alertbox.dismiss();
            }
        }, 2);
        recyclerView.setAdapter(playlistAdapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onlinePlaylistItems.clear();
            }
        });
    }

    /**
     * A chooser with a single favourites row; a tap on it stores the first song, and any tap
     * closes the dialog.
     */
    public void addToPlaylistForOnlineNPS(ArrayList<SongInfoModel> songs, StorageUtil storage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.playlist_details_new, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_play_list_item);
        recyclerView.setHasFixedSize(true);
        // Appended to the shared online list, which the dismiss listener empties again.
        onlinePlaylistItems.add(new PlaylistsModel(context.getString(R.string.favorites)));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new ListPlayListAdapter(onlinePlaylistItems, context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel playlist, int position) {
                if (position == 0) {
                    addSongToFavourites(songs, context, storage);
                }
                alertbox.dismiss();
            }
        }, 2);
        recyclerView.setAdapter(playlistAdapter);
        alertbox = builder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onlinePlaylistItems.clear();
            }
        });
    }

    /**
     * @param songs       songs to append to the playlist
     * @param playListID: id of the playlist the songs are added to
     */
    public void addSongToPlaylist(ArrayList<SongInfoModel> songs, long playListID, Context context) {
        // Builds the members URI of this playlist on the external volume, so the playlist id must
        // come from the same volume.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        ContentResolver resolver = context.getContentResolver();
        // The count(*) projection yields a single row with one column, the number of current
        // members.
        String[] proj = {"count(*)"};
        Cursor cursor = resolver.query(uri, proj, null, null, null);
        int index;
        // One ContentValues per song; an empty songs list gives an empty array, so nothing is
        // inserted, though the success toast still shows.
        ContentValues[] values = new ContentValues[songs.size()];
        cursor.moveToFirst();

        // current number of members, new songs are ordered after them
        index = cursor.getInt(0);

        cursor.close();

        // For example, a playlist holding 4 members that gets 3 songs assigns play orders 4, 5 and
        // 6, keeping the new songs in list order after the old ones.
        for (int i = 0; i < songs.size(); i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, index + i);
            // Each member row refers to the song by its media-store audio id, not its path.
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).getSongID());
        }

        // All member rows go in through one bulkInsert call on the members URI.
        resolver.bulkInsert(uri, values);
        Toast.makeText(context, R.string.added_playlist, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);
    }

    /**
     * Creates a MediaStore playlist named playListName and fills it with songs; if the name
     * exists, asks first and replaces the old playlist on confirmation.
     */
    public void createPlaylist(String playListName, ArrayList<SongInfoModel> songs, Boolean isFragment) {
        ContentValues mInserts;
        Uri mUri;
        mUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        mInserts = new ContentValues();
        // Exact, case-sensitive match against stored names; see checkPlaylistName.
        boolean isExists = checkPlaylistName(playListName);
        if (!isExists) {
            mInserts.put(MediaStore.Audio.Playlists.NAME, playListName);
            // DATE_MODIFIED is written as the current time in milliseconds.
            mInserts.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
            Toast.makeText(context, R.string.created_playlist, Toast.LENGTH_SHORT).show();
            // The insert result is not used; the new row's id is looked up again by name on the
            // next line.
            context.getContentResolver().insert(mUri, mInserts);

            // getPlayListId returns the id as a string, which is parsed back to a long for the
            // members URI.
            addSongToPlaylist(songs, Long.parseLong(getPlayListId(playListName)), context);
            // Local broadcast that lets in-app receivers registered for this action reload the
            // playlist names.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME"));
            if (alertbox != null)
                alertbox.dismiss();
            // newPlaylistDialog is set by createPlaylistDialog, which must have run first;
            // alertbox is only set once one of the chooser dialogs has been shown, hence its null
            // check.
            newPlaylistDialog.dismiss();
        } else {
            // Name taken: a confirmation dialog asks whether to replace the existing playlist,
            // reusing the deleteDialog field.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.delete_dialog_item, null);
            ImageView ok = dialogView.findViewById(R.id.img_ok);
            ImageView cancel = dialogView.findViewById(R.id.img_cancel);
            builder.setView(dialogView);
            deleteDialog = builder.create();
            Window deleteWindow = deleteDialog.getWindow();
            deleteWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteWindow.getAttributes().gravity = Gravity.CENTER;
            deleteDialog.show();
            deleteWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The id is resolved by name at tap time, then its row is deleted from the
                    // playlists table.
                    String deleteID = getPlayListId(playListName);

                    String whereClause = MediaStore.Audio.Playlists._ID + "=?";
                    String[] whereArgs = new String[]{deleteID};
                    context.getContentResolver().delete(mUri, whereClause, whereArgs);
                    // With isFragment the playlist is recreated here directly; mInserts was left
                    // empty in this branch, so it is filled now.
                    if (isFragment) {
                        mInserts.put(MediaStore.Audio.Playlists.NAME, playListName);
                        mInserts.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
                        Toast.makeText(context, R.string.created_playlist, Toast.LENGTH_SHORT).show();
                        context.getContentResolver().insert(mUri, mInserts);
                        addSongToPlaylist(songs, Long.parseLong(getPlayListId(playListName)), context);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME"));
                    } else {

                        // Without isFragment, the recursive call finds the name free after the
                        // delete and takes the first branch, which creates, fills, broadcasts and
                        // dismisses.
                        createPlaylist(playListName, songs, isFragment);
                    }

                    deleteDialog.dismiss();
                    if (alertbox != null)
                        alertbox.dismiss();
                    newPlaylistDialog.dismiss();
                }
            });
            // Cancel leaves the existing playlist as it was and closes both the confirmation and
            // the name dialog.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                    newPlaylistDialog.dismiss();
                }
            });
        }


    }

    //Check playListName is duplicate ?
    public boolean checkPlaylistName(String name) {
        // A null or empty name never queries and returns false.
        if (name != null && !name.isEmpty()) {
            Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
            Cursor existingList = context.getContentResolver().query(uri, projection, null, null, null);
            if (existingList != null) {
                if (existingList.moveToFirst()) {
                    do {
                        // Compared with String.equals, so "Rock" and "rock" count as different
                        // names; rows with a null name are skipped.
                        String playlistName = existingList.getString(existingList.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        if (playlistName != null && playlistName.equals(name)) {
                            // Closed before the early return, because the close after the loop is
                            // not reached on a match.
                            existingList.close();
                            return true;
                        }
                    } while (existingList.moveToNext());
                }
                existingList.close();
            }
        }
        // Also returned when the query gives a null cursor or no rows.
        return false;
    }

    /**
     * Shows the name entry dialog; confirming a non-empty name hands it, the songs and isFragment
     * to createPlaylist.
     */
    public void createPlaylistDialog(ArrayList<SongInfoModel> songs, Boolean isFragment) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.create_playlist, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        EditText playlistTitle = dialogView.findViewById(R.id.playlist_title);
        // The button fields are replaced on each call, so they point at the latest dialog's
        // buttons.
        okImageButton = dialogView.findViewById(R.id.ok_playlist);
        cancelImageButton = dialogView.findViewById(R.id.img_cancel_playlist);
        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String playlistName = playlistTitle.getText().toString();
                // An empty name is rejected here, so createPlaylist only sees non-empty names from
                // this dialog.
                if (playlistName.isEmpty()) {
                    Toast.makeText(context, R.string.empty_toast, Toast.LENGTH_SHORT).show();
                } else {
                    createPlaylist(playlistName, songs, isFragment);
                    // Where the activity shows txt_title, the title is reset to the settings text
                    // after a create attempt.
                    TextView txtTitle = ((Activity) context).findViewById(R.id.txt_title);
                    if (txtTitle != null) {
                        txtTitle.setText(R.string.settings);
                    }
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the typed name before closing, so the view holds no stale text.
                playlistTitle.setText("");
                TextView txtTitle = ((Activity) context).findViewById(R.id.txt_title);
                if (txtTitle != null) {
                    txtTitle.setText(R.string.settings);
                }
                newPlaylistDialog.dismiss();
            }
        });
        // The button listeners above read newPlaylistDialog when tapped, which is after this
        // assignment has run.
        newPlaylistDialog = builder.create();
        newPlaylistDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        newPlaylistDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_arc);
        newPlaylistDialog.show();
        // Pans the window for the keyboard and asks for the keyboard to stay visible while the
        // name is typed.
        newPlaylistDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * @param audio       : song object to delete
     * @param positions   : list of indexes to delete
     * @param deleteSongs : songs to be deleted
     */
    public boolean deleteFile(Activity activity, SongInfoModel audio, ArrayList<Integer> positions, ArrayList<SongInfoModel> deleteSongs, ArrayList<SongInfoModel> songs, SongAdapter adapter, final PlaylistUserAdapter playlistUserAdapter) {

        // Source of the stored queue that deleted files are removed from.
        StorageUtil storageUtil = new StorageUtil(context);
        // No queue stored yet (nothing played) counts as an empty queue.
        final ArrayList<SongInfoModel> audioList = storageUtil.loadAudio() != null ? storageUtil.loadAudio() : new ArrayList<SongInfoModel>();

        // File paths are copied from deleteSongs now, when the dialog opens; the confirmation
        // handler works from this array.
        final String[] songList = new String[deleteSongs.size()];

        for (int i = 0; i < deleteSongs.size(); i++) {
            String song = deleteSongs.get(i).getData();
            songList[i] = song;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.delete_dialog, null);

        ImageView ok = dialogView.findViewById(R.id.img_ok);
        ImageView cancel = dialogView.findViewById(R.id.img_cancel);
        TextView textView = dialogView.findViewById(R.id.txt_msg);
        // One song gets a message with its name; otherwise the text is built from two strings
        // around the count, e.g. 3 songs gives the first string, " 3 ", then the second.
        if (audio != null) {

            textView.setText(context.getResources().getString(R.string.txt_delete, audio.getSongName()));
        } else {

            textView.setText(context.getString(R.string.txt_delete_songs) + " " + deleteSongs.size() + " " + context.getString(R.string.txt_delete_songs2));
        }
        builder.setView(dialogView);
        deleteDialog = builder.create();
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled while files are removed so a second tap does not run the loop again;
                // re-enabled at the end.
                v.setEnabled(false);
                ArrayList<SongInfoModel> removed = new ArrayList<>();
                for (int i = 0; i < songList.length; i++) {
                    File path = new File(songList[i]);
                    // A missing file only shows a toast; it is not deleted, scanned or removed
                    // from the stored queue.
                    if (path.exists()) {

                        if (path.delete()) {
                            deleted = true;
                            // The media scanner drops the gone file from the media store.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));

                            // Queue entries match by equal file path; they are gathered in removed
                            // and taken out after the loop, so audioList is not changed while it
                            // is being walked.
                            for (int j = 0; j < audioList.size(); j++) {

                                if (songList[i].equals(audioList.get(j).getData())) {

                                    removed.add(audioList.get(j));
                                }

                            }


                        } else {

                            deleted = false;
                        }

                    } else {
                        Toast.makeText(context, " File Not Found ", Toast.LENGTH_SHORT).show();
                    }
                }

                // The trimmed queue is saved back, so later loads of the stored queue no longer
                // list deleted files.
                audioList.removeAll(removed);
                storageUtil.storeAudio(audioList);
                // songs loses every entry of deleteSongs, by their equals, whatever the result of
                // each file delete.
                songs.removeAll(deleteSongs);

                // positions is cleared after the refresh so the selection no longer points at
                // removed indexes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());

                    positions.clear();

                }
                // Same refresh for the playlist-screen adapter when that is the one passed in.
                if (playlistUserAdapter != null) {
                    playlistUserAdapter.notifyDataSetChanged();
                    playlistUserAdapter.notifyItemRangeChanged(0, playlistUserAdapter.getItemCount());

                    positions.clear();

                }
                deleteDialog.dismiss();
                v.setEnabled(true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without touching any file, list or store.
                deleteDialog.dismiss();
            }
        });
        return deleted;
    }

    /* Function to edit tags */
    public void editTags(Activity activity, SongInfoModel song) {
        // Shows an editor prefilled from the file's current tags; submit writes only the boxes
        // that are not empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.edit_tag_dialog, null);
        builder.setView(dialogView);
        editTagbox = builder.create();
        editTagbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setLayout makes the dialog span the screen width, with height following its content.
        editTagbox.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editTagbox.show();

        /* Edit text id */

        EditText edittitle = dialogView.findViewById(R.id.edt_song_title);
        EditText editartist = dialogView.findViewById(R.id.edt_artist);
        EditText editalbum = dialogView.findViewById(R.id.edt_album);
        EditText editgenre = dialogView.findViewById(R.id.edt_genre);
        EditText editYear = dialogView.findViewById(R.id.edt_year);
        EditText editTrackNumber = dialogView.findViewById(R.id.edt_track_number);

        ImageView submit = dialogView.findViewById(R.id.img_submit);
        ImageView cancel = dialogView.findViewById(R.id.img_tag_cancel);

        // The song's data path locates the file for both the initial read and the later write.
        final File f = new File(song.getData());
        try {
            // AudioFileIO reads the file in a format-specific way; a file it cannot parse lands in
            // one of the catches below.
            AudioFile af = AudioFileIO.read(f);
            // getTag can return null for a file without a tag; the calls below would then throw
            // and the general catch leaves every box empty.
            Tag tag = af.getTag();
            String artist = tag.getFirst(FieldKey.ARTIST);
            String album = tag.getFirst(FieldKey.ALBUM);
            String title = tag.getFirst(FieldKey.TITLE);
            String genre = tag.getFirst(FieldKey.GENRE);
            String year = tag.getFirst(FieldKey.YEAR);
            String track_number = tag.getFirst(FieldKey.TRACK);
            String disc_number = tag.getFirst(FieldKey.DISC_NO);
            String composer = tag.getFirst(FieldKey.COMPOSER);
            String album_artist = tag.getFirst(FieldKey.ARTIST_SORT);
            // Prefills each box with the first value of its tag field.
            edittitle.setText(title);
            editartist.setText(artist);
            editalbum.setText(album);
            editgenre.setText(genre);
            editYear.setText(year);
            editTrackNumber.setText(track_number);

        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioFile audioFile;
                String title = edittitle.getText().toString();
                String artist = editartist.getText().toString();
                String album = editalbum.getText().toString();
                String genre = editgenre.getText().toString();
                String year = editYear.getText().toString();
                String track = editTrackNumber.getText().toString();
                try {
                    // The file is read again at submit, so the write starts from the tag as it is
                    // on disk now.
                    audioFile = AudioFileIO.read(f);
                    // Creates a default tag if the file has none, so the fields can still be set.
                    Tag tag = audioFile.getTagOrCreateAndSetDefault();

                    // An empty box leaves that field of the tag as it was; only non-empty entries
                    // are written, each replacing the field's value.
                    if (!artist.isEmpty()) {
                        tag.setField(FieldKey.ARTIST, artist);
                    }
                    if (!album.isEmpty()) {
                        tag.setField(FieldKey.ALBUM, album);
                    }
                    if (!title.isEmpty()) {
                        tag.setField(FieldKey.TITLE, title);
                    }
                    if (!track.isEmpty()) {
                        tag.setField(FieldKey.TRACK, track);
                    }
                    if (!year.isEmpty()) {
                        tag.setField(FieldKey.YEAR, year);
                    }
                    if (!genre.isEmpty()) {
                        tag.setField(FieldKey.GENRE, genre);
                    }
                    // Writes the tag back to the file; any exception from the read, the setField
                    // calls or the write shows the failure toast instead.
                    AudioFileIO.write(audioFile);
                    // The media scanner reads the new tags into the media store; the song lists
                    // then reload.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                    // Local broadcast for in-app receivers listening for tag changes.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS"));
                    Toast.makeText(context, context.getString(R.string.updated_tag), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.not_updated_tag), Toast.LENGTH_SHORT).show();
                }
                // The editor closes after both success and failure.
                editTagbox.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the editor without reading the boxes or touching the file.
                editTagbox.dismiss();
            }
        });
    }


    /**
     * Looks up a playlist by exact name and returns the _ID of the first matching row as a string;
     * when no row matches it returns an empty string.
     */
    public String getPlayListId(String playListName) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String whereClause = MediaStore.Audio.Playlists.NAME + "=?";
        String[] whereArgs = new String[]{playListName};
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME};
        // The name is bound through whereArgs, so quotes in a playlist name do not break the where
        // clause.
        Cursor cursor = context.getContentResolver().query(uri, projection, whereClause, whereArgs, null);
        int count = cursor.getCount();
        String playlistId = "";
        if (count > 0) {
            cursor.moveToFirst();
            playlistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
            cursor.close();
        }
        return playlistId;
    }

    /**
     * Puts the three headers at positions 0 to 2 of the shared list, then appends every MediaStore
     * playlist with its id. On an empty list with one playlist Road (id 12) the result is [play
     * next, queue, add new, Road(12)]; rows already in the list end up after the new headers.
     */
    public ArrayList<PlaylistsModel> getPlaylist() {
        String next = context.getString(R.string.play_next);
        String queue = context.getString(R.string.play_queue);
        String addnew = context.getString(R.string.add_new_playlist);

        playlistmodel = new PlaylistsModel(next);
        playlists.add(0, playlistmodel);

        playlistmodel = new PlaylistsModel(queue);
        playlists.add(1, playlistmodel);

        playlistmodel = new PlaylistsModel(addnew);
        playlists.add(2, playlistmodel);

        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // A null projection returns every column; the loop reads only _ID and NAME.
        Cursor existingList = context.getContentResolver().query(uri, null, null, null, null);
        if (existingList != null) {
            if (existingList.moveToFirst()) {
                do {
                    // Each stored playlist keeps its MediaStore id, which addSongToPlaylist later
                    // uses to build the members URI.
                    long _id = existingList.getLong(existingList.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String listName = existingList.getString(existingList.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    playlistmodel = new PlaylistsModel(listName, _id);
                    playlists.add(playlistmodel);
                } while (existingList.moveToNext());
            }
            existingList.close();
        }

        return playlists;
    }

    /**
     * Same as getPlaylist with a single header row, the new-playlist entry at 0, which matches
     * addToPlaylistForNPS.
     */
    public ArrayList<PlaylistsModel> getPlaylistForNPS() {

        String addnew = context.getString(R.string.add_new_playlist);

        playlistmodel = new PlaylistsModel(addnew);
        playlists.add(0, playlistmodel);

        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor existingList = context.getContentResolver().query(uri, null, null, null, null);
        if (existingList != null) {
            if (existingList.moveToFirst()) {
                do {
                    long _id = existingList.getLong(existingList.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String listName = existingList.getString(existingList.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    playlistmodel = new PlaylistsModel(listName, _id);
                    playlists.add(playlistmodel);
                } while (existingList.moveToNext());
            }
            existingList.close();
        }

        return playlists;
    }

    /**
     * Function to get playlist
     */
    public ArrayList<PlaylistsModel> getPlaylistForMultiSelect() {
        String queue = context.getString(R.string.play_queue);
        String addnew = context.getString(R.string.add_new_playlist);

        playlistmodel = new PlaylistsModel(queue);
        playlists.add(0, playlistmodel);

        playlistmodel = new PlaylistsModel(addnew);
        playlists.add(1, playlistmodel);

        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Every stored playlist is appended after the headers, each with its id for
        // addSongToPlaylist.
        Cursor existingList = context.getContentResolver().query(uri, null, null, null, null);
        if (existingList != null) {
            if (existingList.moveToFirst()) {
                do {
                    long _id = existingList.getLong(existingList.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String listName = existingList.getString(existingList.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    playlistmodel = new PlaylistsModel(listName, _id);
                    playlists.add(playlistmodel);
                } while (existingList.moveToNext());
            }
            existingList.close();
        }

        return playlists;
    }

    /**
     * Makes the song's file the default ringtone; a null song does nothing.
     */
    public void setRingtone(SongInfoModel song) {
        if (song != null) {
            final File file = new File(song.getData());
            // These values are used only when a new media-store row has to be inserted for the
            // file.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, song.getSongName());
            // The MIME type is written as audio/mp3 on an inserted row whatever the file's real
            // format.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, song.getArtistName());
            values.put(MediaStore.Audio.Media.ALBUM, song.getAlbum());
            values.put(MediaStore.Audio.Media.DURATION, song.getDuration());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);


            // Picks the internal or external audio content URI depending on where the path lives.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // A song the media store already holds keeps its row, and so its place in the library
            // and in its playlists: that row is marked as a ringtone. Only a file the store lacks
            // gets a new row.
            Uri newUri = null;
            // Finds a row whose DATA column equals the file's absolute path; getLong(0) is its
            // _ID, the only column projected.
            Cursor existing = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (existing != null) {
                if (existing.moveToFirst()) {
                    newUri = ContentUris.withAppendedId(uri, existing.getLong(0));
                }
                existing.close();
            }
            if (newUri != null) {
                ContentValues ringtone = new ContentValues();
                ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                // An existing row has only IS_RINGTONE changed; its other columns stay as they
                // are.
                context.getContentResolver().update(newUri, ringtone, null, null);
            } else {
                // insert returns the URI of the new row, which becomes the ringtone below.
                newUri = context.getContentResolver().insert(uri, values);
            }

            // The row's URI becomes the default ringtone; changing it requires the system
            // write-settings permission.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        }
    }

    /**
     * Shares a local song file through the system chooser; songs whose path starts with "http" are
     * treated as online and only get a toast.
     */
    public void shareSong(SongInfoModel songModel) {
        try {
            String songPath = songModel.getData();
            if (!songPath.startsWith("http")) {
                Uri songUri = Uri.parse("");
                File songFile = new File(songModel.getData());
                if (context != null)
                    songUri = FileProvider.getUriForFile(context, "com.pelnotra.musicana.pro.provider", songFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, songUri);
                shareIntent.setDataAndType(songUri, "audio/*");
                // Lets the receiving app read the content URI without storage permission of its
                // own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (context != null)
                    context.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
            } else {
                Toast.makeText(context, "Cannot share online songs", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {

        }
    }

}
