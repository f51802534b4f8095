/*
 * Stand-in for Android's media store (the device's MediaProvider, authority "media"), for running the app under
 * Robolectric, where nothing answers content://media. The start and the tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * It keeps MediaStore's audio tables in SQLite and fills them by scanning music files (tags read with jaudiotagger):
 * audio/media, audio/albums, audio/artists, audio/artists/<id>/albums, audio/genres, audio/genres/<id>/members,
 * audio/playlists, audio/playlists/<id>/members (with MediaStore's "?move=true" update), file, album art at
 * audio/albumart/<album_id>, and an empty images/thumbnails (Glide looks there first). Ids and URIs are made the
 * way MediaStore makes them; queries pass projections, selections and sort orders to SQLite as MediaStore does;
 * inserts, updates and deletes do real work and notify observers. Only what the app and its libraries call.
 *
 * One store answers both volumes, "external" and "internal": Robolectric's storage does not lie under /storage, so
 * MediaStore.Audio.Media.getContentUriForPath names the internal volume for the app's music files.
 *
 * Scanning: call(uri, "scan_file", "/path/to/file/or/folder", null) (or scan(Context, String)), the call that
 * MediaScannerConnection.scanFile makes on Android 10 and later, adds, updates or removes the rows of that file, or
 * of every music file under that folder; so does the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for a file:// URI.
 */
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    public static final String SCAN_FILE = "scan_file";
    public static final String UNKNOWN = "<unknown>";
    private static final List<String> MUSIC_EXTENSIONS =
            Arrays.asList("mp3", "wav", "m4a", "aac", "flac", "ogg", "oga", "opus", "wma", "amr", "mid", "3gp");
    // Kept so the logger (and its OFF level) is not collected.
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    // audio columns shown by every audio view, besides _id
    private static final String AUDIO_COLUMNS = "a._data AS _data, a._display_name AS _display_name, a._size AS _size,"
            + " a.mime_type AS mime_type, a.title AS title, a.title_key AS title_key, a.artist_id AS artist_id,"
            + " ar.artist AS artist, ar.artist_key AS artist_key, a.album_id AS album_id, al.album AS album,"
            + " al.album_key AS album_key, a.duration AS duration, a.track AS track, a.year AS year,"
            + " a.composer AS composer, a.date_added AS date_added, a.date_modified AS date_modified,"
            + " a.is_music AS is_music, a.is_ringtone AS is_ringtone, a.is_alarm AS is_alarm,"
            + " a.is_notification AS is_notification, a.is_podcast AS is_podcast, a.bookmark AS bookmark";
    private static final String AUDIO_JOIN = " FROM audio a LEFT JOIN artists ar ON ar._id = a.artist_id"
            + " LEFT JOIN albums al ON al._id = a.album_id";

    // the store registered last; a new registration closes the one before
    private static MediaStoreProvider current;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        TAGGER_LOG.setLevel(Level.OFF);
        synchronized (MediaStoreProvider.class) {
            if (current != null) {
                current.helper.close();
                try {
                    current.getContext().unregisterReceiver(current.scanRequests);
                } catch (IllegalArgumentException e) {
                    // that test's application is gone, and its receivers with it
                }
            }
            current = this;
        }
        IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFilter.addDataScheme("file");
        getContext().registerReceiver(scanRequests, scanFilter);
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT,"
                        + " artist_id INTEGER, album_id INTEGER, duration INTEGER, track INTEGER, year INTEGER,"
                        + " composer TEXT, date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1,"
                        + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " is_podcast INTEGER DEFAULT 0, bookmark INTEGER)");
                db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE, artist_key TEXT)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_key TEXT,"
                        + " album_group TEXT, UNIQUE (album, album_group))");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " genre_id INTEGER, UNIQUE (audio_id, genre_id))");
                db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER,"
                        + " width INTEGER, height INTEGER)");
                db.execSQL("CREATE VIEW audio_v AS SELECT a._id AS _id, " + AUDIO_COLUMNS + AUDIO_JOIN);
                db.execSQL("CREATE VIEW albums_v AS SELECT al._id AS _id, al._id AS album_id, al.album AS album,"
                        + " al.album_key AS album_key, MAX(ar.artist) AS artist, MAX(a.artist_id) AS artist_id,"
                        + " COUNT(a._id) AS numsongs, MIN(a.year) AS minyear, MAX(a.year) AS maxyear"
                        + " FROM albums al JOIN audio a ON a.album_id = al._id LEFT JOIN artists ar ON ar._id = a.artist_id"
                        + " GROUP BY al._id");
                db.execSQL("CREATE VIEW artists_v AS SELECT ar._id AS _id, ar.artist AS artist, ar.artist_key AS artist_key,"
                        + " COUNT(DISTINCT a.album_id) AS number_of_albums, COUNT(a._id) AS number_of_tracks"
                        + " FROM artists ar JOIN audio a ON a.artist_id = ar._id GROUP BY ar._id");
                db.execSQL("CREATE VIEW artist_albums_v AS SELECT al._id AS _id, al._id AS album_id, al.album AS album,"
                        + " al.album_key AS album_key, ar.artist AS artist, a.artist_id AS artist_id,"
                        + " (SELECT COUNT(*) FROM audio x WHERE x.album_id = al._id) AS numsongs,"
                        + " COUNT(a._id) AS numsongs_by_artist, MIN(a.year) AS minyear, MAX(a.year) AS maxyear"
                        + " FROM audio a JOIN albums al ON al._id = a.album_id JOIN artists ar ON ar._id = a.artist_id"
                        + " GROUP BY a.artist_id, a.album_id");
                db.execSQL("CREATE VIEW genres_members_v AS SELECT a._id AS _id, a._id AS audio_id, g.genre_id AS genre_id, "
                        + AUDIO_COLUMNS + AUDIO_JOIN + " JOIN audio_genres_map g ON g.audio_id = a._id");
                db.execSQL("CREATE VIEW playlists_members_v AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                        + " m.playlist_id AS playlist_id, m.play_order AS play_order, " + AUDIO_COLUMNS + AUDIO_JOIN
                        + " JOIN audio_playlists_map m ON m.audio_id = a._id");
                db.execSQL("CREATE VIEW files_v AS SELECT a._id AS _id, 2 AS media_type, " + AUDIO_COLUMNS + AUDIO_JOIN);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // ---- URIs -------------------------------------------------------------------------------------------------

    /** What a URI names: a view or table, an optional row or parent id, and the volume. */
    private static final class Target {
        String view;        // view read by queries
        String table;       // table written by insert/update/delete
        String idColumn;    // column the id in the path selects
        String id;          // id in the path, if any
        String parentColumn; // column the parent id selects (members, artist albums)
        String parent;
        String defaultSort;
    }

    private static Target match(Uri uri) {
        List<String> s = uri.getPathSegments();
        Target t = new Target();
        if (s.isEmpty()) throw new IllegalArgumentException("Unknown URI " + uri);
        if (s.size() >= 2 && "file".equals(s.get(1))) {
            t.view = "files_v";
            t.table = "audio";
            t.idColumn = "_id";
            if (s.size() == 3) t.id = s.get(2);
            return t;
        }
        if (s.size() >= 3 && "images".equals(s.get(1)) && "thumbnails".equals(s.get(2))) {
            // Glide asks here first for any media store URI; the device has no picture thumbnails of music
            t.view = "thumbnails";
            return t;
        }
        if (s.size() < 3 || !"audio".equals(s.get(1))) throw new IllegalArgumentException("Unknown URI " + uri);
        String kind = s.get(2);
        if (s.size() >= 4) t.id = s.get(3);
        switch (kind) {
            case "media":
                t.view = "audio_v";
                t.table = "audio";
                t.idColumn = "_id";
                t.defaultSort = "title COLLATE NOCASE";
                break;
            case "albums":
                t.view = "albums_v";
                t.table = "albums";
                t.idColumn = "_id";
                t.defaultSort = "album COLLATE NOCASE";
                break;
            case "artists":
                t.view = "artists_v";
                t.table = "artists";
                t.idColumn = "_id";
                t.defaultSort = "artist COLLATE NOCASE";
                if (s.size() >= 5 && "albums".equals(s.get(4))) {
                    t.view = "artist_albums_v";
                    t.table = null;
                    t.parentColumn = "artist_id";
                    t.parent = t.id;
                    t.id = null;
                    t.defaultSort = "album COLLATE NOCASE";
                }
                break;
            case "genres":
                t.view = "genres";
                t.table = "genres";
                t.idColumn = "_id";
                t.defaultSort = "name COLLATE NOCASE";
                if (s.size() >= 5 && "members".equals(s.get(4))) {
                    t.view = "genres_members_v";
                    t.table = null;
                    t.parentColumn = "genre_id";
                    t.parent = t.id;
                    t.id = s.size() >= 6 ? s.get(5) : null;
                    t.idColumn = "audio_id";
                    t.defaultSort = "title COLLATE NOCASE";
                }
                break;
            case "playlists":
                t.view = "audio_playlists";
                t.table = "audio_playlists";
                t.idColumn = "_id";
                t.defaultSort = "name COLLATE NOCASE";
                if (s.size() >= 5 && "members".equals(s.get(4))) {
                    t.view = "playlists_members_v";
                    t.table = "audio_playlists_map";
                    t.parentColumn = "playlist_id";
                    t.parent = t.id;
                    t.id = s.size() >= 6 ? s.get(5) : null;
                    t.idColumn = "_id";
                    t.defaultSort = "play_order";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return t;
    }

    /** The URI's own conditions (parent and row id), as "?" parameters, joined with the caller's selection. */
    private static String where(Target t, String selection, List<String> args, String[] selectionArgs) {
        StringBuilder w = new StringBuilder();
        if (t.parent != null) {
            if (w.length() > 0) w.append(" AND ");
            w.append(t.parentColumn).append("=?");
            args.add(t.parent);
        }
        if (t.id != null) {
            if (w.length() > 0) w.append(" AND ");
            w.append(t.idColumn).append("=?");
            args.add(t.id);
        }
        if (selection != null && !selection.trim().isEmpty()) {
            if (w.length() > 0) w.append(" AND ");
            w.append("(").append(selection).append(")");
        }
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return w.length() == 0 ? null : w.toString();
    }

    // ---- query ------------------------------------------------------------------------------------------------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = match(uri);
        List<String> args = new ArrayList<>();
        String w = where(t, selection, args, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t.view);
        String sort = sortOrder != null ? sortOrder : t.defaultSort;
        Cursor c = qb.query(helper.getReadableDatabase(), projection, w, args.toArray(new String[0]), null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        Target t = match(uri);
        if ("audio_v".equals(t.view)) return t.id == null ? "vnd.android.cursor.dir/audio" : "vnd.android.cursor.item/audio";
        if ("audio_playlists".equals(t.view)) return t.id == null ? "vnd.android.cursor.dir/playlist" : "vnd.android.cursor.item/playlist";
        return null;
    }

    // ---- insert -----------------------------------------------------------------------------------------------

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        switch (t.table == null ? "" : t.table) {
            case "audio":
                id = db.insert("audio", null, audioRow(db, v, true));
                break;
            case "audio_playlists":
                long now = System.currentTimeMillis() / 1000;
                if (!v.containsKey("date_added")) v.put("date_added", now);
                if (!v.containsKey("date_modified")) v.put("date_modified", now);
                id = db.insert("audio_playlists", null, v);
                break;
            case "audio_playlists_map":
                v.put("playlist_id", Long.parseLong(t.parent));
                if (!v.containsKey("play_order")) {
                    v.put("play_order", DatabaseUtils.longForQuery(db,
                            "SELECT IFNULL(MAX(play_order) + 1, 0) FROM audio_playlists_map WHERE playlist_id=?",
                            new String[]{t.parent}));
                }
                id = db.insert("audio_playlists_map", null, v);
                break;
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        notifyChange(uri);
        return row;
    }

    // ---- update -----------------------------------------------------------------------------------------------

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if ("audio_playlists_map".equals(t.table) && t.id != null && "true".equals(uri.getQueryParameter("move"))) {
            // MediaStore.Audio.Playlists.Members.moveItem: the id is the position the row leaves, PLAY_ORDER the
            // position it goes to (positions in play order).
            count = movePlaylistEntry(db, t.parent, Integer.parseInt(t.id), values.getAsInteger("play_order"));
        } else if (t.table == null) {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        } else {
            ContentValues v = new ContentValues(values);
            if ("audio".equals(t.table)) v = audioRow(db, v, false);
            List<String> args = new ArrayList<>();
            String w = where(t, selection, args, selectionArgs);
            count = db.update(t.table, v, rowsOf(t, w), args.toArray(new String[0]));
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    private int movePlaylistEntry(SQLiteDatabase db, String playlist, int from, int to) {
        if (from == to) return 0;
        db.beginTransaction();
        try {
            long fromOrder = orderAt(db, playlist, from);
            long toOrder = orderAt(db, playlist, to);
            String pl = playlist;
            db.execSQL("UPDATE audio_playlists_map SET play_order=-1 WHERE play_order=? AND playlist_id=?",
                    new Object[]{fromOrder, pl});
            if (from < to) {
                db.execSQL("UPDATE audio_playlists_map SET play_order=play_order-1"
                        + " WHERE play_order<=? AND play_order>? AND playlist_id=?", new Object[]{toOrder, fromOrder, pl});
            } else {
                db.execSQL("UPDATE audio_playlists_map SET play_order=play_order+1"
                        + " WHERE play_order>=? AND play_order<? AND playlist_id=?", new Object[]{toOrder, fromOrder, pl});
            }
            db.execSQL("UPDATE audio_playlists_map SET play_order=? WHERE play_order=-1 AND playlist_id=?",
                    new Object[]{toOrder, pl});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return Math.abs(to - from) + 1;
    }

    private static long orderAt(SQLiteDatabase db, String playlist, int position) {
        return DatabaseUtils.longForQuery(db, "SELECT play_order FROM audio_playlists_map WHERE playlist_id=?"
                + " ORDER BY play_order LIMIT 1 OFFSET ?", new String[]{playlist, String.valueOf(position)});
    }

    // ---- delete -----------------------------------------------------------------------------------------------

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = match(uri);
        if (t.table == null) return 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> args = new ArrayList<>();
        String w = where(t, selection, args, selectionArgs);
        int count;
        db.beginTransaction();
        try {
            String rows = rowsOf(t, w);
            String[] a = args.toArray(new String[0]);
            if ("audio".equals(t.table)) {
                db.delete("audio_playlists_map", "audio_id IN (SELECT _id FROM audio WHERE " + rows + ")", a);
                db.delete("audio_genres_map", "audio_id IN (SELECT _id FROM audio WHERE " + rows + ")", a);
            } else if ("audio_playlists".equals(t.table)) {
                db.delete("audio_playlists_map", "playlist_id IN (SELECT _id FROM audio_playlists WHERE " + rows + ")", a);
            }
            count = db.delete(t.table, rows, a);
            if ("audio".equals(t.table)) dropEmpty(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** The rows of the written table that the view's condition picks (views carry joined columns). */
    private static String rowsOf(Target t, String w) {
        return "_id IN (SELECT _id FROM " + t.view + (w == null ? "" : " WHERE " + w) + ")";
    }

    private static void dropEmpty(SQLiteDatabase db) {
        db.delete("artists", "_id NOT IN (SELECT artist_id FROM audio WHERE artist_id IS NOT NULL)", null);
        db.delete("albums", "_id NOT IN (SELECT album_id FROM audio WHERE album_id IS NOT NULL)", null);
        db.delete("genres", "_id NOT IN (SELECT genre_id FROM audio_genres_map)", null);
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null);
    }

    // ---- audio rows -------------------------------------------------------------------------------------------

    /** Turns artist and album names into ids (as MediaStore keeps them) and fills what an insert leaves out. */
    private static ContentValues audioRow(SQLiteDatabase db, ContentValues v, boolean insert) {
        if (v.containsKey("artist")) {
            v.put("artist_id", keyId(db, "artists", "artist", v.getAsString("artist")));
            v.remove("artist");
        }
        if (v.containsKey("album")) {
            v.put("album_id", albumId(db, v.getAsString("album"), null, v.getAsString("_data")));
            v.remove("album");
        }
        if (insert) {
            String data = v.getAsString("_data");
            File f = data == null ? null : new File(data);
            if (f != null && !v.containsKey("_display_name")) v.put("_display_name", f.getName());
            if (f != null && !v.containsKey("title")) v.put("title", baseName(f));
            if (f != null && !v.containsKey("_size")) v.put("_size", f.length());
            if (!v.containsKey("artist_id")) v.put("artist_id", keyId(db, "artists", "artist", UNKNOWN));
            if (!v.containsKey("album_id")) {
                v.put("album_id", albumId(db, f != null && f.getParentFile() != null
                        ? f.getParentFile().getName() : UNKNOWN, null, data));
            }
            long now = System.currentTimeMillis() / 1000;
            if (!v.containsKey("date_added")) v.put("date_added", now);
            if (!v.containsKey("date_modified")) v.put("date_modified", f != null ? f.lastModified() / 1000 : now);
        }
        if (v.containsKey("title")) v.put("title_key", key(v.getAsString("title")));
        return v;
    }

    private static long keyId(SQLiteDatabase db, String table, String column, String name) {
        if (name == null || name.trim().isEmpty()) name = UNKNOWN;
        Cursor c = db.query(table, new String[]{"_id"}, column + "=?", new String[]{name}, null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put(column, name);
        if (!"genres".equals(table)) v.put(column + "_key", key(name));
        return db.insert(table, null, v);
    }

    /**
     * As MediaStore groups albums: one title by one album artist or, without an album artist tag, one title in one
     * folder. Two albums of one title in two folders are two albums.
     */
    private static long albumId(SQLiteDatabase db, String album, String albumArtist, String path) {
        if (album == null || album.trim().isEmpty()) album = UNKNOWN;
        String group = albumArtist != null && !albumArtist.trim().isEmpty() ? "artist:" + albumArtist.trim()
                : "folder:" + (path == null ? "" : new File(path).getParent());
        Cursor c = db.query("albums", new String[]{"_id"}, "album=? AND album_group=?", new String[]{album, group},
                null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("album", album);
        v.put("album_key", key(album));
        v.put("album_group", group);
        return db.insert("albums", null, v);
    }

    private static String key(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    private static String baseName(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    // ---- scanning ---------------------------------------------------------------------------------------------

    /** Scans a music file or a folder (recursively) into the store registered for "media". */
    public static void scan(Context context, String path) {
        context.getContentResolver().call(Uri.parse("content://" + AUTHORITY), SCAN_FILE, path, null);
    }

    /**
     * MediaStore.scanFile's call, which MediaScannerConnection.scanFile makes on Android 10 and later: scans the path
     * and answers the file's row URI under Intent.EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (SCAN_FILE.equals(method) && arg != null) {
            File file = new File(arg);
            scanPath(file);
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(Uri.parse("content://media/external"), null);
            }
            Bundle out = new Bundle();
            Cursor c = helper.getReadableDatabase().query("audio", new String[]{"_id"}, "_data=?",
                    new String[]{file.getAbsolutePath()}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/media"), c.getLong(0)));
                }
            } finally {
                c.close();
            }
            return out;
        }
        return super.call(method, arg, extras);
    }

    /** The device's media scanner also answers the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for a file:// URI. */
    private final BroadcastReceiver scanRequests = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            if (data != null && data.getPath() != null) call(SCAN_FILE, data.getPath(), null);
        }
    };

    private void scanPath(File file) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = file.getAbsolutePath();
        File[] children = file.listFiles();
        if (file.isDirectory() && children != null) {
            // rows of files under this folder that are gone, then what the folder holds
            List<String> gone = new ArrayList<>();
            Cursor c = db.query("audio", new String[]{"_data"}, "substr(_data, 1, ?) = ?",
                    new String[]{String.valueOf(path.length() + 1), path + "/"}, null, null, null);
            try {
                while (c.moveToNext()) {
                    if (!new File(c.getString(0)).isFile()) gone.add(c.getString(0));
                }
            } finally {
                c.close();
            }
            for (String g : gone) scanPath(new File(g));
            Arrays.sort(children);
            for (File child : children) scanPath(child);
            return;
        }
        if (!file.isFile() || !isMusic(file)) {
            // a file that is gone leaves the store, as MediaStore's scanner does
            db.beginTransaction();
            try {
                String[] a = {path};
                db.delete("audio_playlists_map", "audio_id IN (SELECT _id FROM audio WHERE _data=?)", a);
                db.delete("audio_genres_map", "audio_id IN (SELECT _id FROM audio WHERE _data=?)", a);
                db.delete("audio", "_data=?", a);
                dropEmpty(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return;
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", file.getName());
        v.put("_size", file.length());
        v.put("mime_type", mimeType(file));
        v.put("date_modified", file.lastModified() / 1000);
        v.put("is_music", 1);
        String title = baseName(file);
        String artist = UNKNOWN;
        String album = file.getParentFile() != null ? file.getParentFile().getName() : UNKNOWN;
        String genre = null;
        String albumArtist = null;
        int track = 0;
        Integer year = null;
        long duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            AudioHeader header = audio.getAudioHeader();
            if (header != null) {
                double precise = header.getPreciseTrackLength();
                duration = precise > 0 ? Math.round(precise * 1000) : header.getTrackLength() * 1000L;
            }
            Tag tag = audio.getTag();
            if (tag != null) {
                title = orElse(tag.getFirst(FieldKey.TITLE), title);
                artist = orElse(tag.getFirst(FieldKey.ARTIST), artist);
                album = orElse(tag.getFirst(FieldKey.ALBUM), album);
                genre = genreName(tag.getFirst(FieldKey.GENRE));
                track = leadingNumber(tag.getFirst(FieldKey.TRACK), 0);
                int y = leadingNumber(tag.getFirst(FieldKey.YEAR), 0);
                if (y > 0) year = y;
                String composer = tag.getFirst(FieldKey.COMPOSER);
                if (composer != null && !composer.isEmpty()) v.put("composer", composer);
                albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
            }
        } catch (Exception e) {
            // unreadable tags: the file still counts, with the names MediaStore gives such a file
        }
        v.put("title", title);
        v.put("title_key", key(title));
        v.put("duration", duration);
        v.put("track", track);
        if (year != null) v.put("year", year);
        db.beginTransaction();
        try {
            v.put("artist_id", keyId(db, "artists", "artist", artist));
            v.put("album_id", albumId(db, album, albumArtist, path));
            long id;
            Cursor c = db.query("audio", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null);
            try {
                id = c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
            if (id < 0) {
                v.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert("audio", null, v);
            } else {
                db.update("audio", v, "_id=?", new String[]{String.valueOf(id)});
            }
            db.delete("audio_genres_map", "audio_id=?", new String[]{String.valueOf(id)});
            if (genre != null) {
                ContentValues g = new ContentValues();
                g.put("audio_id", id);
                g.put("genre_id", keyId(db, "genres", "name", genre));
                db.insert("audio_genres_map", null, g);
            }
            dropEmpty(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static boolean isMusic(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 && MUSIC_EXTENSIONS.contains(n.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static String mimeType(File f) {
        String n = f.getName().toLowerCase(Locale.ROOT);
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/x-wav";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".flac")) return "audio/flac";
        if (n.endsWith(".ogg") || n.endsWith(".oga") || n.endsWith(".opus")) return "audio/ogg";
        return "audio/*";
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static int leadingNumber(String s, int fallback) {
        if (s == null) return fallback;
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? fallback : Integer.parseInt(s.substring(0, Math.min(i, 9)));
    }

    /** ID3 genres may be stored as "17" or "(17)"; MediaStore shows the name. */
    private static String genreName(String g) {
        if (g == null || g.trim().isEmpty()) return null;
        String s = g.trim();
        String digits = s.replaceAll("^\\((\\d+)\\).*$", "$1");
        if (digits.matches("\\d+")) {
            String name = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(digits));
            if (name != null) return name;
        }
        return s;
    }

    // ---- album art --------------------------------------------------------------------------------------------

    /** content://media/external/audio/albumart/<album_id>: the art embedded in the album's first song. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> s = uri.getPathSegments();
        if (s.size() == 4 && "audio".equals(s.get(1)) && "albumart".equals(s.get(2))) {
            Cursor c = helper.getReadableDatabase().query("audio", new String[]{"_data"}, "album_id=?",
                    new String[]{s.get(3)}, null, null, "track, _id");
            try {
                while (c.moveToNext()) {
                    File art = artOf(new File(c.getString(0)), s.get(3));
                    if (art != null) return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } finally {
                c.close();
            }
            throw new FileNotFoundException("No album art for " + uri);
        }
        if (s.size() == 4 && "audio".equals(s.get(1)) && "media".equals(s.get(2))) {
            Cursor c = helper.getReadableDatabase().query("audio", new String[]{"_data"}, "_id=?",
                    new String[]{s.get(3)}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    private File artOf(File song, String albumId) {
        try {
            Tag tag = AudioFileIO.read(song).getTag();
            Artwork artwork = tag == null ? null : tag.getFirstArtwork();
            if (artwork == null || artwork.getBinaryData() == null) return null;
            File dir = new File(getContext().getCacheDir(), "albumart");
            dir.mkdirs();
            File out = new File(dir, albumId + ".img");
            try (FileOutputStream o = new FileOutputStream(out)) {
                o.write(artwork.getBinaryData());
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
