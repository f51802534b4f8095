package com.pelnotra.musicana.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Renames and deletes the user's playlists, which live in MediaStore (ids are MediaStore playlist
 * ids). After a change the main screen is told to reload its playlists.
 */
public class DataBaseHelper {

    private static DataBaseHelper sInstance;
    private final Context context;

    private DataBaseHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBaseHelper(context);
        }
        return sInstance;
    }

    /**
     * @return 1 when the playlist got the new name, 0 when another playlist already has it (or
     * nothing was renamed)
     */
    public int updatePlaylistName(String newName, long playlistId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{newName}, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return 0;
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        int updated = context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
        if (updated > 0) {
            sendPlaylistUpdate();
            return 1;
        }
        return 0;
    }

    /** Deletes the playlist (its member rows go with it); returns the number of playlists deleted. */
    public int deletePlaylist(long playlistId) {
        int deleted = context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
        if (deleted > 0) {
            sendPlaylistUpdate();
        }
        return deleted;
    }

    private void sendPlaylistUpdate() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME"));
    }
}
