/*
 * Runs a settings screen that saves toggles and choices through StorageUtil and offers four tools:
 * a media rescan, a song duration filter, a sleep timer and an equalizer choice. The rescan goes
 * from rescanForMedia to startScan to AsyncTaskWrapper. That task gathers paths from MediaStore
 * and from recursive walks of storage roots found by listing folders, then hands the unique audio
 * paths to MediaScannerWrapper, whose onScanComplete callback labels the progress dialog. While
 * walking, listMediaFiles writes mCurrentPath and posts mProgressUpdate to mHandler, so the
 * dialog's text view shows what is being looked at. The sleep timer posts a delayed stop of
 * MediaPlayerService followed by a notification.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.MediaScannerWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.app.Notification.DEFAULT_SOUND;
import static android.app.Notification.DEFAULT_VIBRATE;
import static android.app.Notification.FLAG_AUTO_CANCEL;

public class GeneralSettings extends AppCompatActivity implements MediaScannerWrapper.MediaScanListener {
    /**
     * Shows the picked sleep time as HH:mm, set only after a pick that gives a positive delay.
     */
    TextView sleepTimerTextVIew;
    private Switch hoverToPlayNextSwitch, shakeToShuffleSwitch;
    private LinearLayout folderFilter, reScanStorage;
    StorageUtil storageUtil;
    /**
     * mediaScaninitBox asks for confirmation; mediaScanRunningBox holds scannedFiles and is not
     * dismissed by the scan code.
     */
    AlertDialog mediaScanRunningBox, mediaScaninitBox;
    /**
     * Assigned only when the running dialog is built, so it is null until the user proceeds with a
     * rescan.
     */
    TextView scannedFiles;

    /**
     * Created in onCreate on the main thread, so runnables posted to it from the background scan
     * run on the main thread and may touch views.
     */
    private Handler mHandler;
    /**
     * Written by the scanning thread and read on the main thread by mProgressUpdate; the dialog
     * shows whatever value is held when the posted runnable runs, so some names never appear on
     * screen.
     */
    String mCurrentPath;
    /**
     * Assigned in onPostExecute, a new instance for each rescan.
     */
    protected MediaScannerWrapper mediaScannerWrapper;


    /**
     * Runs AsyncTaskWrapper with this activity as its context; doInBackground runs off the main
     * thread and onPostExecute back on it.
     */
    final void startScan(){
        new AsyncTaskWrapper(this).execute();

    }

    // Recursively collects audio files below the path; returns null if the folder can't be listed
    final List<String> listMediaFiles(String path){
        List<String> listAllFiles = new ArrayList<>();
        // The folder path and, below, each entry's bare name are both posted, so the dialog
        // alternates between full paths and file names.
        mCurrentPath = path;
        mHandler.post(mProgressUpdate);
        try {
            File[] allFiles = new File(path).listFiles();
            // listFiles gives null when the path is not a readable folder; a null path instead
            // throws in the File constructor, is caught below and also yields null.
            if (allFiles == null){
                return null;
            } else {
                for (File file : allFiles) {
                    mCurrentPath = file.getName();
                    mHandler.post(mProgressUpdate);

                    // Folders under Android/data and Android/obb are not entered; the match is on
                    // the absolute path text, so any path containing those pieces is skipped.
                    if (file.isDirectory() && !file.getAbsolutePath().contains("Android/data")
                            && !file.getAbsolutePath().contains("Android/obb")) {
                        // Each subfolder is walked once; one that can't be listed is skipped and its
                        // siblings are still walked.
                        List<String> subFolderFiles = listMediaFiles(file.getAbsolutePath());
                        if (subFolderFiles == null) {
                            continue;
                        } else {
                            listAllFiles.addAll(subFolderFiles);
                        }
                    } else if (file.getName().endsWith(".mp3") || (file.getName().endsWith(".aac") || file.getName().endsWith(".wav") || file.getName().endsWith(".ogg") || file.getName().endsWith(".m4a"))) {
                        // Only five extensions are kept and endsWith is case-sensitive, so a file
                        // ending in .MP3 is not collected. Example: Music/a.mp3 is added by
                        // absolute path, Music/b.flac is not.
                        listAllFiles.add(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e){
            // An exception at this level drops what this level had collected and returns null;
            // failures in subfolders were already turned into null by their own call and skipped.
            return null;
        }
        return listAllFiles;
    }

    private String[] extension = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac"};


    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and the Calligraphy wrapper wraps its result, so
        // both the stored locale and the font injection apply to this activity.
        newBase = ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase));
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        storageUtil = new StorageUtil(this);

        reScanStorage = findViewById(R.id.rescanForFiles);
        folderFilter = findViewById(R.id.folder_filter_button);
        sleepTimerTextVIew = findViewById(R.id.sleep_timer_textView);
        shakeToShuffleSwitch = findViewById(R.id.shake_to_shuffle);
        hoverToPlayNextSwitch = findViewById(R.id.hover_to_play_next);

        // Switches start from the stored values; the listeners are attached afterwards, so this
        // initial setChecked writes nothing back.
        shakeToShuffleSwitch.setChecked(storageUtil.getShakeToShuffleSwitch());
        hoverToPlayNextSwitch.setChecked(storageUtil.getHoverToPlayNextSwitch());

        mHandler = new Handler();
        mCurrentPath = "";

        // Each toggle is saved as soon as it changes; the screen has no save step.
        shakeToShuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    storageUtil.setShakeToShuffleSwitchPref(true);
                } else {
                    storageUtil.setShakeToShuffleSwitchPref(false);
                }
            }
        });


        hoverToPlayNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    storageUtil.setHoverToPlayNextSwitch(true);
                } else {
                    storageUtil.setHoverToPlayNextSwitch(false);
                }
            }
        });


        // Fullscreen hides the status bar; otherwise the bar is shown and, on API 21 and later,
        // painted black.
        if (storageUtil.getFullScreenCheck()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

    }


    /**
     * Runs the rescan off the main thread: doInBackground returns the unique audio paths and
     * onPostExecute passes them to the media scanner. Progress values are published, but
     * onProgressUpdate only calls super, so they change nothing on screen.
     */
    private class AsyncTaskWrapper extends AsyncTask<Void, String, List<String>> {

        Context context;


        public AsyncTaskWrapper(Context context){
            this.context = context;
        }

        /**
         * Lists the DATA column of every row in the external MediaStore files table, audio or not;
         * the extension filter in doInBackground picks the audio ones. With no cursor the list is
         * empty.
         */
        List<String> mediaStore(){
            List<String> list = new ArrayList<>();
            Cursor fileCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
            if(fileCursor!= null){
                int data = fileCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                for (fileCursor.moveToFirst(); !fileCursor.isAfterLast(); fileCursor.moveToNext()){
                    list.add(fileCursor.getString(data));
                }
                fileCursor.close();
            }
            return list;
        }


        @Override
        public List<String> doInBackground(Void... params) {
            List<String> listFiles = new ArrayList<>();
            List<String> audioFiles = new ArrayList<>();
            // Sources are added in this order: MediaStore, the external storage directory, the
            // emulated root, then the secondary root; repeats between them are removed at the end.
            listFiles.addAll(mediaStore());
            List<String> externalFiles = listMediaFiles(Environment.getExternalStorageDirectory().toString());
            if (externalFiles != null) {
                listFiles.addAll(externalFiles);
            }

            try{
                String primaryStorageRoot;
                primaryStorageRoot = primaryStorageRoot();
                // If no root is found or it can't be listed, listMediaFiles returns null and
                // addAll throws; the catch publishes a failure value and the scan goes on to the
                // secondary root.
                listFiles.addAll(listMediaFiles(primaryStorageRoot));

                publishProgress("done");
            } catch (Exception e){
                e.printStackTrace();
                publishProgress("ime");
            }
            try{
                String secondaryStorageRoot;
                secondaryStorageRoot = secondaryStorageRoot();
                // Same pattern as the primary root: a null root or unreadable folder ends in the
                // catch, and the collected list so far is kept.
                listFiles.addAll(listMediaFiles(secondaryStorageRoot));
                publishProgress("dune");
            } catch (Exception e){
                e.printStackTrace();
                publishProgress("nyet");
            }

            // Keeps only the five extensions and drops repeats with a linear contains check,
            // preserving first-seen order. Example: a.mp3 from MediaStore and the same a.mp3 from
            // the walk become one entry, and a .jpg from MediaStore is dropped. The check makes
            // this loop quadratic in the number of paths.
            for (String path:listFiles){
                if (path.endsWith(".aac") || path.endsWith(".mp3") || path.endsWith(".wav") || path.endsWith(".ogg") || path.endsWith(".m4a")){
                    if(audioFiles.contains(path)){
                    } else {
                        audioFiles.add(path);
                    }
                }
            }
            return audioFiles;
        }

            private String primaryStorageRoot() {
                // Starts the search at /storage as depth 0; null comes back when no matching
                // folder is found within ten levels.
                return findEmulatedFolder("/storage", 0);
            }

            // Searches up to ten levels deep for the "emulated" storage folder
            String findEmulatedFolder(String path, int depth) {
                // Reaching depth 10 stops the descent for this branch only; siblings at shallower
                // levels are still searched.
                if (depth == 10) {
                    return null;
                }
                String found = null;
                File file = new File(path);
                if (file != null) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        // Direct children are checked first, so a match at this level wins over
                        // any deeper one. Example: /storage containing emulated and self returns
                        // /storage/emulated without descending.
                        for (File f : children) {
                            String name = f.getName();
                            if (f.isDirectory() && name.contains("emulated")) {
                                return (path + "/" + name);
                            } else {
                                found = null;
                            }
                        }
                        // Then each child is searched depth first in listing order; plain files
                        // give a null listing and return null. The first non-null result ends the
                        // loop.
                        for (File f : children) {
                            int nextDepth = depth + 1;
                            found = findEmulatedFolder((path + "/" + f.getName()), nextDepth);
                            if (found != null) {
                                break;
                            }
                        }
                    }
                }
                return found;

            }

            /**
             * Looks in /mnt, /storage and / in turn; in each listing the first directory whose
             * name contains neither emulated nor self is taken.
             */
            private String secondaryStorageRoot() {

                File extStore = new File("/mnt/");
                File secondaryExternal = null;
                File ext1 = new File("/storage/");
                File ext2 = new File("/");

                if (extStore != null) {
                    File[] children = extStore.listFiles();
                    if (children != null) {
                        for (File f : children) {
                            String name = f.getName();
                            if (f.isDirectory() && !(name.contains("emulated") || name.contains("self"))) {
                                secondaryExternal = new File("/mnt/" + name);
                                break;
                            } else {
                                secondaryExternal = null;
                            }
                        }
                    }
                }

                if (ext1 != null) {
                    File[] children = ext1.listFiles();
                    if (children != null) {
                        for (File f : children) {
                            String name = f.getName();
                            if (f.isDirectory() && !(name.contains("emulated") || name.contains("self"))) {
                                secondaryExternal = new File("/storage/" + name);
                                break;
                            } else {
                                secondaryExternal = null;
                            }
                        }
                    }
                }

                // A later listing with entries replaces the earlier result, with null if none of
                // its entries qualify. So a folder found under /storage is replaced by the first
                // qualifying folder under / whenever / can be listed.
                if (ext2 != null) {
                    File[] children = ext2.listFiles();
                    if (children != null) {
                        for (File f : children) {
                            String name = f.getName();
                            if (f.isDirectory() && !(name.contains("emulated") || name.contains("self"))) {
                                secondaryExternal = new File("/" + name);
                                break;
                            } else {
                                secondaryExternal = null;
                            }
                        }
                    }
                }
                if (secondaryExternal != null) {
                    return secondaryExternal.getPath();
                }
                return null;
            }



        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // This runs on the main thread. The files found are handed to the media scanner, and the
            // dialog rescanForMedia opened stays up until onScanComplete labels it.
            mediaScannerWrapper = new MediaScannerWrapper(context, strings, GeneralSettings.this);
            // The scanner reports to this activity through onScanStarted, onScanningItem and
            // onScanComplete; only onScanComplete changes the screen.
            mediaScannerWrapper.scan();

        }
    }

    /**
     * One runnable instance is reused for every post; it reads mCurrentPath when it runs, not when
     * it was posted.
     */
    private Runnable mProgressUpdate = new setCurrentPathRunnable();

    /**
     * Two-step flow: a confirmation dialog, then on proceed a progress dialog whose scanned_files
     * text view receives the path updates.
     */
    public void rescanForMedia(View view) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(GeneralSettings.this);
        LayoutInflater inflater = LayoutInflater.from(GeneralSettings.this);
        View dialogView = inflater.inflate(R.layout.rescan_for_storage_box_1, null);

        builderSingle.setView(dialogView);

        Button proceed = dialogView.findViewById(R.id.proceed);


        mediaScaninitBox = builderSingle.create();
        // A transparent window background lets the layout's own background show.
        mediaScaninitBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mediaScaninitBox.show();


        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(GeneralSettings.this, R.string.this_might_take_a_while, Toast.LENGTH_SHORT).show();

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(GeneralSettings.this);
                LayoutInflater inflater = LayoutInflater.from(GeneralSettings.this);
                View dialogView = inflater.inflate(R.layout.rescane_for_storage_box_2, null);

                builderSingle.setView(dialogView);

                mediaScanRunningBox = builderSingle.create();
                mediaScanRunningBox.show();

                // scannedFiles is assigned before startScan so the first posted progress update
                // finds the view.
                scannedFiles = dialogView.findViewById(R.id.scanned_files);
                // The first dialog is dismissed only after the second is shown, so one of them
                // stays visible throughout.
                mediaScaninitBox.dismiss();
                startScan();
            }
        });
    }

    @Override
    public void onScanStarted(String path) {

    }

    @Override
    public void onScanningItem(int count, int total, String path) {

    }

    @Override
    public void onScanComplete(int total) {
        // Replaces the last shown path with the completion text; the running dialog is left open
        // for the user to close.
        scannedFiles.setText(R.string.rescanning_complete);
    }

    /**
     * Edits the minimum song duration kept by StorageUtil and notifies listeners through a local
     * broadcast.
     */
    public void durationFilterClick(View view) {

        LayoutInflater inflater = LayoutInflater.from(GeneralSettings.this);
        View dialogView = inflater.inflate(R.layout.duration_filter_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final EditText text = dialogView.findViewById(R.id.duration_edit_text);
        final ImageView ok = dialogView.findViewById(R.id.ok_dialog_box);
        final ImageView cancel = dialogView.findViewById(R.id.cancel_dialog_box);
                final TextView title = dialogView.findViewById(R.id.dialog_title);

        title.setText(getString(R.string.song_duration_filter));
                // A stored value of zero or less is shown as 0.
                text.setText(storageUtil.getDurationFilter() > 0
                            ? String.valueOf(storageUtil.getDurationFilter())
                            : "0"
                );

                final AlertDialog dialog = builder.create();
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_box);
                dialog.show();
                // Keeps the keyboard visible with the dialog and pans the window so the field
                // stays in view.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                    try {
                                        // Text with a decimal point is rejected before parsing,
                                        // with the same toast used for other bad input.
                                        if (text.getText().toString().contains(".")) {
                                                    Toast.makeText(GeneralSettings
                                                            .this, R.string.error_empty_filed_sound_increment, Toast.LENGTH_SHORT).show();
                                    return;
                                }


                                // Empty text stores 0; otherwise the integer is stored as typed.
                                // Example: 90 stores 90; -5 also parses and is stored, and the
                                // dialog shows 0 the next time.
                                if (!(text.getText().toString().isEmpty())) {
                                        storageUtil.setDurationFilter(Integer.parseInt(text.getText().toString()));
                                    } else {
                                                storageUtil.setDurationFilter(0);
                                            }

                                            // Sent only after a successful store, so receivers of
                                            // ACTION_UPDATE_SONG_DURATION_FILTER reread the new
                                            // value.
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER"));

                                    dialog.dismiss();

                                } catch (Exception ex) {
                                            // parseInt fails on text such as 12a or a number
                                            // beyond int range; the dialog stays open so the value
                                            // can be corrected.
                                            Toast.makeText(
                                                    GeneralSettings
                                                            .this, R.string.error_empty_filed_sound_increment, Toast.LENGTH_SHORT)
                                                    .show();

                                        }

                                    }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        dialog.dismiss();
                    }
                        });


    }

    public void folderFilterClick(View view) {
        startActivity(new Intent(GeneralSettings.this, AddFolderFilter.class));
    }

    /**
     * Opens a time picker that starts at the current time. A valid pick schedules stopping
     * MediaPlayerService after the computed delay.
     */
    public void sleepTimerClick(View view) {
        Calendar mCurrentTime = Calendar.getInstance();
        // hour and min are read when the dialog opens and are also its initial selection; the
        // delay is measured from them, not from the moment of the pick.
        final int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
        final int min = mCurrentTime.get(Calendar.MINUTE);
        // The ss pattern yields only the seconds within the current minute; they are subtracted so
        // the timer fires at the start of the chosen minute.
        final SimpleDateFormat format = new SimpleDateFormat("ss");

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(GeneralSettings.this, R.style.TimePickerDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                final long currentSec = Long.parseLong(format.format(new Date()));
                final long milliSec = ((selectedMinute - min) * 60 * 1000L);
                final long hourMilliSec = ((selectedHour - hour) * 60 * 60 * 1000L);
                // Example: opened at 22:15 and set to 22:45 at 22:15:30 gives 0 + 1,800,000 −
                // 30,000 = 1,770,000 ms. The difference is not wrapped across midnight, so picking
                // 01:00 at 22:15 gives a negative delay.
                final long finalSleepTime = hourMilliSec + milliSec - (currentSec * 1000);

                // A zero or negative delay, including picking the current minute, only shows a
                // toast and schedules nothing.
                if (finalSleepTime <= 0){
                    Toast.makeText(GeneralSettings.this, R.string.invalid_sleep_time, Toast.LENGTH_SHORT).show();
                } else {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When the delay ends, the service is stopped first. Then a
                            // notification that opens MainActivity is posted.
                            getApplicationContext().stopService(new Intent(getApplicationContext(), MediaPlayerService.class));

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // Request code 0 with FLAG_UPDATE_CURRENT makes every timer share one
                            // PendingIntent for MainActivity.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(getApplicationContext(), "service_channel")
                                            .setContentTitle(getString(R.string.app_name))
                                            .setContentText(getString(R.string.you_are_listening_musicana))
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setSmallIcon(R.drawable.logo)
                                            .setContentIntent(pendingIntent)
                                            .setDefaults(DEFAULT_SOUND | DEFAULT_VIBRATE | FLAG_AUTO_CANCEL)
                                            .setAutoCancel(true);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // The channel the notification is posted on; without it Android 8+ drops it.
                                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("service_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                            }
                            // Notification id 0 means a later timer's notification replaces an
                            // earlier one still showing.
                            notificationManager.notify(0, mBuilder.build());
                        }
                    }, finalSleepTime);
                    // The label comes from a Date with only hour and minute set, so it shows the
                    // pick in 24-hour form although the picker uses a 12-hour view.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Date thisDate = new Date(0,0,0,selectedHour,selectedMinute);
                    String sleepTime = sdf.format(thisDate);
                    sleepTimerTextVIew.setText(sleepTime);
                }
            }
        }, hour, min, false);
        mTimePicker.show();
    }


    public void onBackPressed(View view) {
        // Layout click handler that hands over to the activity's normal back handling.
        onBackPressed();
    }

    public void tabsReorder(View view) {
        startActivity(new Intent(GeneralSettings.this, TabsReorder.class));
    }

    public void defaultEqualizerOnClick(View view) {

        // The item index is the stored equalizer choice: 0 is device, 1 is manual (the app's own
        // equalizer, which every reader opens for 1). Keep this order in step with getEqualizerChoice.
        final String[] items = {getString(R.string.use_device_equalizer), getString(R.string.use_manual_equalizer)};


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDatePickerDialogTheme);
        // The stored choice preselects its row; tapping a row saves it at once and closes the
        // dialog, so the OK button only closes.
        builder.setSingleChoiceItems(items, storageUtil.getEqualizerChoice(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                storageUtil.setEqualizerChoice(item);

                dialog.dismiss();

            }
        });
        builder.setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_box);
        dialog.show();

    }


    /**
     * Posted by listMediaFiles; the null check covers a run before scannedFiles has been assigned.
     */
    private class setCurrentPathRunnable implements Runnable {
        @Override
        public void run() {
            if (scannedFiles != null) scannedFiles.setText(mCurrentPath);
        }
    };
}
