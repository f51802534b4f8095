/*
 * Lists the device's albums in a scrolling list. onCreateView must run first: it builds the list
 * view and sets this fragment as the row listener. onActivityCreated then starts an AsyncTask.
 * That task reads the MediaStore album table into AlbumList on a worker thread and binds a new
 * AlbumsAdapter on the UI thread. A row tap comes back through onClickListener. The options menu
 * leads to an equalizer, song identification or settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.AlbumsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Lists the device's albums from MediaStore. Tapping an album opens AlbumsSong for it.
 */
public class Albums extends Fragment implements AlbumsAdapter.RecyclerItemClickListener {

    /**
     * Always this fragment once onCreateView has run. It is handed to each adapter that
     * onPostExecute builds, so row taps come back to onClickListener.
     */
    AlbumsAdapter.RecyclerItemClickListener listener;
    public AlbumsAdapter albumsAdapter;
    /**
     * The same list object is filled by the background query and handed to the adapter, so the
     * adapter shows whatever this list holds.
     */
    public ArrayList<AlbumsModel> AlbumList = new ArrayList<>();
    /**
     * Set in onCreateView. The fragment lifecycle calls onCreateView before onActivityCreated, so
     * it is set before onPostExecute uses it.
     */
    FastScrollRecyclerView recyclerView_album;

    /**
     * Reads the album table on a background thread into AlbumList. onPostExecute binds the adapter
     * on the UI thread.
     */
    private void queryforAlbumsInBG() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // If the fragment has left its activity by the time the task runs, nothing is
                // queried and AlbumList keeps what it had.
                if (getActivity() == null || !isAdded()) {
                    return null;
                }
                ContentResolver contentResolver = getActivity().getContentResolver();
                // Only four columns are read. Sorting by ALBUM with COLLATE NOCASE ignores case,
                // so "beta", "Alpha", "gamma" come out as Alpha, beta, gamma.
                String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
                Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE");
                // ContentResolver.query can return null. The list then stays empty and
                // onPostExecute binds an empty adapter.
                if (cursor != null) {
                    // On an empty album table moveToFirst is false and the loop never runs.
                    if (cursor.moveToFirst()) {
                        do {
                            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                            String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                            // The song count is kept as a string in the model, and onClickListener
                            // passes it on as "total_songs".
                            String songCount = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                            // The art URI is the album id appended to the album-art base path, so
                            // album id 7 gives ".../albumart/7". No file is checked here.
                            String albumArtUri = String.valueOf(ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"), albumId));
                            AlbumList.add(new AlbumsModel(albumId, albumName, albumArtUri, songCount, artist));
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed once all rows are copied into AlbumList.
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The view can be gone if the fragment's view was torn down before the task
                // started, so the spinner is shown only when it exists.
                if (getView() != null) {
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When the fragment is detached by the time results arrive, no adapter is built
                // and the spinner is left as it was.
                if (getContext() == null) {
                    return;
                }
                // Each load builds a fresh adapter over AlbumList, which replaces any adapter set
                // by an earlier load.
                albumsAdapter = new AlbumsAdapter(AlbumList, getContext(), listener);
                recyclerView_album.setAdapter(albumsAdapter);
                if (getView() != null) {
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A view made again for this fragment runs the query again, so the albums of the earlier
        // load are dropped first.
        AlbumList.clear();
        queryforAlbumsInBG();
    }

    /**
     * AlbumsSong reads the album's id, song count, artist, name and art under these extra keys.
     */
    @Override
    public void onClickListener(AlbumsModel albumsModel, int position) {
        Intent intent = new Intent(getContext(), AlbumsSong.class);
        intent.putExtra("album_id", albumsModel.getAlbumId());
        intent.putExtra("total_songs", albumsModel.getTotalSongs());
        intent.putExtra("artist_name", albumsModel.getArtistname());
        intent.putExtra("album_name", albumsModel.getAlbumName());
        intent.putExtra("album_art", albumsModel.getAlbumArt());
        getActivity().startActivity(intent);
        // Called right after startActivity, so the slide animations apply to this switch to
        // AlbumsSong.
        getActivity().overridePendingTransition(R.anim.slide_up_from_down, R.anim.slide_down_from_top);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_albums_fragment, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
        listener = this;
        recyclerView_album = view.findViewById(R.id.rvAlbums);
        recyclerView_album.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_files_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_equalizerArtist) {
            // Any stored choice other than 1 uses the system's audio-effect panel. A choice of 1
            // opens the app's own MusicanaEqualizer.
            if (new StorageUtil(getContext()).getEqualizerChoice() != 1) {
                Intent audioSession = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity is null when no installed app handles the panel intent, and a
                // toast is shown instead of starting it.
                if (audioSession.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivityForResult(audioSession, 12345);
                else
                    Toast.makeText(getActivity(), getString(R.string.no_downloaded_equalizer), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));
            }
        } else if (item.getItemId() == R.id.action_songIdentification) {
            startActivity(new Intent(getContext(), SongIdentificationActivity.class));
        } else if (item.getItemId() == R.id.action_settingsArtist) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
