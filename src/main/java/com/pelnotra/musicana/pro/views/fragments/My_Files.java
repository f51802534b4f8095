/*
 * Builds, on a background task, the list of folders that hold audio files. One query over the
 * audio table from StorageUtil gives each file's path. Each folder not seen before gets a second
 * query that counts the audio under it, and only folders with a count above zero become rows.
 * onCreateView clears both lists and starts the load, and onPostExecute puts the result on the
 * static recyclerView. Tapping a folder hides the list and adds a MyFilesSongs child fragment for
 * its path; DisplayRecyclerView shows the list again.
 */
package com.pelnotra.musicana.pro.views.fragments;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.FolderModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.pro.views.adapters.MyFilesAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class My_Files extends Fragment implements MyFilesAdapter.MyFilesItemClickListener {


    private static final String TAG = "My_Files";
    MyFilesAdapter myFilesAdapter;
    /**
     * Folders kept for display, each with its name, path and audio count; the task returns this
     * same list to the adapter.
     */
    public ArrayList<FolderModel> myFolder = new ArrayList<>();
    /**
     * Static so that DisplayRecyclerView can reach it without an instance. It holds the list view
     * of the My_Files whose onCreateView ran last.
     */
    static FastScrollRecyclerView recyclerView;
    /**
     * Every folder path met so far, including those with a zero count, so that each folder is
     * counted only once.
     */
    ArrayList<FolderModel> myFolderParentNameAndPath = new ArrayList<>();
    /**
     * Set to this fragment in onCreateView so that adapter taps reach folderonclicklistener.
     */
    MyFilesAdapter.MyFilesItemClickListener listener;

    // shows the folder list again
    public static void DisplayRecyclerView(){
        recyclerView.setVisibility(View.VISIBLE);
    }

    // load Folders in Background
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void queryForFolderInBG() {
        // The result type is the folder list, which doInBackground returns and onPostExecute
        // receives.
        new AsyncTask<Void, Void, ArrayList<FolderModel>>() {
            @Override
            protected ArrayList<FolderModel> doInBackground(Void... voids) {

                // With no attached activity there is no ContentResolver, so null is returned.
                if (getActivity() == null || !isAdded()) {
                    return null;
                }

                ContentResolver contentResolver = getActivity().getContentResolver();
                String[] projection = {MediaStore.Audio.Media.DATA,
                        "substr(_data,1,length(_data)-length(_display_name)-1)"};
                String folderPathData;
                String data;


                // Each row is one audio file; the loop reads only its DATA path.
                Cursor cursor = contentResolver.query(new StorageUtil(getContext()).getAudioContentUri(), projection, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            // A missing path or one with no slash has no folder part, so the row
                            // is skipped.
                            if (data == null || data.lastIndexOf("/") < 0) {
                                continue;
                            }
                            // Everything before the last slash: "/sdcard/Music/a.mp3" gives
                            // "/sdcard/Music".
                            folderPathData = data.substring(0, data.lastIndexOf("/"));

                            // every folder is listed only once
                            boolean knownFolder = false;
                            // A linear scan of folders seen so far with exact, case-sensitive
                            // matching, so "/Music" and "/music" count as two folders.
                            for (int i = 0; i < myFolderParentNameAndPath.size(); i++) {
                                if (folderPathData.equals(myFolderParentNameAndPath.get(i).getFolderPath())) {
                                    knownFolder = true;
                                    break;
                                }
                            }
                            if (knownFolder) {
                                continue;
                            }

                            // The folder is marked as seen before it is counted, so a folder whose
                            // count is zero, or whose count query throws, is not queried again.
                            try {
                                FolderModel folderModel = new FolderModel();
                                folderModel.setFolderPath(folderPathData);
                                myFolderParentNameAndPath.add(folderModel);
                                String[] countProjection = {
                                        MediaStore.Audio.Media.DISPLAY_NAME,
                                        MediaStore.Audio.Media.DATA,
                                };
                                // The "folder/%" pattern also matches nested files. "/Music/%"
                                // matches "/Music/Rock/a.mp3", so the count includes subfolders.
                                // This always queries EXTERNAL_CONTENT_URI. A '_' or '%' in the
                                // folder's own path is escaped, so it matches only itself.
                                Cursor countCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        countProjection,
                                        MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'",
                                        new String[]{folderPathData.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%"},
                                        null);
                                if (countCursor != null) {
                                    // The number of matching rows is the folder's audio count,
                                    // stored as a string.
                                    int size = countCursor.getCount();
                                    if (size > 0) {
                                        folderModel.setNo_Of_audio_files(String.valueOf(size));
                                        // The name is the text after the last slash:
                                        // "/sdcard/Music" gives "Music".
                                        folderModel.setFolderName(folderPathData.substring(
                                                folderPathData.lastIndexOf("/") + 1));
                                        myFolder.add(folderModel);
                                    }
                                    countCursor.close();
                                }
                            } catch (Exception e) {
                                // A failure prints a stack trace, and the loop goes on with the
                                // next file.
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                return myFolder;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(ArrayList<FolderModel> folderModels) {
                super.onPostExecute(folderModels);
                // The adapter gets the returned list, the same myFolder object, and taps go
                // through listener.
                myFilesAdapter = new MyFilesAdapter(getContext(), folderModels, listener);
                recyclerView.setAdapter(myFilesAdapter);
                if (getView() != null) {
                    // Hidden once the load ends; this class does not show it anywhere else.
                    getView().findViewById(R.id.progressbar_data_load).setVisibility(View.GONE);
                }
            }
        }.execute();
    }



    /**
     * Shows the given list through a new adapter; myFolder is not changed.
     */
    public void Searchedfolders(ArrayList<FolderModel> list){
        myFilesAdapter = new MyFilesAdapter(getContext(),list,this);
        recyclerView.setAdapter(myFilesAdapter);
        myFilesAdapter.notifyDataSetChanged();
    }

    // load the next fragment and display Folder Song
    @Override
    public void folderonclicklistener(FolderModel data, int position) {
        // INVISIBLE keeps the list's space in the layout while the child fragment is on top.
        recyclerView.setVisibility(View.INVISIBLE);
        MyFilesSongs myFilesSongs = new MyFilesSongs();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The child fragment gets the tapped folder's full path under the key "parentPath".
        bundle.putString("parentPath",data.getFolderPath());
        myFilesSongs.setArguments(bundle);
        // Added through the child fragment manager into R.id.main_container, so it lives inside
        // this fragment.
        fragmentTransaction.add(R.id.main_container,myFilesSongs);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // On the back stack, so Back removes the child. Showing the list again needs
        // DisplayRecyclerView.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_my__files__fragment,container,false);
        // Without this call the fragment's menu callbacks are not called.
        setHasOptionsMenu(true);
        listener = My_Files.this;
        recyclerView = rootView.findViewById(R.id.rvfiles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Started after recyclerView is assigned, because onPostExecute sets the adapter on it. A
        // view made again for this fragment runs the query again, so the folders of the earlier
        // load, listed and seen, are dropped first.
        myFolder.clear();
        myFolderParentNameAndPath.clear();
        queryForFolderInBG();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_files_fragment_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This menu has no sort item; only the equalizer, song identification and settings are
        // handled.
        if (item.getItemId() == R.id.action_equalizerArtist) {

            // A stored equalizer choice of 1 opens MusicanaEqualizer; any other value asks the
            // system for its audio effect panel.
            if (new StorageUtil(getContext()).getEqualizerChoice()!= 1) {
                Intent audioSession = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // When no app handles the panel intent, a toast is shown instead of starting it.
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
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

}
