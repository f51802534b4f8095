/*
 * Drives the lyrics screen end to end under Robolectric. Each test builds the intent the
 * now-playing menu would build: it reads songs from the media store and stores the queue and index
 * through StorageUtil. It then opens the screen and pumps the main looper until the lyrics text
 * view reaches the expected state. setUp serves three .lrc files from a temporary folder through a
 * local LyricsServer and points the lyrics.host system property at it. tearDown clears the
 * property and stops the server, so each test gets a fresh server and folder. The tests cover
 * download and cache, a manual search through the dialog, and the cases where nothing is fetched:
 * no matching file, lyrics support off, and no network.
 */
package com.pelnotra.musicana.pro.lyrics;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.SongLyricsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.LyricsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lyrics screen as the now-playing menu opens it, on the device stand-in's songs, against the stand-in lyrics
 * server (standin.LyricsServer, set as lyrics.host).
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    /**
     * Alpha's file exactly as served. The cache test compares the saved file byte for byte with
     * this string, so its full text, tags included, is what must land on disk.
     */
    private static final String ALPHA_LRC = "[ti:Alpha Song]\n[ar:Artist One]\n[length:00:02.00]\n"
            + "[00:00.10]Alpha first line\n[00:01.00]Alpha second line\n";
    /**
     * Served so the manual search for Gamma Song by Artist Two has something to find. No served
     * file matches Device.BETA, which is what drives the no-lyrics case.
     */
    private static final String GAMMA_LRC = "[ti:Gamma Song]\n[ar:Artist Two]\n[length:00:02.50]\n"
            + "[00:00.10]Gamma sings here\n";

    /**
     * A new folder for each test, which JUnit deletes afterwards, so served files never carry over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private LyricsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.install();
        File served = temp.newFolder("served");
        Files.write(new File(served, "alpha.lrc").toPath(), ALPHA_LRC.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "gamma.lrc").toPath(), GAMMA_LRC.getBytes(StandardCharsets.UTF_8));
        // the same title and length by another artist, first in the folder: the keyword's artist must rule it out
        Files.write(new File(served, "a-decoy.lrc").toPath(),
                "[ti:Alpha Song]\n[ar:Other Band]\n[length:00:02.00]\n[00:00.10]Wrong lyrics\n"
                        .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick any free port. server.url() then reports the real address,
        // and that address is what goes into lyrics.host.
        server = LyricsServer.start(served, 0);
        System.setProperty("lyrics.host", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("lyrics.host");
        // server is null here when the test has already stopped it, as the cache test does, so
        // stop is not called twice.
        if (server != null) server.stop();
    }

    @Test
    public void lyricsAreDownloadedSavedAndShownAgainFromTheCache() throws Exception {
        Intent intent = lyricsIntent(Device.ALPHA);
        // The song ID is part of the cache file name, so it is read back from the same serialized
        // model the screen receives.
        long id = ((SongInfoModel) intent.getBundleExtra("SongDetails").getSerializable("SongInfoModelObj")).getSongID();

        SongLyricsActivity screen = open(intent);
        TextView lyrics = screen.findViewById(R.id.song_lyrics_tv);
        // waitFor returns as soon as the last line is present. Checking the first line afterwards
        // confirms the whole file was shown.
        waitFor(() -> lyrics.getText().toString().contains("Alpha second line"));
        String shown = lyrics.getText().toString();
        assertTrue(shown, shown.contains("Alpha first line"));
        // Neither the header tags nor the timing brackets may reach the text. The decoy has the
        // same title and length and is served first, and it must not have been picked.
        assertFalse("tags are stripped: " + shown, shown.contains("[") || shown.contains("Wrong lyrics"));
        assertEquals(View.GONE, screen.findViewById(R.id.time_line_view).getVisibility());

        // The cache name is the title followed directly by the song ID, with no separator. For an
        // ID of 5 the path would be Musicana/Lyrics/Alpha Song5.lrc.
        File cached = new File(Environment.getExternalStorageDirectory(), "Musicana/Lyrics/Alpha Song" + id + ".lrc");
        assertTrue("saved as " + cached, cached.isFile());
        // The saved file must equal the served text exactly, tags included, even though the screen
        // strips them.
        assertEquals(ALPHA_LRC, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        // the server is gone: the second visit reads the saved file
        server.stop();
        // Set to null so tearDown does not stop the server a second time.
        server = null;
        SongLyricsActivity again = open(intent);
        TextView lyricsAgain = again.findViewById(R.id.song_lyrics_tv);
        waitFor(() -> lyricsAgain.getText().toString().contains("Alpha second line"));
        // Equal text proves that the cached file renders the same as the download did.
        assertEquals(shown, lyricsAgain.getText().toString());
    }

    @Test
    public void manualSearchFindsAnotherSong() throws Exception {
        SongLyricsActivity screen = open(lyricsIntent(Device.BETA));
        TextView lyrics = screen.findViewById(R.id.song_lyrics_tv);
        // Waiting for the no-lyrics message makes sure the automatic lookup has finished before
        // the manual search starts.
        waitFor(() -> lyrics.getText().toString().equals(app.getString(R.string.no_lyrics_retrieved)));

        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its content description, not by an ID. Exactly one match is
        // required, so the click cannot land on another view.
        screen.getWindow().getDecorView().findViewsWithText(buttons, app.getString(R.string.lyrics_search),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, buttons.size());
        assertTrue(buttons.get(0).performClick());
        // The dialog is shown through the main looper, so the looper is pumped before the latest
        // dialog is fetched.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the search dialog", dialog);
        assertTrue(dialog.isShowing());
        EditText song = dialog.findViewById(R.id.specific_song_et);
        EditText artist = dialog.findViewById(R.id.specific_artist_et);
        View ok = dialog.findViewById(R.id.advance_search_ok_iv);

        // an empty field is asked for and nothing is searched
        song.setText("Gamma Song");
        ok.performClick();
        idle();
        assertEquals("Please enter the artist name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        artist.setText("Artist Two");
        ok.performClick();
        // The dialog closes right away on a valid click, so this is checked without pumping. The
        // lyrics then arrive asynchronously and are waited for.
        assertFalse(dialog.isShowing());
        waitFor(() -> lyrics.getText().toString().contains("Gamma sings here"));
    }

    @Test
    public void aSongWithoutLyricsSaysSoAndTheSearchNeedsLyricsSupportAndANetwork() throws Exception {
        Intent beta = lyricsIntent(Device.BETA);
        SongLyricsActivity screen = open(beta);
        TextView lyrics = screen.findViewById(R.id.song_lyrics_tv);
        waitFor(() -> lyrics.getText().toString().equals(app.getString(R.string.no_lyrics_retrieved)));
        assertEquals(View.GONE, screen.findViewById(R.id.time_line_view).getVisibility());
        File lyricsDir = new File(Environment.getExternalStorageDirectory(), "Musicana/Lyrics");
        // list() returns null when the folder was never created, so both null and an empty array
        // count as nothing saved.
        String[] saved = lyricsDir.list();
        assertTrue("nothing saved", saved == null || saved.length == 0);

        // online lyrics switched off (Audio settings): Alpha's lyrics are not fetched
        new StorageUtil(app).setLyricsSupport(1);
        SongLyricsActivity off = open(lyricsIntent(Device.ALPHA));
        TextView offText = off.findViewById(R.id.song_lyrics_tv);
        // Only the start of the message is matched.
        waitFor(() -> offText.getText().toString().startsWith("Lyrics not downloaded"));

        // on again, but no network: a toast, nothing fetched
        new StorageUtil(app).setLyricsSupport(0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check finds no connection. The shadow
        // keeps this for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reset so the wait below sees only a toast from this visit, not one left over from an
        // earlier screen.
        ShadowToast.reset();
        SongLyricsActivity offline = open(lyricsIntent(Device.ALPHA));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // A further second of pumping gives any stray fetch time to deliver before the test
        // asserts that Alpha's lyrics never appeared and that nothing was written.
        idleFor(1000);
        assertFalse(((TextView) offline.findViewById(R.id.song_lyrics_tv)).getText().toString().contains("Alpha"));
        saved = lyricsDir.list();
        assertTrue("nothing saved", saved == null || saved.length == 0);
    }

    /**
     * The intent the now-playing menu builds: the queue (songs read from the store as the song list reads them)
     * is stored, and the current entry goes as "SongInfoModelObj" in the "SongDetails" bundle.
     */
    private Intent lyricsIntent(String title) {
        // The cursor is read by index below, so this order matters: 0 ID, 1 title, 2 artist, 3
        // album, 4 duration, 5 data, 6 album ID, 7 date added, 8 year.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.YEAR};
        ArrayList<SongInfoModel> queue = new ArrayList<>();
        int index = -1;
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null)) {
            while (c.moveToNext()) {
                long albumId = c.getLong(6);
                // The art value is the albumart content URI with the album ID appended as its last
                // path segment.
                String art = String.valueOf(ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), albumId));
                // index takes the queue position of the matching song before it is added. If
                // titles repeated, the last match would win.
                if (title.equals(c.getString(1))) index = queue.size();
                // The constructor arguments are not in projection order: date added (7) comes
                // before album (3), and year (8) comes before duration (4).
                queue.add(new SongInfoModel(c.getLong(0), c.getString(1), c.getString(2), c.getString(7),
                        c.getString(3), c.getInt(8), c.getLong(4), c.getString(5), albumId, art));
            }
        }
        // Fails early when the title is missing from the store, instead of storing an index of -1.
        assertTrue(title + " in the store", index >= 0);
        StorageUtil storageUtil = new StorageUtil(app);
        storageUtil.storeAudio(queue);
        storageUtil.storeAudioIndex(index);

        Intent intent = new Intent(app, SongLyricsActivity.class);
        Bundle bundle = new Bundle();
        // The model is read back through loadAudio and loadAudioIndex rather than taken from
        // queue, so the screen gets the entry as the stored queue returns it.
        bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
        intent.putExtra("SongDetails", bundle);
        return intent;
    }

    private static SongLyricsActivity open(Intent intent) {
        // setup() runs create, start, resume and visible, so the view tree exists when this
        // returns.
        return Robolectric.buildActivity(SongLyricsActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Runs only the tasks that are already due; it does not move the clock forward.
        shadowOf(getMainLooper()).idle();
    }

    private static void idleFor(long millis) throws InterruptedException {
        // Advances in 50 ms steps, so 1000 gives 20 steps. Each step is followed by a real 10 ms
        // sleep so that worker threads can post their results.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper (Glide and Volley deliver there from their threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall time, not looper time, because results come from real
        // threads. Running out of time fails the test as an assertion.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
