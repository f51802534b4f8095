/*
 * Checks the general settings and the screens reached from them end to end. Each choice is made
 * through the screen's rows, dialogs, switches or touches. It is then followed to storage and to
 * the part of the app that reads it: the player service, the songs tab, the side menu, the
 * MediaStore or broadcasts. setUp takes the music folder from Device.install() before fetching the
 * application, and the tests build their songs and folder choices from that folder. Background
 * work is awaited by polling with real sleeps and a bound, and the test fails if the condition
 * never holds.
 */
package com.pelnotra.musicana.pro.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.AddFolderFilter;
import com.pelnotra.musicana.pro.views.activity.GeneralSettings;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.TabsReorder;
import com.pelnotra.musicana.pro.views.adapters.SectionsPageAdapter;
import com.pelnotra.musicana.pro.views.fragments.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    private Application app;
    private StorageUtil storage;
    private File music;

    @Before
    public void setUp() {
        music = Device.install();
        app = RuntimeEnvironment.getApplication();
        storage = new StorageUtil(app);
    }

    private static GeneralSettings general() {
        GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        Ui.idle();
        return screen;
    }

    @Test
    public void shakeToShuffleIsReadByThePlayer() {
        ArrayList<SongInfoModel> queue = new ArrayList<>();
        // Three songs whose paths point at files in the music folder. Their ids run 1, 2, 3, taken
        // from the queue size before each add.
        for (String name : new String[]{"alpha", "beta", "gamma"}) {
            queue.add(new SongInfoModel(queue.size() + 1, name, "", null, "", 0, 2000L, new File(music, name + ".wav").getPath(), 1L, null));
        }
        // The stored queue and index 0 are what the service starts from and what the shakes are
        // checked against.
        storage.storeAudio(queue);
        storage.storeAudioIndex(0);
        MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class,
                new Intent("com.pelnotra.musicana.pro.PlayNewAudio")).create().startCommand(0, 1).get();
        Ui.idleFor(500);
        // With the switch still off, twenty shakes must leave the stored index at 0.
        for (int i = 0; i < 20; i++) player.onShake(1);
        assertEquals(0, storage.loadAudioIndex());

        ((Switch) general().findViewById(R.id.shake_to_shuffle)).performClick();
        // The switch starts off, so one click stores it as on.
        assertTrue(storage.getShakeToShuffleSwitch());
        // Shakes repeat up to 30 times and stop as soon as the index leaves 0, so a single shake
        // that keeps song 0 does not fail the test.
        for (int i = 0; i < 30 && storage.loadAudioIndex() == 0; i++) player.onShake(1);
        assertTrue(storage.loadAudioIndex() != 0);
    }

    /**
     * Polls up to 200 times with a 10 ms real sleep each, about 2 s of wall-clock sleep in all. It
     * then asserts once more, so a condition that is still false fails here instead of at a later
     * step.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Ui.idleFor(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void durationFilterTakesWholeSecondsAndTheSongsTabQueriesWithIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Songs songs = (Songs) ((SectionsPageAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getFragment(0);
        // The songs tab must first list all three device songs, so that the later drop to one
        // comes from the filter.
        waitFor(() -> songs.songAdapter != null && songs.songAdapter.getItemCount() == 3);
        GeneralSettings screen = general();
        Ui.clickRow(screen, R.string.song_duration_filter);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.duration_edit_text)).setText("2.5");
        // "2.5" is not a whole number of seconds. It is refused with a toast, the box stays open,
        // and the stored filter stays 0.
        box.findViewById(R.id.ok_dialog_box).performClick();
        assertEquals(app.getString(R.string.error_empty_filed_sound_increment), ShadowToast.getTextOfLatestToast());
        assertTrue(box.isShowing());
        assertEquals(0, storage.getDurationFilter());

        ((EditText) box.findViewById(R.id.duration_edit_text)).setText("3");
        // "3" is accepted: it is stored as 3 seconds and closes the box.
        box.findViewById(R.id.ok_dialog_box).performClick();
        assertEquals(3, storage.getDurationFilter());
        assertFalse(box.isShowing());
        // Only "Beta Song" lasts 3 s or more.
        waitFor(() -> songs.songAdapter.getItemCount() == 1);
    }

    @Test
    public void theChosenEqualizerIsTheOneTheSideMenuOpens() {
        // The main screen exists before the choice is made, so the side menu must read the choice
        // when clicked, not when the main screen was created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.clickRow(general(), R.string.settings_default_equalizer);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice list is the manual equalizer.
        assertEquals(app.getString(R.string.use_manual_equalizer), choice.getListView().getItemAtPosition(1));
        shadowOf(choice).clickOnItem(1);
        Ui.clickRow(main, R.string.equalizer);
        assertEquals(MusicanaEqualizer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void folderFilterAddsAndRemovesFoldersAndTellsTheSongsTab() {
        // Captures every broadcast with this action from here on; the count is checked at the end.
        List<Intent> sent = Ui.listen("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER");
        AddFolderFilter screen = Robolectric.buildActivity(AddFolderFilter.class).setup().get();
        ((Switch) screen.findViewById(R.id.folder_filter_switch)).performClick();
        assertTrue(storage.getfolderFilterSwitchStatus());

        Ui.clickRow(screen, R.string.add_folder);
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        // The music folder is the first folder offered.
        assertEquals(music.getPath(), folders.getListView().getItemAtPosition(0));
        shadowOf(folders).clickOnItem(0);
        // The chosen folder is stored as its path with "/%" appended, and the list row shows that
        // same stored form.
        assertEquals(Arrays.asList(music.getPath() + "/%"), storage.loadFolderPaths());
        RecyclerView list = screen.findViewById(R.id.folder_filter_rv);
        Ui.idle();
        assertEquals(music.getPath() + "/%", ((TextView) list.getChildAt(0).findViewById(R.id.textAlbumArt)).getText().toString());

        // A long click on the row opens a menu whose first item is Delete.
        list.getChildAt(0).performLongClick();
        AlertDialog bubble = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", bubble.getListView().getItemAtPosition(0));
        shadowOf(bubble).clickOnItem(0);
        Ui.idle();
        assertTrue(storage.loadFolderPaths().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        // The whole sequence of switch, add and delete sends exactly three updates.
        assertEquals(3, sent.size());
    }

    @Test
    public void rescanAddsTheFilesFoundToTheMediaStore() throws Exception {
        // This file is made after install, so the MediaStore has no row for it until a rescan.
        Device.song(new File(music, "delta.wav"), 1500, 700, "Delta Song", "Artist Three", "Third Album", "Pop", 1);
        assertEquals(0, songsTitled("Delta Song"));
        GeneralSettings screen = general();
        Ui.clickRow(screen, R.string.settings_rescan);
        ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.scanned_files);
        String done = app.getString(R.string.rescanning_complete);
        // Polls for up to 60 s of wall-clock time until the dialog's progress text reads the
        // completion message. The text is then checked once more.
        for (long end = System.currentTimeMillis() + 60000; !done.contentEquals(progress.getText()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Ui.idle();
        }
        assertEquals(done, progress.getText().toString());
        assertEquals(1, songsTitled("Delta Song"));
    }

    private int songsTitled(String title) {
        // Counts MediaStore audio rows with exactly this title, passed as a bound selection
        // argument. The cursor is closed before the count is returned.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Waits out the last seconds of a minute (the timer counts from the current second) and of a day. */
    private static Calendar now() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // From 23:57 on, two minutes ahead can wrap past midnight: 23:58 plus 2 gives 00:00, a
        // time that reads as earlier today.
        while (now.get(Calendar.SECOND) >= 55 || now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 57) {
            Thread.sleep(1000);
            now = Calendar.getInstance();
        }
        return now;
    }

    private static void pickTime(int hour, int minute) {
        // The latest dialog must be the time picker the sleep-timer row opened; the cast fails
        // otherwise.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sleepTimerStopsThePlayerAtThePickedTime() throws Exception {
        GeneralSettings screen = general();
        Calendar at = now();
        // With seconds below 55, two minutes ahead puts the start of the picked minute 66 to 120 s
        // away. At 10:15:40, for example, the picked 10:17 is 80 s off.
        at.add(Calendar.MINUTE, 2);
        Ui.clickRow(screen, R.string.settings_sleep_timer);
        pickTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // The row shows the picked time as HH:mm.
        assertEquals(new SimpleDateFormat("HH:mm").format(at.getTime()),
                ((TextView) screen.findViewById(R.id.sleep_timer_textView)).getText().toString());

        // 60000 ms is less than the 66 s shortest gap, so no stop may have happened yet.
        Ui.idleFor(60000);
        assertNull(shadowOf(app).getNextStoppedService());
        // Three minutes in total is more than the 120 s longest gap, so the service must have been
        // stopped by now.
        Ui.idleFor(2 * 60000);
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The notification posted with id 0 reopens the main screen.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sleepTimerRefusesATimeThatHasPassed() throws Exception {
        GeneralSettings screen = general();
        Calendar at = now();
        Ui.clickRow(screen, R.string.settings_sleep_timer);
        // The current minute has begun already: the timer would fire at once.
        pickTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        assertEquals(app.getString(R.string.invalid_sleep_time), ShadowToast.getTextOfLatestToast());
        // Five minutes pass with no service stopped, so the refused time set no timer.
        Ui.idleFor(5 * 60000);
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /**
     * Collects the tab names in list order for comparison.
     */
    private static List<String> names(List<TabsReorderModel> tabs) {
        List<String> names = new ArrayList<>();
        for (TabsReorderModel tab : tabs) names.add(tab.getTabName());
        return names;
    }

    @Test
    public void tabOrderIsStoredAndSentToTheMainScreen() {
        List<Intent> sent = Ui.listen("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS");
        TabsReorder screen = Robolectric.buildActivity(TabsReorder.class).setup().get();
        Ui.idle();
        RecyclerView list = screen.findViewById(R.id.tab_list_rv);
        // Hide Albums, make Genres home, and drag Artists below Genres by its handle.
        ((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tab_shown_checkbox)).performClick();
        // Positions start at 0 with Songs, then Artists, Albums and Genres, with Playlist and
        // Folder after them. Position 2 is Albums and position 3 is Genres.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tab_home_radio).performClick();
        Ui.idle();
        // Dragging position 1 to position 3 gives Songs, Albums, Genres, Artists, Playlist, Folder
        // in the full list.
        drag(list, 1, 3);

        // Back stores the new order, sends one broadcast, and finishes the screen.
        Ui.clickRow(screen, R.string.settings_back);
        assertTrue(screen.isFinishing());
        assertEquals(1, sent.size());
        // loadTabs holds only the shown tabs, so the hidden Albums is missing, while
        // loadTabsSettings keeps all six.
        assertEquals(Arrays.asList(app.getString(R.string.songs), app.getString(R.string.genre), app.getString(R.string.artist),
                app.getString(R.string.playlist), app.getString(R.string.folder)), names(storage.loadTabs()));
        assertEquals(6, storage.loadTabsSettings().size());
        // The home tab is kept as its place in the full list (Albums, hidden, included).
        assertEquals(2, storage.getHomeTab());

        // Leaving again without a change stores and sends nothing.
        TabsReorder again = Robolectric.buildActivity(TabsReorder.class).setup().get();
        // Back on an unchanged screen leaves the broadcast count at 1.
        again.onBackPressed();
        assertEquals(1, sent.size());
    }

    /** Presses the row's handle and moves the finger down over the target row, as a drag does. */
    private static void drag(RecyclerView list, int from, int to) {
        // The handle's centre is taken relative to the list, since the touch events go to the list
        // in its own coordinates.
        View handle = list.findViewHolderForAdapterPosition(from).itemView.findViewById(R.id.tab_drag_handle);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Steps are sized from the first child's height, so every row is taken to have that
        // height.
        float rowHeight = list.getChildAt(0).getHeight();
        long t = 0;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A row moves on once the finger has carried it past the next row's end.
        for (int step = 1; step <= (to - from) * 4 + 1; step++) {
            // Each move comes 50 ms after the last and a quarter row further down. From 1 to 3
            // that is 9 steps, ending 2.25 rows below the handle.
            t += 50;
            list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, y + step * rowHeight / 4, 0));
            Ui.idleFor(50);
        }
        // The finger lifts where the last move left it, a quarter row past the target distance.
        list.dispatchTouchEvent(MotionEvent.obtain(0, t + 50, MotionEvent.ACTION_UP, x, y + (to - from + 0.25f) * rowHeight, 0));
        Ui.idle();
    }
}
