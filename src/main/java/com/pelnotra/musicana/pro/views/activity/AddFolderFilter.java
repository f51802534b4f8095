/*
 * Keeps one list, folderPaths, which is loaded from storage once in onCreate and handed to the
 * adapter. Each folder picked from the dialog is appended, saved, reported to the adapter and then
 * broadcast, in that order. The switch writes its state to storage and sends the same broadcast.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.adapters.AddFolderFilterAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Folder filter screen: the switch that turns the filter on, the folders the Songs tab is limited
 * to (a long press on one removes it), and a button that adds one of the folders holding music.
 * Each change tells the Songs tab to query again.
 */
public class AddFolderFilter extends AppCompatActivity {

    private StorageUtil storageUtil;
    /**
     * Stored LIKE patterns, each a folder path ending in "/%"; appended to only in
     * addFolderOnClick, and each append is followed by a notify to the adapter that was given this
     * list.
     */
    private ArrayList<String> folderPaths;
    private AddFolderFilterAdapter adapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_folder_filter);
        storageUtil = new StorageUtil(this);

        // A null result from storage becomes an empty list, so the adapter and later appends never
        // see null.
        folderPaths = storageUtil.loadFolderPaths();
        if (folderPaths == null) {
            folderPaths = new ArrayList<>();
        }
        RecyclerView folderList = findViewById(R.id.folder_filter_rv);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddFolderFilterAdapter(this, folderPaths);
        folderList.setAdapter(adapter);

        Switch filterSwitch = findViewById(R.id.folder_filter_switch);
        // The saved state is set before the listener is attached, so restoring it neither stores
        // the value again nor sends a broadcast.
        filterSwitch.setChecked(storageUtil.getfolderFilterSwitchStatus());
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores first, then broadcasts, so a receiver that reads the stored status gets
                // the new value.
                storageUtil.setfolderFilterSwitchStatus(isChecked);
                sendFolderFilterUpdate();
            }
        });

        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Lists the folders that hold songs in the media store. The one picked is stored as a LIKE
     * pattern ("folder/%"), the form the Songs tab's query binds it in.
     */
    public void addFolderOnClick(View view) {
        // The TreeSet drops the duplicates from many songs in one folder and keeps the dialog's
        // list sorted by path.
        TreeSet<String> folders = new TreeSet<>();
        // Only the file path column is requested, with no selection, so every row under the stored
        // audio URI is read.
        Cursor cursor = getContentResolver().query(storageUtil.getAudioContentUri(),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each song path gives its parent folder, e.g. /sdcard/Music/a.mp3 gives
                // /sdcard/Music; a path without a parent is skipped.
                String parent = new File(cursor.getString(0)).getParent();
                if (parent != null) {
                    folders.add(parent);
                }
            }
            cursor.close();
        }
        // The array is final so the dialog's click callback can index it with which, the position
        // of the chosen row.
        final String[] items = folders.toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_folder)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, /sdcard/Music becomes /sdcard/Music/%; picking a folder
                        // that is already in the list changes nothing and sends no broadcast.
                        String pattern = items[which] + "/%";
                        if (!folderPaths.contains(pattern)) {
                            folderPaths.add(pattern);
                            storageUtil.storeFolderPaths(folderPaths);
                            // The new entry is last, so its index is the size minus one.
                            adapter.notifyItemInserted(folderPaths.size() - 1);
                            sendFolderFilterUpdate();
                        }
                    }
                })
                .show();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app for this
     * action get it.
     */
    private void sendFolderFilterUpdate() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER"));
    }

    public void goBackFolderFilter(View view) {
        onBackPressed();
    }
}
