package com.pelnotra.musicana.pro.lists;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the list-screen tests share: the device's songs, opening screens, reading rows, the stored queue. */
abstract class ListsTestBase {

    Application app;
    File music;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ServiceController<MediaPlayerService> service;
    private int playBroadcasts;

    @Before
    public void setUpDevice() {
        music = Device.install();
        app = RuntimeEnvironment.getApplication();
        // statics of the app outlive a test in Robolectric's sandbox: start each from a stopped player
        BaseActivity.serviceBound = false;
        MediaPlayerService.instance = null;
        MediaPlayerService.mediaPlayer = new MediaPlayer();
        // the system's part: Picasso's provider (declared in the manifest) and the player service a bind reaches
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(new Intent()));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playBroadcasts++;
            }
        }, new IntentFilter(BaseActivity.Broadcast_PLAY_NEW_AUDIO));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a failure in teardown must not hide the test's own result
            }
        }
        try {
            service.destroy();
        } catch (RuntimeException ignored) {
            // as above
        }
        BaseActivity.serviceBound = false;
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
        opened.add(c);
        shadowOf(getMainLooper()).idle();
        return c.get();
    }

    /** Opens the screen the last startActivity asked for, with that intent. */
    <T extends Activity> T openStarted(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Runs the main looper until the condition holds; AsyncTasks and Glide answer from their own threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        return holder;
    }

    /** The text of view textId in every row of the list, top to bottom. */
    static List<String> texts(RecyclerView list, int textId) {
        shadowOf(getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).itemView.findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** The titles of the stored play queue (what the player is handed), in order. */
    List<String> storedQueue() {
        List<String> titles = new ArrayList<>();
        for (SongInfoModel song : new StorageUtil(app).loadAudio()) titles.add(song.getSongName());
        return titles;
    }

    /** How often the screen asked the player to play since the last call: a service start or, once bound, a broadcast. */
    int playRequests() {
        shadowOf(getMainLooper()).idle();
        int requests = playBroadcasts;
        playBroadcasts = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (BaseActivity.Broadcast_PLAY_NEW_AUDIO.equals(i.getAction())) requests++;
        }
        return requests;
    }

    void assertPlayRequested() {
        assertTrue("the player is asked to play", playRequests() > 0);
    }

    ContentResolver resolver() {
        return app.getContentResolver();
    }

    /** The _id of the store's row whose column holds value. */
    long idOf(Uri table, String column, String value) {
        try (Cursor c = resolver().query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null)) {
            assertTrue(value + " is in the store", c != null && c.moveToFirst());
            return c.getLong(0);
        }
    }

    long audioId(String title) {
        return idOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, title);
    }

    /** The ItemTouchHelper callback a screen attached to its list, to move and swipe rows as the helper does. */
    static ItemTouchHelper.Callback touchCallbackOf(RecyclerView list) throws ReflectiveOperationException {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }
}
