/*
 * Robolectric tests for the Artists, Albums, Genres and My files tabs, built on the media store
 * data that Device.install puts in place. Each test opens a tab through TabsHost, reads row texts
 * by view id, taps a row and checks the extras of the next started activity through opened. The My
 * files tests add MPEG files written by mp3, rescan them into the media store with Device.scan and
 * open the Music folder. That folder appears as a MyFilesSongs child fragment in the tab's
 * main_container. Other tests rebuild a tab's view and check that rows are listed once, that a
 * sort picked during loading is stored, and that long presses build a selection.
 */
package com.pelnotra.musicana.pro.tabs;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.GenresSong;
import com.pelnotra.musicana.pro.views.adapters.AlbumsAdapter;
import com.pelnotra.musicana.pro.views.fragments.Albums;
import com.pelnotra.musicana.pro.views.fragments.Artists;
import com.pelnotra.musicana.pro.views.fragments.Genres;
import com.pelnotra.musicana.pro.views.fragments.MyFilesSongs;
import com.pelnotra.musicana.pro.views.fragments.My_Files;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.musicana.pro.tabs.TabsHost.count;
import static com.pelnotra.musicana.pro.tabs.TabsHost.row;
import static com.pelnotra.musicana.pro.tabs.TabsHost.texts;
import static com.pelnotra.musicana.pro.tabs.TabsHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Artists, Albums, Genres and My files tabs: their rows, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    private Application app;
    private File music;
    /**
     * Created in each test rather than in setUp, because some tests write and scan files before
     * the tabs are built.
     */
    private TabsHost host;

    @Before
    public void setUp() {
        music = Device.install();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent opened(Class<?> screen) {
        // Takes the next start recorded by the shadow application, so each call uses up one start;
        // it fails if none was recorded or if it targets another class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The folder "Music" opened from the My files tab, once it lists this many songs. */
    private MyFilesSongs openMusicFolder(My_Files myFiles, int songs) {
        RecyclerView folders = TabsHost.list(myFiles, R.id.rvfiles);
        // The row is found by its label, so the test does not depend on where Music sits among the
        // folders.
        row(folders, texts(folders, R.id.indivitual_song_textview).indexOf("Music")).performClick();
        // Gives the fragment transaction for the opened folder 300 ms of looper time before the
        // fragment is looked up.
        TabsHost.idle(300);
        MyFilesSongs folder = (MyFilesSongs) myFiles.getChildFragmentManager().findFragmentById(R.id.main_container);
        assertNotNull(folder);
        // The folder's list fills after the fragment appears, so the row count is waited for
        // rather than read at once.
        waitFor("the folder's songs", () -> count(TabsHost.list(folder, R.id.allSongsRecyclerView)) == songs);
        return folder;
    }

    /** A silent MPEG audio file (100 frames, 2.6 s) with a title, as the folder view lists only such formats. */
    private static void mp3(File file, String title) throws Exception {
        // A single 417-byte buffer with a fixed four-byte header and zeros after it.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            // The same buffer is written 100 times, one after another.
            for (int i = 0; i < 100; i++) out.write(frame);
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, "Artist Two");
        // commit writes the tag into the file on disk; every file this helper makes gets Artist
        // Two as its artist.
        audio.commit();
    }

    @Test
    public void artistsTabOpensTheArtist() {
        host = new TabsHost();
        // Called with 2, the number of artist rows asserted next.
        Fragment artists = host.tab(R.string.title_artists, R.id.rvArtists, 2);
        RecyclerView list = TabsHost.list(artists, R.id.rvArtists);
        assertEquals(Arrays.asList("Artist One", "Artist Two"), texts(list, R.id.textAlbumArt));
        // Row 1 is Artist Two, given the alphabetical order asserted above.
        row(list, 1).findViewById(R.id.artist_layout).performClick();
        Intent intent = opened(ArtistSong.class);
        assertEquals("Artist Two", intent.getStringExtra("artist_name"));
        // The track count travels as a string; "1" is Artist Two's single track in the fixture.
        assertEquals("1", intent.getStringExtra("artist_tracks"));
        assertNotNull(intent.getStringExtra("artist_id"));
    }

    @Test
    public void albumsTabOpensTheAlbumAndFilters() {
        host = new TabsHost();
        Albums albums = host.tab(R.string.title_albums, R.id.rvAlbums, 2);
        RecyclerView list = TabsHost.list(albums, R.id.rvAlbums);
        assertEquals(Arrays.asList("First Album", "Second Album"), texts(list, R.id.album_name_title));
        assertEquals(Arrays.asList("Artist One", "Artist Two"), texts(list, R.id.artist_name_title));

        // Row 0 is First Album, which has two songs by Artist One.
        row(list, 0).performClick();
        Intent intent = opened(AlbumsSong.class);
        assertEquals("First Album", intent.getStringExtra("album_name"));
        assertEquals("2", intent.getStringExtra("total_songs"));
        assertEquals("Artist One", intent.getStringExtra("artist_name"));
        long id = intent.getLongExtra("album_id", -1);
        // The art URI is derived from the album id: for an album id of 7 it would end in
        // albumart/7.
        assertEquals("content://media/external/audio/albumart/" + id, intent.getStringExtra("album_art"));

        // The search matches album and artist names; an empty query brings all back.
        albums.albumsAdapter.getFilter().filter("TWO");
        waitFor("one album found", () -> count(list) == 1);
        assertEquals(Arrays.asList("Second Album"), texts(list, R.id.album_name_title));
        albums.albumsAdapter.getFilter().filter("");
        waitFor("all albums back", () -> count(list) == 2);

        // The list made again (as the tab is on each new screen) starts no request threads of its own.
        int threads = volleyThreads();
        // A fresh adapter over an empty list stands in for the tab's list being built again on a
        // new screen.
        new AlbumsAdapter(new ArrayList<AlbumsModel>(), app, albums);
        // Equal counts before and after show the constructor started no new dispatcher threads.
        assertEquals(threads, volleyThreads());
    }

    private static int volleyThreads() {
        int n = 0;
        // Only live NetworkDispatcher threads are counted, so dispatchers that have already ended
        // do not add to the count.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) n++;
        }
        return n;
    }

    @Test
    public void genresTabOpensTheGenre() {
        host = new TabsHost();
        Fragment genres = host.tab(R.string.title_genres, R.id.rvgenres, 2);
        RecyclerView list = TabsHost.list(genres, R.id.rvgenres);
        // Jazz is listed before Rock, so row 1 is Rock.
        assertEquals(Arrays.asList("Jazz", "Rock"), texts(list, R.id.genre_text));
        row(list, 1).findViewById(R.id.genre_layout).performClick();
        Intent intent = opened(GenresSong.class);
        assertEquals("Rock", intent.getStringExtra("genre_name"));
        // Only a positive id is checked, since the media store assigns ids on insert.
        assertEquals(true, intent.getLongExtra("genre_ID", -1) > 0);
    }

    @Test
    public void myFilesTabOpensAFolderWithItsSongs() throws Exception {
        mp3(new File(music, "delta.mp3"), "Delta Song");
        mp3(new File(music, "epsilon.mp3"), "Epsilon Song");
        // The sibling Podcasts folder with its own song puts more than one row in the folder list,
        // so Music has to be found by name.
        File other = new File(music.getParentFile(), "Podcasts");
        other.mkdirs();
        mp3(new File(other, "zeta.mp3"), "Zeta Song");
        // Scanning the parent folder adds all three new files to the media store.
        Device.scan(music.getParentFile());
        host = new TabsHost();
        My_Files myFiles = host.tab(R.string.title_my_files, R.id.rvfiles, 2);
        RecyclerView folders = TabsHost.list(myFiles, R.id.rvfiles);
        int musicRow = texts(folders, R.id.indivitual_song_textview).indexOf("Music");
        // For the Music row, the path column shows the folder's absolute path.
        assertEquals(music.getAbsolutePath(), texts(folders, R.id.path).get(musicRow));

        row(folders, musicRow).performClick();
        TabsHost.idle(300);
        MyFilesSongs folder = (MyFilesSongs) myFiles.getChildFragmentManager().findFragmentById(R.id.main_container);
        assertNotNull(folder);
        RecyclerView songs = TabsHost.list(folder, R.id.allSongsRecyclerView);
        waitFor("the folder's songs", () -> count(songs) == 2);
        // Zeta Song from Podcasts is absent, so the opened folder lists only its own songs.
        assertEquals(Arrays.asList("Delta Song", "Epsilon Song"), texts(songs, R.id.songName));

        row(songs, 1).performClick();
        // Tapping a song writes the play queue and index through StorageUtil, and the entry at the
        // stored index must be the tapped song.
        assertEquals("Epsilon Song", new com.pelnotra.musicana.pro.utils.StorageUtil(app).loadAudio().get(
                new com.pelnotra.musicana.pro.utils.StorageUtil(app).loadAudioIndex()).getSongName());
    }

    @Test
    public void eachTabListsItsRowsOnceWhenItsViewIsMadeAgain() throws Exception {
        host = new TabsHost();
        // Each pair holds a tab's label string id and its list view id.
        int[][] tabs = {{R.string.title_artists, R.id.rvArtists}, {R.string.title_albums, R.id.rvAlbums},
                {R.string.title_genres, R.id.rvgenres}};
        for (int[] tab : tabs) {
            Fragment fragment = host.tab(tab[0], tab[1], 2);
            // Rebuilding the view runs the load again; after the wait, settle gives late work time
            // to add rows, and the count must still be 2.
            host.recreate(fragment);
            RecyclerView again = TabsHost.list(fragment, tab[1]);
            waitFor(app.getString(tab[0]) + " after its view is made again", () -> count(again) == 2);
            TabsHost.settle();
            assertEquals(2, count(again));
        }

        // My files drops a folder whose songs were deleted since its first load, and the open folder
        // lists its song once.
        My_Files myFiles = host.tab(R.string.title_my_files, R.id.rvfiles, 1);
        mp3(new File(music, "delta.mp3"), "Delta Song");
        File podcasts = new File(music.getParentFile(), "Podcasts");
        Device.song(new File(podcasts, "zeta.wav"), 2000, 500, "Zeta Song", "Artist Two", "Second Album", "Rock", 2);
        Device.scan(music.getParentFile());
        host.recreate(myFiles);
        waitFor("both folders", () -> count(TabsHost.list(myFiles, R.id.rvfiles)) == 2);
        // Only delta.mp3 is counted in Music, since the folder view leaves out the fixture's other
        // song files there.
        MyFilesSongs folder = openMusicFolder(myFiles, 1);
        // Removing Zeta Song from the media store leaves Podcasts with no songs, so the rebuilt
        // folder list must fall back to one row.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{"Zeta Song"});
        host.recreate(myFiles);
        RecyclerView folders = TabsHost.list(myFiles, R.id.rvfiles);
        waitFor("the folder left", () -> count(folders) == 1);
        // The folder opened before the rebuild must still list its one song exactly once.
        RecyclerView songs = TabsHost.list(folder, R.id.allSongsRecyclerView);
        waitFor("the folder's song after its view is made again", () -> count(songs) == 1);
        TabsHost.settle();
        assertEquals(1, count(folders));
        assertEquals(1, count(songs));
    }

    @Test
    public void anOrderPickedWhileArtistsOrGenresLoadIsKept() {
        host = new TabsHost();
        StorageUtil storage = new StorageUtil(app);
        Artists artists = host.loading(new Artists());
        // The sort dialog is answered before the rows are waited for, so the choice is made while
        // the list is still loading.
        artists.onOptionsItemSelected(new RoboMenuItem(R.id.action_artist_sorting));
        // Item 1 is the second sort option, and its index is what the artists' sort setting must
        // hold.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, storage.getSortOptionArtistFrag());
        waitFor("the artists load", () -> count(TabsHost.list(artists, R.id.rvArtists)) == 2);

        Genres genres = host.loading(new Genres());
        // Genres uses the same menu item id as Artists for its sort action.
        genres.onOptionsItemSelected(new RoboMenuItem(R.id.action_artist_sorting));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, storage.getSortOptionGenreFrag());
        waitFor("the genres load", () -> count(TabsHost.list(genres, R.id.rvgenres)) == 2);
    }

    @Test
    public void aLongPressDuringAFolderSelectionTogglesTheRow() throws Exception {
        mp3(new File(music, "delta.mp3"), "Delta Song");
        mp3(new File(music, "epsilon.mp3"), "Epsilon Song");
        Device.scan(music);
        host = new TabsHost();
        MyFilesSongs folder = openMusicFolder(host.tab(R.string.title_my_files, R.id.rvfiles, 1), 2);
        RecyclerView songs = TabsHost.list(folder, R.id.allSongsRecyclerView);

        row(songs, 0).performLongClick();
        // The first long press starts a selection; the second, during it, adds row 1 instead of
        // starting over, so both songs are queued in row order.
        row(songs, 1).performLongClick();
        folder.getView().findViewById(R.id.playSelectedSongsNow).performClick();
        List<String> queue = new ArrayList<>();
        for (SongInfoModel song : new StorageUtil(app).loadAudio()) queue.add(song.getSongName());
        assertEquals(Arrays.asList("Delta Song", "Epsilon Song"), queue);
    }
}
