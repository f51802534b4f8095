/*
 * Builds MainActivity under Robolectric from tab settings written through StorageUtil, then checks
 * the pager, tab strip, header and background. storeTabs writes the three stored pieces: the full
 * list, the checked tabs in order, and the home index. In most tests the activity is built after
 * that. In the rebuild test, the new settings are stored after start and announced with a local
 * broadcast. The last test binds the activity to a created MediaPlayerService through the shadow
 * application and checks that destroying the activity unbinds it.
 */
package com.pelnotra.musicana.pro.main;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.adapters.SectionsPageAdapter;
import com.pelnotra.musicana.pro.views.fragments.Genres;
import com.pelnotra.musicana.pro.views.fragments.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs in the order, home tab and icons the tab settings stored; the background; a tab rebuild. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private StorageUtil storage;
    private File music;

    @Before
    public void setUp() {
        // The returned folder is where the binding test finds alpha.wav.
        music = Device.install();
        app = RuntimeEnvironment.getApplication();
        storage = new StorageUtil(app);
    }

    /** Stores tabs as the tab order screen does: the full list, the shown ones in order, the home tab's index in the full list. */
    private void storeTabs(int home, TabsReorderModel... all) {
        // Only checked tabs go into the shown list, and they keep their order from all.
        ArrayList<TabsReorderModel> shown = new ArrayList<>();
        for (TabsReorderModel tab : all) {
            if (tab.getChecked()) shown.add(tab);
        }
        storage.storeTabsSettings(new ArrayList<>(Arrays.asList(all)));
        storage.storeTabs(shown);
        // home indexes the full list, not the shown one. In the first test, 2 points at My files,
        // which ends up as the second shown tab.
        storage.setHomeTab(home);
    }

    private TabsReorderModel tab(int name, boolean home, boolean shown) {
        // The tab is stored under its display string, not under the resource ID.
        return new TabsReorderModel(app.getString(name), home, shown);
    }

    private static int iconOf(SmartTabLayout tabs, int position) {
        // The shadow reports the resource each drawable was created from, so icons are compared as
        // resource IDs.
        Drawable icon = ((ImageView) tabs.getTabAt(position).findViewById(R.id.item_icon)).getDrawable();
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void showsStoredTabsWithHomeTabIconsAndBackground() {
        // Songs is hidden and comes before the home tab (My files), which is the second tab shown.
        storeTabs(2, tab(R.string.albums, false, true), tab(R.string.songs, false, false),
                tab(R.string.folder, true, true), tab(R.string.artist, false, true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager and tab strip settle on the main looper, so half a second is advanced before
        // anything is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewPager pager = main.findViewById(R.id.viewPager);
        SectionsPageAdapter adapter = (SectionsPageAdapter) pager.getAdapter();
        // Three of the four tabs are checked, so hiding Songs leaves three pages.
        assertEquals(3, adapter.getCount());
        assertEquals(main.getString(R.string.title_albums), adapter.getPageTitle(0));
        assertEquals(main.getString(R.string.title_my_files), adapter.getPageTitle(1));
        assertEquals(main.getString(R.string.title_artists), adapter.getPageTitle(2));
        // My files sits at position 1 among the shown tabs, so the pager starts there even though
        // its index in the full list is 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.title_my_files),
                ((TextView) main.findViewById(R.id.headerTextView)).getText().toString());

        SmartTabLayout tabs = main.findViewById(R.id.smartTabLayout);
        assertEquals(R.drawable.ic_albums, iconOf(tabs, 0));
        assertEquals(R.drawable.ic_my_files, iconOf(tabs, 1));
        assertEquals(R.drawable.ic_artists, iconOf(tabs, 2));

        // Swiping to another page puts its title in the header.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(main.getString(R.string.title_artists),
                ((TextView) main.findViewById(R.id.headerTextView)).getText().toString());

        // With no wallpaper chosen, the bundled background is loaded (off the UI thread, then applied on it).
        ImageView background = main.findViewById(R.id.viewPagerBackground);
        // Allows up to 50 steps of 100 ms, five seconds of looper time, for the background to be
        // set. The assertion below fails if it never is.
        for (int i = 0; i < 50 && background.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(R.drawable.first_back, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rebuildsTabsWhenTheirSettingsChange() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = main.findViewById(R.id.viewPager);
        // No tab settings are stored in this test, and the pager comes up with six pages.
        assertEquals(6, pager.getAdapter().getCount());

        // -1 stores no home tab, and both tabs are checked.
        storeTabs(-1, tab(R.string.genre, false, true), tab(R.string.songs, false, true));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        SectionsPageAdapter adapter = (SectionsPageAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(main.getString(R.string.title_genres), adapter.getPageTitle(0));
        // With no home tab, the pager stays on the first page.
        assertEquals(0, pager.getCurrentItem());
        // The pages on screen are the new fragments that the tab lookups hand out.
        Fragment genres = adapter.getFragment(adapter.getPosiFromTitle(main.getString(R.string.title_genres)));
        Fragment songs = adapter.getFragment(adapter.getPosiFromTitle(main.getString(R.string.title_musics)));
        assertTrue(genres instanceof Genres && genres.isAdded());
        assertTrue(songs instanceof Songs && songs.isAdded());
    }

    @Test
    public void leavingTheScreenReleasesThePlayerBinding() {
        // No player service runs yet; the system answers the bind with the started service, and (as on a device)
        // an unbind calls no onServiceDisconnected.
        BaseActivity.serviceBound = false;
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        // Any bind to MediaPlayerService now receives the binder of the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ArrayList<SongInfoModel> queue = new ArrayList<>();
        queue.add(new SongInfoModel(1, Device.ALPHA, "", null, "", 0, 2000L, new File(music, "alpha.wav").getPath(), 1L, null));
        main.playAudio(0, queue, queue.get(0), false);
        // Idled so that posted work has run before player and the bound connections are checked.
        shadowOf(getMainLooper()).idle();
        assertNotNull(main.player);
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(main.serviceConnection));

        screen.pause().stop().destroy();
        // Once the activity is destroyed, its connection is no longer among the bound ones.
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(main.serviceConnection));
        // The service is destroyed only after the activity has unbound from it.
        service.destroy();
    }
}
