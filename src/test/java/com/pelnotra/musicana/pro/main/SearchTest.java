package com.pelnotra.musicana.pro.main;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.adapters.SectionsPageAdapter;
import com.pelnotra.musicana.pro.views.fragments.Genres;
import com.pelnotra.musicana.pro.views.fragments.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching from the toolbar filters the tab on screen and closing the search shows its whole list again. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Device.install();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The toolbar's search field (the menu, and with it the field, is built again when the page changes). */
    private static SearchView search(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void filtersTheCurrentTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = main.findViewById(R.id.viewPager);
        SectionsPageAdapter adapter = (SectionsPageAdapter) pager.getAdapter();

        // Songs tab (first page): typing filters the song list.
        Songs songs = (Songs) adapter.getFragment(adapter.getPosiFromTitle(main.getString(R.string.title_musics)));
        RecyclerView songList = songs.getView().findViewById(R.id.songsRecyclerView);
        waitFor("three songs listed", () -> rows(songList) == 3);
        search(main).setIconified(false);
        search(main).setQuery("BETA", false);
        waitFor("only Beta Song listed", () -> rows(songList) == 1);
        assertEquals(Device.BETA, songs.songAdapter.SongList.get(0).getSongName());
        // Back clears the query (all songs again), a second Back closes the search field.
        main.onBackPressed();
        waitFor("all songs back", () -> rows(songList) == 3);
        main.onBackPressed();
        assertTrue(search(main).isIconified());
        assertEquals(3, rows(songList));

        // Genres tab: a query matching no genre empties the list; closing the search brings them back.
        pager.setCurrentItem(adapter.getPosiFromTitle(main.getString(R.string.title_genres)));
        Genres genres = (Genres) adapter.getFragment(pager.getCurrentItem());
        RecyclerView genreList = genres.getView().findViewById(R.id.rvgenres);
        waitFor("two genres listed", () -> rows(genreList) == 2);
        search(main).setIconified(false);
        search(main).setQuery("jaz", false);
        waitFor("only Jazz listed", () -> rows(genreList) == 1);
        search(main).setQuery("polka", false);
        waitFor("no genre listed", () -> rows(genreList) == 0);
        main.onBackPressed();
        waitFor("both genres back", () -> rows(genreList) == 2);

        // Playlists and My files tabs: a query matching nothing empties the list as well.
        for (int[] tab : new int[][]{{R.string.title_playlists, R.id.playlists_recyclerView}, {R.string.title_my_files, R.id.rvfiles}}) {
            pager.setCurrentItem(adapter.getPosiFromTitle(main.getString(tab[0])));
            RecyclerView list = adapter.getFragment(pager.getCurrentItem()).getView().findViewById(tab[1]);
            waitFor(main.getString(tab[0]) + " listed", () -> rows(list) > 0);
            int all = rows(list);
            search(main).setIconified(false);
            search(main).setQuery("polka", false);
            waitFor("nothing listed on " + main.getString(tab[0]), () -> rows(list) == 0);
            main.onBackPressed();
            waitFor("all back on " + main.getString(tab[0]), () -> rows(list) == all);
        }
    }
}
