/*
 * Shows the device's playlists in a fast-scroll list: a background task builds three fixed entries
 * with ids 0, 1 and 2, then adds every playlist MediaStore holds on external storage, and on the
 * UI thread hands the result to a PlaylistsAdapter. onCreateView must run before the load ends,
 * because onPostExecute sets the adapter on the recycler view made there. SearchedPlaylists swaps
 * in an adapter over a list the caller gives, and updatePlaylist starts a fresh load. The options
 * menu opens an equalizer, song identification or settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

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
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.PlaylistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class Playlists extends Fragment {
    private static final String TAG = "Playlists";

    /**
     * Created in onCreateView; each load or search sets a new adapter on it.
     */
    FastScrollRecyclerView recyclerView_playlist;

    /**
     * The list behind the adapter a load sets; each finished load empties it and refills it.
     */
    public ArrayList<PlaylistsModel> playlists = new ArrayList<>();

    /**
     * Replaced by every finished load and every search, so it always points at the adapter last
     * set.
     */
    PlaylistsAdapter playlistsAdapter;

    public Playlists() {
        // Required empty public constructor
    }

    /*AsyncTask for querying playlists of the app from ContentProvider*/
    private void queryforPlaylistInBG() {
        // The rows go into a list of this load's own, which onPostExecute puts into playlists:
        // the list the adapter on screen holds is not changed from the background thread, and a
        // load started while another runs adds nothing to the other's list.
        final ArrayList<PlaylistsModel> loadedPlaylists = new ArrayList<>();
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {

                // getString and getActivity need the fragment attached; when it is not, no rows
                // are added and the load ends with an empty list.
                if (getActivity() != null && isAdded()) {

                    String playLstFav = getString(R.string.playlist_fav);
                    String playLstFreq = getString(R.string.frequently_played);

                    String playLstRecent = getString(R.string.recently_added);

                    // For example, with two device playlists the list ends up with five entries:
                    // favourites, frequently played and recently added, then the two playlists in
                    // the order the cursor returns them.
                    PlaylistsModel favouritesPlaylist = new PlaylistsModel(playLstFav, 0L);
                    loadedPlaylists.add(favouritesPlaylist);
                    PlaylistsModel frequentPlaylist = new PlaylistsModel(playLstFreq, 1L);
                    loadedPlaylists.add(frequentPlaylist);
                    PlaylistsModel recentPlaylist = new PlaylistsModel(playLstRecent, 2L);
                    loadedPlaylists.add(recentPlaylist);

                    Uri uriPlaylist = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                    // A null projection asks for all columns, and a null sort order leaves the
                    // order to the provider.
                    Cursor cursor_playlist = getActivity().getContentResolver().query(uriPlaylist, null, null, null, null);
                    if (cursor_playlist != null) {
                        // An empty cursor skips the loop, leaving only the three fixed entries.
                        if (cursor_playlist.moveToFirst()) {
                            do {
                                long pl_id = cursor_playlist.getLong(cursor_playlist.getColumnIndex(MediaStore.Audio.Playlists._ID));
                                String pl_name = cursor_playlist.getString(cursor_playlist.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                                PlaylistsModel mediaStorePlaylist = new PlaylistsModel(pl_name, pl_id);
                                loadedPlaylists.add(mediaStorePlaylist);

                            } while (cursor_playlist.moveToNext());
                        }
                        // Closed once all rows are read, to release the cursor.
                        cursor_playlist.close();
                    }


                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // This runs on the UI thread after doInBackground has filled the list, so the
                // adapter is built from the complete list, which replaces what playlists held.
                playlists.clear();
                playlists.addAll(loadedPlaylists);
                playlistsAdapter = new PlaylistsAdapter(getContext(), playlists);
                recyclerView_playlist.setAdapter(playlistsAdapter);
            }


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        mTask.execute();
    }

    /* Method for Search activity to show search results against playlists*/
    public void SearchedPlaylists(ArrayList<PlaylistsModel> playlist) {
        // The adapter is built over the caller's list, not over playlists, so the search results
        // stay separate from the loaded list.
        playlistsAdapter = new PlaylistsAdapter(getContext(), playlist);
        recyclerView_playlist.setAdapter(playlistsAdapter);
        playlistsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreateView, so the recycler view already exists when
        // onPostExecute sets the adapter.
        queryforPlaylistInBG();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.benke, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);

        recyclerView_playlist = (FastScrollRecyclerView) view.findViewById(R.id.playlists_recyclerView);
        // A vertical list that is not reversed, so the fixed entries appear at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_playlist.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.equalizer) {
            StorageUtil storage = new StorageUtil(getContext());
            // A stored choice of 1 opens the app's own equalizer; any other value asks the system
            // for an audio effect panel.
            int equalizerChoice = storage.getEqualizerChoice();
            if (equalizerChoice != 1) {
                Intent equalizerIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity returns null when no installed app handles the panel action, and
                // a toast is shown instead of starting it.
                if (equalizerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(equalizerIntent, 12345);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.equalizer_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.identification) {
            Intent intent = new Intent(getContext(), SongIdentificationActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.settings) {

            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        }

        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    public void updatePlaylist() {
        // Only acts while attached, the same condition the background load needs to add any rows.
        if (getActivity() != null && isAdded()) {
            // The list on screen is emptied at once, and its adapter told below; the new query
            // fills a list of its own, which replaces it when done.
            playlists.clear();
            queryforPlaylistInBG();
            // Expects an adapter already set by an earlier load or search; the view empties at
            // once and refills when the new load finishes.
            playlistsAdapter.notifyDataSetChanged();
        }
    }

}
