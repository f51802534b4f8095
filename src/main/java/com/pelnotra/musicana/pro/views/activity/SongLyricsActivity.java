/*
 * Shows the lyrics of one song, passed in the intent's "SongDetails" bundle. onCreate reads the
 * song's name, artist, duration and id and loads its blurred artwork with Glide. When that image
 * or the default artwork is ready, ArtworkListener calls iniStepForLyrics. That method reads a
 * cached .lrc file from Musicana/Lyrics, or, when online and allowed, searches the lyrics service
 * and takes the first candidate. displayLyrics then downloads that candidate's Base64 text, and
 * createLyricsFile writes it to the cache and shows it through readLyricsFile. Every request goes
 * through the one Volley queue made in onCreate, so the network methods need onCreate to have run
 * first.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SongLyricsActivity extends AppCompatActivity {

    /**
     * Holds the lyrics text once read, or a status message such as the no-lyrics string; onCreate
     * starts it as a single space.
     */
    TextView songMetaDataTextView;
    ImageView lyricsBackground;

    /**
     * duration is the model's getDuration value as a string and is sent as a search parameter.
     * song and artist build the search keyword, and song also builds the cache file name; the
     * advanced search dialog overwrites both.
     */
    private String duration, song, artist;
    /**
     * Song id appended to the cache file name, so songs with equal titles get separate .lrc files.
     */
    private long id;
    private RequestQueue mQueue;
    private Handler handler = new Handler();
    private StorageUtil storageUtil;
    /**
     * Gets each raw line read by readLyricsFile, timestamps kept; it is never cleared, so a second
     * read adds to the first.
     */
    private ArrayList<String> lyricsList = new ArrayList<>();
    /**
     * Absolute path of the Musicana folder on external storage; lyrics are cached in its Lyrics
     * subfolder.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory()
            + File.separator + "Musicana";
    private Runnable runnable;
    // Base address of the lyrics service; the system property "lyrics.host" points it at another
    // server (the start and the tests use a local stand-in).
    private String lyricsHost = System.getProperty("lyrics.host", "http://lyrics.kugou.com");
    private static final String TAG = "com.pelnotra.musicana.pro.views.activity.SongLyricsActivity";

    /**
     * Compares only the first name the folder listing returns with songName plus ".lrc", so a
     * match further down the listing gives false.
     */
    private boolean checkIfLyricsFileExists(String songName)
    {
        String file_name[];

        String name = songName + ".lrc";

        String m_path = Environment.getExternalStorageDirectory()
                + File.separator + "Musicana";

        File f = new File(m_path);
        file_name = f.list();

        if (file_name.length > 0) {
            return file_name[0].equals(name);
        }

        return false;

    }

    /**
     * True whenever anything exists at that path; it does not check that it is a directory.
     */
    private boolean checkIfMusicanaFolderExists() {

        String musicanaPath = Environment.getExternalStorageDirectory()
                + File.separator + "Musicana";

        File musicanaFolder = new File(musicanaPath);

        if (musicanaFolder.exists())
            return true;
        else
            return false;

    }

    /**
     * Replaces '/' and the platform separator with '_' so the title cannot name a subfolder, then
     * appends the id. Example: song "AC/DC Live" with id 42 gives "AC_DC Live42.lrc"; a null song
     * gives "null42.lrc" through String.valueOf.
     */
    private String lyricsFileName(String songName) {
        return String.valueOf(songName).replace('/', '_').replace(File.separatorChar, '_')
                + id + ".lrc";
    }

    /**
     * Writes the text to Musicana/Lyrics/<lyricsFileName(song)> and then shows it by reading the
     * file back. If the Lyrics folder is missing, it creates Musicana and Lyrics and loops to try
     * again. If Musicana or Lyrics still does not exist, it stops without writing.
     */
    final void createLyricsFile(final String output) {


            String lyricsFolder = Environment.getExternalStorageDirectory()
                    + File.separator + "Musicana/Lyrics";

        // Runs at most twice in practice: the second pass starts only after the first has created
        // the Lyrics folder, and that pass always ends with break.
        while (true) {

            File file = new File(lyricsFolder);
            if (file.exists()) {

                String path = file.getAbsolutePath();

                Log.e("Path exists", path);

                File musicanaLyricsFile = new File(path,
                        lyricsFileName(song));

                try {
                    // createNewFile returns false for an existing file, and the stream below then
                    // truncates it, so a new download replaces the cached lyrics.
                    musicanaLyricsFile.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(musicanaLyricsFile);
                    // Uses the platform default charset; displayLyrics has already decoded the
                    // text from UTF-8 into a String.
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.append(output);
                    myOutWriter.close();
                    fOut.flush();
                    fOut.close();

                    // Shows the lyrics only after the whole write succeeded; on an IOException
                    // nothing is shown and the screen keeps its earlier text.
                    readLyricsFile(musicanaLyricsFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }
                break;
            }
            else {

                // This local shadows the field of the same name but is built from it, so both name
                // the same Musicana folder.
                File musicanaRoot = new File(this.musicanaRoot);
                musicanaRoot.mkdirs();

                // If Musicana still does not exist after mkdirs, for example without storage
                // permission, the loop ends and nothing is written.
                if (musicanaRoot.exists()) {

                    File lyricsFilePath = new File(musicanaRoot,
                            "/Lyrics");
                    lyricsFilePath.mkdirs();

                    Log.e("Path doesnt exist", lyricsFilePath.getAbsolutePath());

                    // A Lyrics folder that exists now makes the next pass take the write branch.
                    if (!lyricsFilePath.exists())
                        break;

                }

                else
                {
                    break;
                }

            }
        }

    }

    final void displayLyrics(String id, String accessKey) {

        // id and accessKey go into the URL as received, without encoding; fmt=lrc and charset=utf8
        // ask for the text decoded below.
        String url = lyricsHost + "/download?ver=1" +
                "&client=pc&id=" + id +
                "&accesskey=" + accessKey +
                "&fmt=lrc&charset=utf8";

        Log.e("Lyrics url: ", url);

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String encodedSong;

                try {
                    // The "content" field holds the .lrc text Base64-encoded.
                    encodedSong = response.getString("content");
                    byte[] data = Base64.decode(encodedSong, Base64.DEFAULT);
                    // UTF-8 matches the charset the URL requested.
                    String lyrics = new String(data, "UTF-8");
                    Log.e("Lyrics ", lyrics);

                    // Volley delivers responses on the main thread, so the file write and read run
                    // there.
                    createLyricsFile(lyrics);

                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the screen keeps its blank text and the time line
                // view stays visible.
                error.printStackTrace();

            }
        });

        mQueue.add(request);

    }

    /**
     * Title-only search using the song name and duration; TitleSearchListener handles the
     * response. Does nothing when song is null.
     */
    final void getHashForAudioWithSong() {

        if (song != null) {
            // The keyword is the trimmed title alone, encoded by Uri.encode; hash is sent empty.
            String url = lyricsHost + "/search?ver=1" +
                    "&man=yes&client=pc&keyword=" +
                    Uri.encode(song.trim()) + "&duration=" +
                    duration + "&hash=";

            Log.e("Song search url: ", url);

            JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                    null, new TitleSearchListener(this), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            mQueue.add(request);
        }

    }

    private void getHashForAudioWithSongAndArtist() {

        // Needs both values; with either one null no request is made and no message is shown.
        if(song != null && artist!=null){

            // Example: song " Yesterday " and artist "The Beatles" give the keyword "Yesterday-The
            // Beatles", encoded as "Yesterday-The%20Beatles".
            String url = lyricsHost + "/search?ver=1" +
                    "&man=yes&client=pc&keyword=" +
                    Uri.encode(song.trim() + "-" +
                    artist.trim()) + "&duration=" +
                    duration + "&hash=";

            Log.e("Song search url: ", url);

            JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONArray candidates = response.getJSONArray("candidates");

                        if (candidates != null && candidates.length()!=0) {

                            // Only the first candidate is tried; the others are ignored.
                            JSONObject object = candidates.getJSONObject(0);

                            String id = object.getString("id");
                            String accessKey = object.getString("accesskey");

                            Log.e("id and accessKey: ", id + ": " + accessKey);

                            displayLyrics(id, accessKey);
                        }
                        else
                        {
                            // An empty candidate list hides the time line view and shows the
                            // no-lyrics string in place of lyrics.
                            findViewById(R.id.time_line_view).setVisibility(View.GONE);
                            songMetaDataTextView.setText(R.string.no_lyrics_retrieved);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // No candidates array, or a candidate without its id or key: no lyrics either.
                        findViewById(R.id.time_line_view).setVisibility(View.GONE);
                        songMetaDataTextView.setText(R.string.no_lyrics_retrieved);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            mQueue.add(request);
        }

    }

    /**
     * Has three branches: Lyrics folder present, Lyrics folder just created, or no Musicana
     * folder. Each one reads the cache when the file is there and otherwise goes online. If
     * Musicana exists but its Lyrics folder can neither be found nor created, nothing happens.
     */
    final void iniStepForLyrics() {

        if (checkIfMusicanaFolderExists()) {

            File lyricsDir = new File(musicanaRoot,
                    "/Lyrics");

            if (lyricsDir.exists()) {

                File lyricsFile = new File(musicanaRoot + "/Lyrics",
                        lyricsFileName(song));

                if (lyricsFile.exists()) {

                    // Same path as lyricsFile, built again as a string for readLyricsFile.
                    String lyricsPath = musicanaRoot + "/Lyrics/" + lyricsFileName(song);

                    readLyricsFile(lyricsPath);

                } else {

                    // isWifiConnected also accepts mobile data, so this check only fails with no
                    // connection.
                    if (isWifiConnected()) {
                        // A setting of 0 lets the app search online; any other value shows the
                        // message below and makes no request.
                        if(storageUtil.getLyricsSupport() == 0) {
                            getHashForAudioWithSongAndArtist();
                        }
                        else
                        {
                            findViewById(R.id.time_line_view).setVisibility(View.GONE);
                            songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                        }
                    }
                    else
                    {
                        // Without a connection only a toast appears, and the lyrics text stays
                        // blank.
                        Toast.makeText(this, getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            } else if (lyricsDir.mkdirs()) {

                File lyricsFile = new File(musicanaRoot + "/Lyrics",
                        lyricsFileName(song));

                if (lyricsFile.exists()) {

                    String lyricsPath = musicanaRoot + "/Lyrics/" + lyricsFileName(song);
                    readLyricsFile(lyricsPath);

                } else {

                    if (isWifiConnected()) {

                        if(storageUtil.getLyricsSupport() == 0) {
                            getHashForAudioWithSongAndArtist();
                        }
                        else
                        {
                            findViewById(R.id.time_line_view).setVisibility(View.GONE);
                            songMetaDataTextView.setText("Lyrics not downloaded.\nEnable online lyrics support.");
                        }

                    }
                    else
                    {
                        Toast.makeText(this, getResources().getString(R.string.no_internet),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else {
            // Searches without creating folders here; createLyricsFile makes Musicana and Lyrics
            // when the download arrives.
            if (isWifiConnected()) {

                if(storageUtil.getLyricsSupport() == 0) {
                    getHashForAudioWithSongAndArtist();
                }
                else
                {
                    findViewById(R.id.time_line_view).setVisibility(View.GONE);
                    songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Hides the time line view first, so it is gone even if the read fails. An IOException is
     * ignored and whatever was read up to that point is shown.
     */
    private void readLyricsFile(String lyricsPath) {

        File lyricsFile = new File(lyricsPath);

        Log.e("Lyrics path: ", lyricsFile.getAbsolutePath());

        StringBuilder text = new StringBuilder();

        findViewById(R.id.time_line_view).setVisibility(View.GONE);

        try {
            BufferedReader br = new BufferedReader(new FileReader(lyricsFile));
            String line;


            while ((line = br.readLine()) != null) {

                text.append(line);
                text.append('\n');

                lyricsList.add(line);

            }
            br.close();
        } catch (IOException ignored) {
        }


        // The regex is greedy but stops at line ends, so it removes everything from the first '['
        // to the last ']' on each line. Example: "[00:01.20][00:05.00]Hi" becomes "Hi", "a [x] b
        // [y] c" becomes "a  c", and a tag-only line such as "[ti:Song]" becomes an empty line.
        songMetaDataTextView.setText(text.toString().replaceAll("\\[.*\\]", ""));
    }

    /**
     * Lets the user type a song and artist for a new search. Both fields must be non-empty, but
     * TextUtils.isEmpty accepts spaces, so a blank-looking entry passes.
     */
    public void advanceLyricsSearch(View view) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.advance_lyrics_search_layout, null);

        final EditText song_et = dialogView.findViewById(R.id.specific_song_et);
        final EditText artist_et = dialogView.findViewById(R.id.specific_artist_et);

        ImageView cross_iv = dialogView.findViewById(R.id.album_artwork_cross_iv);
        ImageView advanceSearchOkIV = dialogView.findViewById(R.id.advance_search_ok_iv);

        builderSingle.setView(dialogView);

        final AlertDialog alert = builderSingle.create();

        // A transparent window background leaves only the inflated layout visible.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        alert.show();

        advanceSearchOkIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(song_et.getText().toString())) {
                    song_et.requestFocus();

                    String msg = "Please enter the song name";

                    Toast.makeText(SongLyricsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(artist_et.getText().toString())) {
                    artist_et.requestFocus();

                    String msg = "Please enter the artist name";

                    Toast.makeText(SongLyricsActivity.this, msg,Toast.LENGTH_SHORT).show();
                }
                else
                {

                    // Overwriting song changes lyricsFileName, so the downloaded lyrics are cached
                    // under the typed title plus the original id.
                    song = song_et.getText().toString();
                    artist = artist_et.getText().toString();

                    // Searches directly, without checking the connection or the online lyrics
                    // setting as iniStepForLyrics does.
                    getHashForAudioWithSongAndArtist();
                    alert.dismiss();
                }

            }
        });

        cross_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alert.dismiss();

            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the language wrapper to the base context first, then wraps the result with
        // Calligraphy for fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    public void goBAckImageView(View view) {

        onBackPressed();

    }

    /**
     * True when the active network is Wi-Fi or mobile data. False when there is no
     * ConnectivityManager or no active network.
     */
    public boolean isWifiConnected() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI || connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts Crashlytics reporting through Fabric before the layout is set.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.lyrics_details);
        lyricsBackground = findViewById(R.id.lyrics_background_iv);
        songMetaDataTextView = findViewById(R.id.song_lyrics_tv);
        songMetaDataTextView.setText(" ");

        // The single request queue used by every search and download in this activity.
        mQueue = Volley.newRequestQueue(this);

        storageUtil = new StorageUtil(this);
        // Full screen when the stored setting asks for it; otherwise the status bar is shown and
        // set to black on Lollipop and later.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        // Without a SongInfoModel no artwork load starts, so the lyrics lookup never runs.
        if (getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj") != null) {
            SongInfoModel song = (SongInfoModel) getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj");

            duration = String.valueOf(song.getDuration());
            id = song.getSongID();
            this.song = song.getSongName();
            artist = song.getArtistName();

            // Loads through the application context with blur radius 50. submit() uses no view
            // target, so the listener both sets the background and starts the lyrics lookup; the
            // lookup waits until the artwork load ends.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(song.getAlbumIDArtwork())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50)))
                    .listener(new ArtworkListener(this))
                    .submit();

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(runnable);

    }

    /**
     * Keeps a reference to the activity so the Glide callbacks can set its background and call
     * iniStepForLyrics.
     */
    static class ArtworkListener implements RequestListener<Bitmap> {
        final SongLyricsActivity activity;

        // Shows the blurred default artwork and then starts the lyrics lookup.
        class DefaultArtworkTarget implements Target<Bitmap> {
            DefaultArtworkTarget() {
            }

            public void onLoadStarted(Drawable placeholder) {
            }

            public void onLoadFailed(Drawable errorDrawable) {
            }

            /**
             * Same two steps as onResourceReady below. If the default artwork also fails, the
             * empty onLoadFailed above means no lyrics lookup happens.
             */
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                activity.lyricsBackground.setImageBitmap(resource);
                activity.iniStepForLyrics();
            }

            public void onLoadCleared(Drawable placeholder) {
            }

            public void getSize(SizeReadyCallback cb) {
                // Asks Glide for the image at its original size, since no view sets a size.
                cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
            }

            public void removeCallback(SizeReadyCallback cb) {
            }

            public void setRequest(Request request) {
            }

            /**
             * Reports no earlier request, so Glide finds nothing to clear before starting this
             * one.
             */
            public Request getRequest() {
                return null;
            }

            public void onStart() {
            }

            public void onStop() {
            }

            public void onDestroy() {
            }
        }

        ArtworkListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Falls back to the bundled default artwork with the same blur, loaded into
            // DefaultArtworkTarget so the lookup still starts.
            Glide.with(this.activity.getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.artwork_default)).apply(RequestOptions.bitmapTransform(new BlurTransformation(50))).into(new DefaultArtworkTarget());
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            this.activity.lyricsBackground.setImageBitmap(resource);
            this.activity.iniStepForLyrics();
            // Returning true tells Glide the listener handled the image, so the submitted target
            // is not notified.
            return true;
        }
    }

    /**
     * Handles the title-only search with the same rules as the artist search. Only the first candidate
     * is used, and an empty list or an unreadable answer shows the no-lyrics message.
     */
    static class TitleSearchListener implements Response.Listener<JSONObject> {
        private SongLyricsActivity activity;

        TitleSearchListener(SongLyricsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONArray candidates = response.getJSONArray("candidates");
                if (candidates == null || candidates.length() == 0) {
                    this.activity.findViewById(R.id.time_line_view).setVisibility(View.GONE);
                    this.activity.songMetaDataTextView.setText(R.string.no_lyrics_retrieved);
                    return;
                }
                // As in the artist search, only the first candidate's id and accesskey are used.
                JSONObject object = candidates.getJSONObject(0);
                String id = object.getString("id");
                String accessKey = object.getString("accesskey");
                Log.e("id and accessKey: ", id + ": " + accessKey);
                this.activity.displayLyrics(id, accessKey);
            } catch (JSONException e) {
                e.printStackTrace();
                // A response without candidates, or a candidate without its id or key, has no lyrics either.
                this.activity.findViewById(R.id.time_line_view).setVisibility(View.GONE);
                this.activity.songMetaDataTextView.setText(R.string.no_lyrics_retrieved);
            }
        }
    }
}
