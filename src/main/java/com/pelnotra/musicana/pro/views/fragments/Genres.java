/*
 * Loads every genre from the MediaStore genres table on a background task, keeps the genres sorted
 * by name in the order saved in StorageUtil, and shows them in a fast-scroll list whose rows open
 * GenresSong. onCreateView sets storageUtil, listener and recyclerView_genre, and after it
 * onActivityCreated clears Genrelist and starts the load. Genrelist is shared by the load, the
 * sort methods, the adapter and the sort dialog, and each sort reorders it in place and saves the
 * option. SearchedGenres can show a different list on the same view. The options menu offers
 * sorting, an equalizer, song identification and settings.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.GenresModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.GenresSong;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.GenresAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Genres extends Fragment implements GenresAdapter.GenreItemClickListener{

    /**
     * Set and closed inside doInBackground; it is not read anywhere else in this class.
     */
    Cursor genrecursor;
    long V;
    /**
     * Handed to the adapter by reference, so sorting it in place and then notifying the adapter
     * reorders the rows shown.
     */
    public ArrayList<GenresModel> Genrelist = new ArrayList<>();
    private static final String TAG = "Genres";
    FastScrollRecyclerView recyclerView_genre;
    /**
     * Built in onPostExecute over Genrelist, and replaced by SearchedGenres with an adapter over
     * the list it is given.
     */
    GenresAdapter genresAdapter;
    /**
     * Set to this fragment in onCreateView so that taps on rows reach onClickListener.
     */
    GenresAdapter.GenreItemClickListener listener;
    StorageUtil storageUtil;
    private String[] sortItemList;


    /**
     * onPreExecute shows the progress bar, doInBackground fills Genrelist on a worker thread, and
     * onPostExecute, back on the UI thread, sets the adapter and hides the bar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void queryforGenresInBG() {

        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // Without an attached activity there is no ContentResolver, so the load adds
                // nothing.
                if (getActivity() == null || !isAdded()) {
                    return null;
                }



                Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;


                // Null projection, selection and order return every column of every genre in the
                // provider's order.
                genrecursor= ((getActivity().getContentResolver().query(uri, null, null, null, null)));
                if (genrecursor != null) {
                    if (genrecursor.moveToFirst()) {
                        do {

                            String g_id = genrecursor.getString(genrecursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                            String g_name = genrecursor.getString(genrecursor.getColumnIndex(MediaStore.Audio.Genres.NAME));



                            // Each genre keeps its name and its id, both as strings, in that
                            // argument order.
                            GenresModel genresModel = new GenresModel(g_name, g_id);
                            Genrelist.add(genresModel);

                            /* method to Sort Array List in Alphabetical order*/
                            try {
                                // Genrelist is sorted again after every added row, so it is in the
                                // stored order before the adapter sees it. An option other than 0
                                // or 1 keeps cursor order, and each call also saves the option
                                // again. A failure prints a stack trace and the load moves on to
                                // the next row.
                                if (storageUtil.getSortOptionGenreFrag() == 0) {
                                    sortAscending(0);
                                } else if (storageUtil.getSortOptionGenreFrag() == 1) {
                                    sortDescending(1);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        } while (genrecursor.moveToNext());
                    }

                    // Closed after the last row; if the cursor has no rows, nothing is added and
                    // the list stays empty.
                    genrecursor.close();
                }



                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The view may be gone by the time this runs, so the bar is changed only when it
                // exists.
                if (getView() != null) {
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                genresAdapter = new GenresAdapter(getContext(),Genrelist,listener);
                recyclerView_genre.setAdapter(genresAdapter);
                if (getView() != null) {
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.GONE);
                }
            }
        }.execute();


    }

    // sort Array list in Alphabetical order and setting values for Ascending Order
    final void sortAscending(int AscendingNo){

        // Case-insensitive compare, so "Rock" and "rock" are equal and "jazz" comes before "Pop".
        // Unlike the artist version, an exception here is not caught inside the method.
        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            @Override
            public int compare(GenresModel item, GenresModel other) {
                String s1 = item.getGenreName();
                String s2 = other.getGenreName();
                return s1.compareToIgnoreCase(s2);
            }
        });
        // Saved only after the sort finishes, so a throwing comparator leaves the old option
        // stored.
        storageUtil.setSortOptionGenreFrag(AscendingNo);
    }

    // sort Array List in Alphabetical order and setting values for Descending Order
    final void sortDescending(int DescendingNo){
        // Swapping s1 and s2 reverses the order: "Pop" comes before "jazz".
        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            @Override
            public int compare(GenresModel item, GenresModel other) {
                String s1 = item.getGenreName();
                String s2 = other.getGenreName();
                return s2.compareToIgnoreCase(s1);
            }
        });
        storageUtil.setSortOptionGenreFrag(DescendingNo);
    }

    // method to show the searched genres
    public void SearchedGenres(ArrayList<GenresModel> list){
        genresAdapter = new GenresAdapter(getContext(),list,this);
        recyclerView_genre.setAdapter(genresAdapter);
        genresAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here because onCreateView has already set storageUtil and recyclerView_genre,
        // which the task uses. A view made again for this fragment runs the query again, so the
        // genres of the earlier load are dropped first.
        Genrelist.clear();
        queryforGenresInBG();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.activity_genres_fragment,container,false);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        listener = this;
        // Created before onActivityCreated starts the load, which reads the sort option from it.
        storageUtil =  new StorageUtil(getContext());
        recyclerView_genre = view.findViewById(R.id.rvgenres);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView_genre.setLayoutManager(linearLayoutManager);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.genres_fragment_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_artist_sorting) {
            // The label order matches option numbers 0 (ascending) and 1 (descending), which the
            // dialog preselects from and passes to the switch.
            sortItemList = new String[]{getString(R.string.szLabelsortOrderAscending), getString(R.string.szLabelsortOrderdescending)};
            AlertDialog.Builder sortItemBuilder = new AlertDialog.Builder(getContext());
            // The saved option preselects an item. Choosing one re-sorts Genrelist in place and
            // saves it; while the list loads, it only saves it.
            sortItemBuilder.setSingleChoiceItems(sortItemList,
                    storageUtil.getSortOptionGenreFrag(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With no adapter on the list yet the load is still filling
                            // Genrelist: the choice is only stored, and the load sorts its rows
                            // by it.
                            if (recyclerView_genre.getAdapter() == null) {
                                storageUtil.setSortOptionGenreFrag(i);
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
                            // Needed because the sort changed the list in place and the adapter
                            // does not observe it by itself.
                            genresAdapter.notifyDataSetChanged();
                        }
                    });
            sortItemBuilder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closes the dialog without touching the list or the saved option. Picking an
                    // item does not close it.
                    dialogInterface.dismiss();
                }
            });
            AlertDialog sortItemDialog = sortItemBuilder.create();
            // The window exists once create() returns, so the background is set before show().
            sortItemDialog.getWindow().setBackgroundDrawableResource(R.color.custombg);
            sortItemDialog.show();


        } else if(item.getItemId() == R.id.action_equalizerArtist){

            // A stored equalizer choice of 1 opens MusicanaEqualizer. Any other value asks the
            // system for its audio effect panel.
            if (storageUtil.getEqualizerChoice() != 1) {
                Intent audioSession = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // When no app can handle the panel intent, a toast is shown instead of starting
                // it.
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
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onClickListener(GenresModel data, int position, LinearLayout clicked_genre_layout) {
        // Passes the genre id and name as extras; position and the clicked layout are not used.
        Intent intent = new Intent(getContext(), GenresSong.class);
        intent.putExtra("genre_ID",data.getGenreId());
        intent.putExtra("genre_name",data.getGenreName());
        startActivity(intent);
        // Must follow startActivity so that the slide animations take the place of the default
        // transition.
        getActivity().overridePendingTransition(R.anim.slide_up_from_down, R.anim.slide_down_from_top);
    }
}
