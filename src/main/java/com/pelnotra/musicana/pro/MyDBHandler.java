/*
 * Keeps a SQLite table of played songs keyed by their data path. Each row holds the song's
 * details, a play count and a last-played sequence number. addSong raises both numbers in one
 * transaction. The two getters read every row back as SongInfoModel objects through the shared
 * getSongs, sorted by count or by recency.
 */
package com.pelnotra.musicana.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnotra.musicana.pro.models.SongInfoModel;

import java.util.ArrayList;

/**
 * Play history: one row per song (by file path or stream address), with how often and how
 * lately it was played. Feeds the "Most played" and "Recently played" playlists.
 */
public class MyDBHandler extends SQLiteOpenHelper {

    /**
     * Raising this version runs onUpgrade, which drops the table and so wipes all history.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "musicana_history.db";

    private static final String TABLE_SONGS = "played_songs";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_SONG_ID = "song_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_ARTIST = "artist";
    private static final String COLUMN_ARTIST_ID = "artist_id";
    private static final String COLUMN_ALBUM = "album";
    private static final String COLUMN_ALBUM_ID = "album_id";
    private static final String COLUMN_ALBUM_ART = "album_art";
    private static final String COLUMN_DATE_ADDED = "date_added";
    private static final String COLUMN_YEAR = "year";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_PLAY_COUNT = "play_count";
    /** Grows by one with every play: the order of the last plays. */
    private static final String COLUMN_LAST_PLAYED = "last_played";

    public MyDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // data is the primary key, so each path has at most one row; the two counters default to 0
        // and may not be null.
        db.execSQL("CREATE TABLE " + TABLE_SONGS + " ("
                + COLUMN_DATA + " TEXT PRIMARY KEY, "
                + COLUMN_SONG_ID + " INTEGER, "
                + COLUMN_TITLE + " TEXT, "
                + COLUMN_ARTIST + " TEXT, "
                + COLUMN_ARTIST_ID + " TEXT, "
                + COLUMN_ALBUM + " TEXT, "
                + COLUMN_ALBUM_ID + " INTEGER, "
                + COLUMN_ALBUM_ART + " TEXT, "
                + COLUMN_DATE_ADDED + " TEXT, "
                + COLUMN_YEAR + " INTEGER, "
                + COLUMN_DURATION + " INTEGER, "
                + COLUMN_PLAY_COUNT + " INTEGER NOT NULL DEFAULT 0, "
                + COLUMN_LAST_PLAYED + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: every recorded play is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONGS);
        onCreate(db);
    }

    /** Records one play of the song. */
    public void addSong(SongInfoModel song) {
        // Songs without a path are ignored, since the path is the row's key.
        if (song == null || song.getData() == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The reads and the write share one transaction; if anything throws, endTransaction runs
        // without setTransactionSuccessful and rolls the write back.
        db.beginTransaction();
        try {
            // lastPlayed is a counter, not a time: it is one more than the highest value stored,
            // e.g. 41 when the highest is 40.
            long lastPlayed = 1;
            Cursor max = db.rawQuery("SELECT MAX(" + COLUMN_LAST_PLAYED + ") FROM " + TABLE_SONGS, null);
            if (max.moveToFirst()) {
                lastPlayed = max.getLong(0) + 1;
            }
            max.close();

            // The play count stays 0 for a song not yet in the table, so its first play stores 1.
            int count = 0;
            Cursor existing = db.query(TABLE_SONGS, new String[]{COLUMN_PLAY_COUNT}, COLUMN_DATA + " = ?",
                    new String[]{song.getData()}, null, null, null);
            boolean known = existing.moveToFirst();
            if (known) {
                count = existing.getInt(0);
            }
            existing.close();

            ContentValues values = new ContentValues();
            values.put(COLUMN_DATA, song.getData());
            values.put(COLUMN_SONG_ID, song.getSongID());
            values.put(COLUMN_TITLE, song.getSongName());
            values.put(COLUMN_ARTIST, song.getArtistName());
            values.put(COLUMN_ARTIST_ID, song.getArtistID());
            values.put(COLUMN_ALBUM, song.getAlbum());
            values.put(COLUMN_ALBUM_ID, song.getAlbumID());
            values.put(COLUMN_ALBUM_ART, song.getAlbumIDArtwork());
            values.put(COLUMN_DATE_ADDED, song.getDate());
            values.put(COLUMN_YEAR, song.getYear());
            values.put(COLUMN_DURATION, song.duration);
            // Every column is rewritten on each play, so the row takes the song's latest details
            // along with the raised count.
            values.put(COLUMN_PLAY_COUNT, count + 1);
            values.put(COLUMN_LAST_PLAYED, lastPlayed);
            // An update for a known path and an insert otherwise together act as an upsert on
            // data.
            if (known) {
                db.update(TABLE_SONGS, values, COLUMN_DATA + " = ?", new String[]{song.getData()});
            } else {
                db.insert(TABLE_SONGS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Played songs, most often played first. */
    public ArrayList<SongInfoModel> getMostPlayed() {
        // Songs with equal play counts are ordered by their most recent play.
        return getSongs(COLUMN_PLAY_COUNT + " DESC, " + COLUMN_LAST_PLAYED + " DESC");
    }

    /** Played songs, last played first. */
    public ArrayList<SongInfoModel> getRecentlyPlayed() {
        return getSongs(COLUMN_LAST_PLAYED + " DESC");
    }

    /**
     * Builds one model per row with the ten-argument SongInfoModel constructor; orderBy is a raw
     * SQL ORDER BY clause.
     */
    private ArrayList<SongInfoModel> getSongs(String orderBy) {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        // All rows are read, with no limit, in the given order.
        Cursor cursor = getReadableDatabase().query(TABLE_SONGS, null, null, null, null, null, orderBy);
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Nullable columns are checked with isNull, so a missing year, duration or album id
            // stays null in the model instead of becoming 0.
            SongInfoModel song = new SongInfoModel(
                    cursor.getLong(cursor.getColumnIndex(COLUMN_SONG_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_DATE_ADDED)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_ALBUM)),
                    cursor.isNull(cursor.getColumnIndex(COLUMN_YEAR)) ? null : cursor.getInt(cursor.getColumnIndex(COLUMN_YEAR)),
                    cursor.isNull(cursor.getColumnIndex(COLUMN_DURATION)) ? null : cursor.getLong(cursor.getColumnIndex(COLUMN_DURATION)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_DATA)),
                    cursor.isNull(cursor.getColumnIndex(COLUMN_ALBUM_ID)) ? null : cursor.getLong(cursor.getColumnIndex(COLUMN_ALBUM_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_ALBUM_ART)));
            // Artist id and play count are not constructor arguments, so they are set after the
            // model is built.
            song.setArtistID(cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST_ID)));
            song.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_PLAY_COUNT)));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
