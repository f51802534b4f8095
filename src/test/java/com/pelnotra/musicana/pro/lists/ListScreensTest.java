package com.pelnotra.musicana.pro.lists;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.pelnotra.musicana.pro.MyDBHandler;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSongAlbumSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSongAllSong;
import com.pelnotra.musicana.pro.views.activity.GenresSong;
import com.pelnotra.musicana.pro.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.pro.views.activity.Playlist_Recently_Played;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album, artist, genre and built-in playlist screens on the device stand-in's songs, and their multi-select
 * floating menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ListsTestBase {

    /**
     * Uses the same extra keys that the Albums fragment sets on a tap. The album id is looked up
     * in the store by title. total_songs is a string, and "2" is what becomes "2 songs" below.
     */
    private AlbumsSong openFirstAlbum() {
        return open(AlbumsSong.class, new Intent()
                .putExtra("album_id", idOf(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", "First Album"))
                .putExtra("total_songs", "2")
                .putExtra("artist_name", "Artist One")
                .putExtra("album_name", "First Album")
                .putExtra("album_art", "content://media/external/audio/albumart/1"));
    }

    @Test
    public void albumScreenListsTheAlbumsSongsInTrackOrderAndATapPlaysThem() {
        AlbumsSong album = openFirstAlbum();
        RecyclerView list = album.findViewById(R.id.albumSongRecyclerView);

        // The rows follow track order, ALPHA before BETA.
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), texts(list, R.id.songName));
        assertEquals("First Album", ((TextView) album.findViewById(R.id.albumSongName)).getText().toString());
        assertEquals("2 songs", ((TextView) album.findViewById(R.id.albumTotalSongs)).getText().toString());

        // A tap on the second row queues the whole album and stores index 1, the tapped row.
        click(row(list, 1).itemView);

        assertPlayRequested();
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), storedQueue());
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
    }

    @Test
    public void albumScreenListsOnlyThePassedAlbumNotAnotherOfTheSameTitle() throws Exception {
        // another "First Album" in another folder: the store keeps it as another album, with its own id
        File other = new File(music, "Other");
        assertTrue(other.mkdirs());
        // The second song is scanned into the store as another album with the same title, by
        // Artist Three.
        Device.scan(Device.song(new File(other, "delta.wav"), 1500, 300, "Delta Song", "Artist Three", "First Album", "Pop", 1));

        RecyclerView list = openFirstAlbum().findViewById(R.id.albumSongRecyclerView);

        // Still only ALPHA and BETA: the screen picks songs by the passed album id, not by album
        // title.
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), texts(list, R.id.songName));
    }

    @Test
    public void artistScreenShowsAllSongsThenItsAlbumsAndOpensEach() {
        // The artist screen takes its id as a string, while the album and genre screens take a
        // long.
        String artistId = String.valueOf(idOf(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Artist One"));
        ArtistSong artist = open(ArtistSong.class, new Intent()
                .putExtra("artist_id", artistId)
                .putExtra("artist_albums", "1")
                .putExtra("artist_tracks", "2")
                .putExtra("artist_name", "Artist One"));
        RecyclerView grid = artist.findViewById(R.id.recyclerview_artist_song);

        // Row 0 is the all-songs entry and row 1 the artist's one album. The taps below open those
        // two screens.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("First Album", texts(grid, R.id.song_name).get(1));
        // The count shown comes from the artist_albums extra "1".
        assertEquals("1 albums", ((TextView) artist.findViewById(R.id.noofalbm)).getText().toString());

        click(row(grid, 0).itemView);
        ArtistSongAllSong all = openStarted(ArtistSongAllSong.class);
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA),
                texts(all.findViewById(R.id.AllSongs_recyclerView), R.id.songName));

        click(row(grid, 1).itemView);
        ArtistSongAlbumSong albumSongs = openStarted(ArtistSongAlbumSong.class);
        RecyclerView songs = albumSongs.findViewById(R.id.artistalbumsongs_recyclerview);
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), texts(songs, R.id.songName));
        assertEquals("First Album", ((TextView) albumSongs.findViewById(R.id.parallax_text)).getText().toString());

        click(row(songs, 0).itemView);
        assertPlayRequested();
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), storedQueue());
        // The queued song keeps its album from the store.
        assertEquals("First Album", new StorageUtil(app).loadAudio().get(0).getAlbum());
    }

    @Test
    public void genreScreenShowsTheGenresAlbumsAndOpensAnAlbumsSongs() {
        GenresSong genre = open(GenresSong.class, new Intent()
                .putExtra("genre_ID", idOf(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock"))
                .putExtra("genre_name", "Rock"));
        RecyclerView grid = genre.findViewById(R.id.recyclerview_artist_song_all_song);

        // Rock holds one album, and its row shows the album's artist.
        assertEquals(Arrays.asList("First Album"), texts(grid, R.id.song_name));
        assertEquals("Artist One", texts(grid, R.id.song_album_artist).get(0));

        click(row(grid, 0).itemView);
        ArtistSongAlbumSong album = openStarted(ArtistSongAlbumSong.class);
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA),
                texts(album.findViewById(R.id.artistalbumsongs_recyclerview), R.id.songName));
    }

    @Test
    public void recentlyAddedListsTheLast30DaysNewestFirst() {
        // date_added is in seconds. ALPHA is 10 days old, BETA 1 day and GAMMA 40 days, past the
        // 30-day limit. The expected list is BETA, then ALPHA.
        long now = System.currentTimeMillis() / 1000;
        setDateAdded(Device.ALPHA, now - 10 * 86400);
        setDateAdded(Device.BETA, now - 86400);
        setDateAdded(Device.GAMMA, now - 40 * 86400);

        Playlist_Recently_Added screen = open(Playlist_Recently_Added.class, new Intent());

        assertEquals(Arrays.asList(Device.BETA, Device.ALPHA),
                texts(screen.findViewById(R.id.recyclerview_recently_added), R.id.songName));
        assertEquals("Recently added", ((TextView) screen.findViewById(R.id.playlist_title)).getText().toString());
    }

    @Test
    public void mostPlayedAndRecentlyPlayedComeFromThePlayRecords() {
        MyDBHandler records = new MyDBHandler(app);
        // GAMMA is recorded twice, ALPHA and BETA once each, with BETA last. The test expects
        // most-played GAMMA, BETA, ALPHA and recently-played BETA, GAMMA, ALPHA.
        for (String title : new String[]{Device.ALPHA, Device.GAMMA, Device.GAMMA, Device.BETA}) {
            records.addSong(song(title));
        }

        PlayList_Most_Played most = open(PlayList_Most_Played.class, new Intent());
        RecyclerView mostList = most.findViewById(R.id.recyclerview_most_played);
        assertEquals(Arrays.asList(Device.GAMMA, Device.BETA, Device.ALPHA), texts(mostList, R.id.songName));

        Playlist_Recently_Played recent = open(Playlist_Recently_Played.class, new Intent());
        assertEquals(Arrays.asList(Device.BETA, Device.GAMMA, Device.ALPHA),
                texts(recent.findViewById(R.id.recyclerView_recently_played), R.id.songName));

        // A tap on the top most-played row queues the whole list in its shown order.
        click(row(mostList, 0).itemView);
        assertPlayRequested();
        assertEquals(Arrays.asList(Device.GAMMA, Device.BETA, Device.ALPHA), storedQueue());
    }

    @Test
    public void multiSelectMenuPlaysAddsAndDeletesTheSelectedSongs() {
        AlbumsSong album = openFirstAlbum();
        RecyclerView list = album.findViewById(R.id.albumSongRecyclerView);
        FloatingActionMenu menu = album.findViewById(R.id.multi_sel);
        // The floating menu stays hidden until a long-press starts a selection.
        assertEquals(View.GONE, menu.getVisibility());

        // play: long-press Beta, tap Alpha; the selection is played in the order picked
        assertTrue(row(list, 1).itemView.performLongClick());
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(row(list, 0).itemView);
        assertEquals("a tap in multi-select selects, it does not play", 0, playRequests());
        click(album.findViewById(R.id.playSelectedSong));
        assertPlayRequested();
        assertEquals(Arrays.asList(Device.BETA, Device.ALPHA), storedQueue());

        // the selection has ended: a tap plays again
        click(row(list, 0).itemView);
        assertPlayRequested();

        // add: the chooser opens with the selection
        assertTrue(row(list, 0).itemView.performLongClick());
        click(album.findViewById(R.id.addSelectedToplaylist));
        assertTrue("the playlist chooser is shown", ShadowDialog.getLatestDialog().isShowing());
        // The chooser is dismissed so the next step's latest dialog is the delete confirmation.
        ShadowDialog.getLatestDialog().dismiss();

        // delete: confirmed, the file goes and the row with it
        assertTrue(row(list, 1).itemView.performLongClick());
        click(album.findViewById(R.id.deleteSelectedSong));
        // img_ok confirms the delete. The file is removed from the music folder and the list drops
        // BETA's row.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_ok));
        assertFalse(new File(music, "beta.wav").exists());
        assertEquals(Arrays.asList(Device.ALPHA), texts(list, R.id.songName));
    }

    @Test
    public void aLongPressDuringASelectionAddsToItOnEveryListScreen() {
        String artistId = String.valueOf(idOf(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Artist One"));
        MyDBHandler records = new MyDBHandler(app);
        // Two play records give the recently-played screen its two rows.
        records.addSong(song(Device.ALPHA));
        records.addSong(song(Device.BETA));

        longPressTwoRowsAndPlay(openFirstAlbum(), R.id.albumSongRecyclerView, R.id.playSelectedSong);
        // The artist's album screen is opened with only album_id and album_name.
        longPressTwoRowsAndPlay(open(ArtistSongAlbumSong.class, new Intent()
                        .putExtra("album_id", idOf(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", "First Album"))
                        .putExtra("album_name", "First Album")),
                R.id.artistalbumsongs_recyclerview, R.id.playSelected);
        // The all-songs screen reads the artist id under "ArtistIDs".
        longPressTwoRowsAndPlay(open(ArtistSongAllSong.class, new Intent().putExtra("ArtistIDs", artistId)),
                R.id.AllSongs_recyclerView, R.id.playSelected);
        longPressTwoRowsAndPlay(open(Playlist_Recently_Played.class, new Intent()),
                R.id.recyclerView_recently_played, R.id.playSelected);
    }

    /** Long-presses the first row, then the second, and plays the selection: both are played, in that order. */
    private void longPressTwoRowsAndPlay(Activity screen, int listId, int playId) {
        RecyclerView list = screen.findViewById(listId);
        // The titles are taken before any long-press, so they give the expected pick order.
        List<String> firstTwo = texts(list, R.id.songName).subList(0, 2);
        assertTrue(row(list, 0).itemView.performLongClick());
        // A second long-press while a selection is open adds the row to it and does not start a
        // new one.
        assertTrue(row(list, 1).itemView.performLongClick());
        click(screen.findViewById(playId));
        assertEquals(firstTwo, storedQueue());
    }

    @Test
    public void recentlyPlayedSetsTheChosenRingtoneOnceWriteSettingsIsGranted() {
        new MyDBHandler(app).addSong(song(Device.ALPHA));
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // WRITE_SETTINGS is denied through app ops. The ringtone action must then send the user to
        // the system settings page first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Playlist_Recently_Played screen = open(Playlist_Recently_Played.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView_recently_played);

        click(row(list, 0).itemView.findViewById(R.id.arrowImg));
        // The arrow opens the row's panel, and RingtoneLayout sets that song as the ringtone.
        click(row(list, 0).itemView.findViewById(R.id.RingtoneLayout));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        // granted on the system page, which sets no result of its own
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The settings page returns RESULT_CANCELED. The ringtone is still set, because the grant
        // is read from app ops and not from the result code.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);

        // The default ringtone URI points at the store row whose file path must be alpha.wav.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull("a ringtone is set", ringtone);
        try (Cursor c = resolver().query(ringtone, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(new File(music, "alpha.wav").getAbsolutePath(), c.getString(0));
        }
        assertEquals(app.getString(R.string.custom_ringtone_applied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheAllSongsMenuEndsMultiSelect() {
        String artistId = String.valueOf(idOf(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Artist One"));
        ArtistSongAllSong all = open(ArtistSongAllSong.class, new Intent().putExtra("ArtistIDs", artistId));
        RecyclerView list = all.findViewById(R.id.AllSongs_recyclerView);

        assertTrue(row(list, 0).itemView.performLongClick());
        // close_arc ends the selection, so the tap that follows plays instead of selecting.
        click(all.findViewById(R.id.close_arc));
        click(row(list, 1).itemView);

        assertPlayRequested();
        assertEquals(Arrays.asList(Device.ALPHA, Device.BETA), storedQueue());
    }

    private void setDateAdded(String title, long seconds) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATE_ADDED, seconds);
        // The song's store row is found by title through audioId, and only DATE_ADDED changes.
        resolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId(title)), v, null, null);
    }

    /** The store's song as the player hands it to the play records. */
    private SongInfoModel song(String title) {
        // The song is looked up by exact title and must exist. Its store columns fill the model,
        // with 0 and null passed for the two fields not read from the store.
        try (Cursor c = resolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "title=?", new String[]{title}, null)) {
            assertTrue(c.moveToFirst());
            return new SongInfoModel(c.getLong(c.getColumnIndex("_id")), title, c.getString(c.getColumnIndex("artist")),
                    c.getString(c.getColumnIndex("date_added")), c.getString(c.getColumnIndex("album")), 0,
                    c.getLong(c.getColumnIndex("duration")), c.getString(c.getColumnIndex("_data")),
                    c.getLong(c.getColumnIndex("album_id")), null);
        }
    }
}
