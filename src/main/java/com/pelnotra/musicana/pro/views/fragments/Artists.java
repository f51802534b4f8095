/*
 * Loads every artist from the MediaStore artists table on a background task, keeps the list sorted
 * by name in the order saved in StorageUtil, and shows it in a fast-scroll list whose rows open
 * ArtistSong. onCreateView must run before onActivityCreated, because it sets storageUtil,
 * listener and recyclerView_artist, which the load uses. ArtistList is shared by the load, both
 * sort methods, the adapter and the sort dialog; each sort reorders it in place and saves the
 * chosen option. The options menu opens the sort dialog, an equalizer, song identification or
 * settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.ArtistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Artists extends Fragment implements ArtistsAdapter.RecyclerItemClickListener {

    /**
     * Set to this fragment in onCreateView and handed to the adapter, so a tap on a row reaches
     * onClickListener.
     */
    ArtistsAdapter.RecyclerItemClickListener listener;
    /**
     * Holds the album count of the row the load read last; each row also copies it into its own
     * ArtistsModel.
     */
    String NAlbums;
    /**
     * Built only in onPostExecute over ArtistList, so it stays null while the load runs; the sort
     * dialog checks the list's adapter before it calls notifyDataSetChanged on this.
     */
    public ArtistsAdapter artistsAdapter;
    /**
     * The adapter gets this same list object, so sorting it in place and then notifying the
     * adapter is enough to reorder the rows on screen.
     */
    public ArrayList<ArtistsModel> ArtistList = new ArrayList<>();
    private static final String TAG = "Artists";
    FastScrollRecyclerView recyclerView_artist;
    StorageUtil storageUtil;
    /**
     * Dialog labels: index 0 is ascending and 1 is descending, which match the option numbers
     * stored by the sort methods.
     */
    private String[] sortItemList;


    /**
     * The load runs in three steps. onPreExecute shows the progress bar, doInBackground appends
     * one ArtistsModel per cursor row on a worker thread, and onPostExecute builds the adapter
     * over the list on the UI thread and hides the bar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void queryforArtistsInBG() {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // A fragment with no activity has no ContentResolver to ask, so the list is left
                // unchanged.
                if (getActivity() == null || !isAdded()) {
                    return null;
                }

                Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getActivity().getContentResolver();

                // With null projection, selection and order, every column of every artist comes
                // back in the provider's default order.
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                            String artistsID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                            NAlbums = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                            String noTracks = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

                            // Name, id, album count and track count are all kept as strings, as
                            // read from the cursor.
                            ArtistsModel artistsModel = new ArtistsModel(artistName, artistsID, NAlbums, noTracks);
                            ArtistList.add(artistsModel);

                            /* method to sort ArrayList in alphabetical order*/
                            try {
                                // The whole list is sorted again after each added row, so it is
                                // already in the stored order when the adapter gets it. For
                                // example, ascending with rows "b" then "A" gives [b] and then [A,
                                // b]. An option other than 0 or 1 leaves cursor order, and each
                                // sort call saves the same option again.
                                if (storageUtil.getSortOptionArtistFrag() == 0) {
                                    sortAscending(0);
                                } else if (storageUtil.getSortOptionArtistFrag() == 1) {
                                    sortDescending(1);
                                }
                            } catch (Exception e){
                            }

                        } while (cursor.moveToNext());
                    }
                    // Closed only after the last row is read, so the next query starts with a new
                    // cursor.
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The view can be gone by the time the task starts, so the bar is only touched
                // while it exists.
                if (getView() != null) {
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                artistsAdapter = new ArtistsAdapter(getContext(),ArtistList,listener);
                recyclerView_artist.setAdapter(artistsAdapter);
                if (getView() != null) {
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    // sort artist list by name in ascending order
    final void sortAscending(int AscendingNo){
        try {
            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel item, ArtistsModel other) {
                    String s1 = item.getArtistsName();
                    String s2 = other.getArtistsName();
                    return s1.compareToIgnoreCase(s2);
                }
            });
            storageUtil.setSortOptionArtistFrag(AscendingNo);
        } catch (Exception e) {
        }
    }

    // sort artist list by name in descending order
    final void sortDescending(int DescendNo){
        try {
            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel item, ArtistsModel other) {
                    String s1 = item.getArtistsName();
                    String s2 = other.getArtistsName();
                    return s2.compareToIgnoreCase(s1);
                }
            });
            storageUtil.setSortOptionArtistFrag(DescendNo);
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A view made again for this fragment runs the query again, so the artists of the earlier
        // load are dropped first.
        ArtistList.clear();
        queryforArtistsInBG();
    }

    @Override
    public void onClickListener(ArtistsModel artistsModel, int position) {
        // Sends the tapped artist's id, name, album count and track count as string extras;
        // position is not used.
        Intent intent = new Intent(getContext(), ArtistSong.class);
        intent.putExtra("artist_id",artistsModel.getArtistID());
        intent.putExtra("artist_name",artistsModel.getArtistsName());
        intent.putExtra("artist_albums",artistsModel.getArtistAlbums());
        intent.putExtra("artist_tracks",artistsModel.getArtistTracks());
        getActivity().startActivity(intent);
        // Called right after startActivity so that the slide animations replace the default
        // transition.
        getActivity().overridePendingTransition(R.anim.slide_up_from_down, R.anim.slide_down_from_top);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_artists_fragment,container,false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        listener = this;
        // Created here, before onActivityCreated starts the load that reads the sort option from
        // it.
        storageUtil = new StorageUtil(getContext());
        recyclerView_artist = view.findViewById(R.id.rvArtists);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView_artist.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.artists_fragment_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_artist_sorting) {
            sortItemList = new String[]{getString(R.string.szLabelsortOrderAscending), getString(R.string.szLabelsortOrderdescending)};
            AlertDialog.Builder sortItemBuilder = new AlertDialog.Builder(getContext());
            // The saved option preselects the matching item. Picking one re-sorts ArtistList in
            // place and saves the choice; while the list loads, it only saves it.
            sortItemBuilder.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionArtistFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // With no adapter on the list yet the load is still filling ArtistList: the
                    // choice is only stored, and the load sorts its rows by it.
                    if (recyclerView_artist.getAdapter() == null) {
                        storageUtil.setSortOptionArtistFrag(i);
                        return;
                    }
                    switch (i) {
                        case 0:
                            sortAscending(0);
                            break;
                        case 1:
                            sortDescending(1);
                            break;

                    }
                    // The list was reordered in place, so a full refresh is needed to redraw every
                    // row.
                    artistsAdapter.notifyDataSetChanged();
                }
            });
            sortItemBuilder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only this button closes the dialog. Picking an item re-sorts the list but
                    // leaves the dialog open.
                    dialogInterface.dismiss();
                }
            });
            AlertDialog sortItemDialog = sortItemBuilder.create();
            // After create() the dialog has a window, so the background can be set before show().
            sortItemDialog.getWindow().setBackgroundDrawableResource(R.color.custombg);
            sortItemDialog.show();


        } else if(item.getItemId() == R.id.action_equalizerArtist){
            // Any stored choice other than 1 asks the system for an audio effect panel; 1 opens
            // the app's own MusicanaEqualizer.
            if (storageUtil.getEqualizerChoice() != 1) {
                Intent audioSession = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity returns null when no installed app handles the panel intent, so
                // a toast is shown instead of starting it.
                if (audioSession.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivityForResult(audioSession, 12345);
                else
                    Toast.makeText(getActivity(), getString(R.string.no_downloaded_equalizer), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);
            }
        }else if(item.getItemId() == R.id.action_songIdentification){
            Intent songIdentification = new Intent(getContext(), SongIdentificationActivity.class);
            startActivity(songIdentification);
        }



        else if(item.getItemId() == R.id.action_settingsArtist){
            Intent settings = new Intent(getContext(), SettingsActivity.class);
            startActivity(settings);
        }
        // Every item, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

}
