/*
 * Main library screen of the player. It fills a ViewPager with tabs (songs, artists, albums,
 * genres, playlists, files) in the order saved in StorageUtil, animates the current tab's title in
 * a header, adds a left-side reside menu of tool shortcuts, and offers a search view that filters
 * the tab currently shown. While the pager scrolls, a horizontal scroll view moves in proportion,
 * spread over the extra width of a background image that is wider than the screen. onCreate has to
 * run setUpMenu before setupViewPager, because setupViewPager registers ignored views on
 * resideMenu. Fragments are always reached by looking up their position from their title in
 * SectionsPageAdapter.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.eftimoff.viewpagertransformers.AccordionTransformer;
import com.eftimoff.viewpagertransformers.DrawFromBackTransformer;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;
import com.eftimoff.viewpagertransformers.RotateUpTransformer;
import com.eftimoff.viewpagertransformers.ZoomOutSlideTransformer;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.FolderModel;
import com.pelnotra.musicana.pro.models.GenresModel;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.TabsReorderModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.HTextViewOverriden.HTextView;
import com.pelnotra.musicana.pro.views.ResideMenu.ResideMenu;
import com.pelnotra.musicana.pro.views.ResideMenu.ResideMenuItem;
import com.pelnotra.musicana.pro.views.adapters.SectionsPageAdapter;
import com.pelnotra.musicana.pro.views.fragments.Albums;
import com.pelnotra.musicana.pro.views.fragments.Artists;
import com.pelnotra.musicana.pro.views.fragments.Genres;
import com.pelnotra.musicana.pro.views.fragments.My_Files;
import com.pelnotra.musicana.pro.views.fragments.Playlists;
import com.pelnotra.musicana.pro.views.fragments.Songs;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own page-change listener (attached at the end of setupViewPager), which
 * drives both the background scroll and the header title.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SlidingUpPanelLayout.PanelSlideListener {
    private static final String TAG = "MainActivity";
    /**
     * Actions the now-playing panel sends: the service's play/pause, next and previous actions,
     * and the one BaseActivity collapses the panel on.
     */
    public static final String ACTION_PLAY_PAUSE = "com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT";
    public static final String ACTION_PREVIOUS = "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS";
    public static final String ACTION_HIDE = "com.pelnotra.musicana.pro.ACTION_SLIDE_UP";
    /**
     * Buffered percentage of the current stream; 0 for local files.
     */
    public static int mediaBuffered;
    /**
     * Holder of the now-playing screen (BaseActivity's panel container) and the screen in it.
     */
    public View containerViewFragmentHolder;
    /**
     * Read again on every onResume; switchContent does not update it.
     */
    public Fragment fragmentSongNowPlaying;
    /**
     * Cleared and refilled by setupViewPager; ActionReceiver, onSearch and selectHome use it to
     * find tab fragments by title.
     */
    SectionsPageAdapter adapter;
    public ViewPager viewPager;
    SearchView search_view;
    ImageView viewPagerBackground;
    /**
     * Set in onPause and cleared in onResume; ActionReceiver uses it to choose whether to reload
     * songs or collapse the panel.
     */
    boolean isPaused = false;
    /**
     * Screen size in pixels, taken from the default display's metrics in onCreate.
     */
    private int width;
    private int height;
    Toolbar toolbar;
    private AppBarLayout app_bar;
    private CircleImageView openResideMenuImageView;
    HTextView headerTextView;
    private HorizontalScrollView scrollView;
    ResideMenu resideMenu;
    private ResideMenuItem equalizer;
    private ResideMenuItem ringtonemaker;
    private ResideMenuItem identifysong;
    private ResideMenuItem rateus;
    /**
     * Starts true, which matches a pager not yet on the ignored list, so the first
     * setResideMenuEnabled(false) really adds it.
     */
    private boolean resideMenuEnabled = true;
    StorageUtil storageUtil;
    SmartTabLayout smartTabLayout;
    /**
     * Registered in registerBackgroundChangeReceiver and removed in onDestroy.
     */
    private BroadcastReceiver receiver = new ActionReceiver(this);
    public ViewPager slidingUpViewpager;

    /**
     * Calculates the appropriate factor number of the view pager
     */
    private float computeFactor() {
        // The factor maps pager scroll onto the background's extra width. Example: background 1250
        // px, pager 1080 px, 6 pages: 170 / (1080 * 5) ≈ 0.0315, so at the last page the scroll is
        // 5400 * 0.0315 = 170 px, exactly the extra width. With a single page the divisor is 0 and
        // the float result is not finite.
        int wallpaperViewPagerDifference = (viewPagerBackground.getWidth() - viewPager
                .getWidth());
        int pagerDifference = (viewPager.getWidth()) * ((viewPager.getAdapter()
                .getCount() - 1));
        return (float) wallpaperViewPagerDifference / pagerDifference;
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent through it inside this process reach
     * ActionReceiver.
     */
    private void registerBackgroundChangeReceiver() {
        //Registers broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER");
        filter.addAction("com.pelnotra.musicana.pro.UPDATE_MAINACTIVITY_VIEWPAGER");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_UPDATE_FAV");
        filter.addAction("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting before any views are built.
        Fabric.with(this, new Crashlytics());
        // Copied after super.onCreate, because that is where BaseActivity's container becomes
        // available; it can still be null, as the check below allows.
        containerViewFragmentHolder = nowPlayingScreensContainer;

        //Inflation of content view
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(view);

        //Intitalizing views
        openResideMenuImageView = findViewById(R.id.openResideMenuImageView);
        viewPager = findViewById(R.id.viewPager);
        scrollView = findViewById(R.id.scrollerViewPagerTitle);
        app_bar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        smartTabLayout = findViewById(R.id.smartTabLayout);
        headerTextView = findViewById(R.id.headerTextView);

        setSupportActionBar(toolbar);

        //Initializing StorageUtil
        storageUtil = new StorageUtil(this);

        //Initalizing sections adapter
        adapter = new SectionsPageAdapter(getSupportFragmentManager());

        // The background has to be found before the wallpaper thread starts and before
        // setupViewPager, since both of them use it.
        viewPagerBackground = findViewById(R.id.viewPagerBackground);

        //Getting device dimensions
        Display display = getWindowManager().getDefaultDisplay();
        // The background's minimum width is set to this width plus 170 px; computeFactor spreads
        // that extra width over the pages.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;

        //Setting wallpaper min width
        viewPagerBackground.setMinimumWidth(width + 170);

        //Starting thread to load wallpaper
        new Thread(new BackgroundLoader(this)).start();

        //Setting up residemenu
        setUpMenu();

        // The now-playing container goes on the reside menu's ignored views, as the pager and the
        // tab strip do in setupViewPager.
        if (nowPlayingScreensContainer != null) {
            resideMenu.addIgnoredView(nowPlayingScreensContainer);
        }

        //Setting up the view pager
        setupViewPager(viewPager);

        // Registered after setupViewPager, so the first broadcast finds the adapter already
        // filled.
        registerBackgroundChangeReceiver();

        // Posting to the view runs HeaderPostAction later on the main thread, after onCreate has
        // returned.
        headerTextView.post(new HeaderPostAction(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // search_view is only set here, once the options menu has been created.
        search_view = (SearchView) menuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without a SearchManager no searchable info is attached, but the hint, colors and
        // listeners below are still set.
        if (searchManager != null) {
            search_view.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        search_view.setSubmitButtonEnabled(true);
        search_view.setQueryHint(getString(R.string.search_hint));

        final SearchView.SearchAutoComplete searchAutoCompleteTextView =
                search_view.findViewById(R.id.search_src_text);
        searchAutoCompleteTextView.setHintTextColor(Color.WHITE);
        searchAutoCompleteTextView.setTextColor(Color.WHITE);

        //Replacing the search view's icons
        ((ImageView) search_view.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_close_white);
        ((ImageView) search_view.findViewById(R.id.search_go_btn)).setImageResource(R.drawable.ic_search_white);

        // Closing the search and query text changes are handled by listener objects that each hold
        // this activity.
        search_view.setOnCloseListener(new SearchCloseListener(this));
        search_view.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the reside menu rather than to the default dispatch, so
        // whatever reaches the views depends on how the menu handles it.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: collapse the expanded panel, close the open search, go to the
        // home tab, go to the first tab when no home tab is set, and only then leave.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (!search_view.isIconified()) {
            search_view.setIconified(true);
        } else if (getHomePage() != -1 && viewPager.
                getCurrentItem() != getHomePage()) {
            // getHomePage converts the stored tab index into a page index among the shown tabs.
            viewPager.setCurrentItem(getHomePage(), true);
        } else if (getHomePage() == -1 && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            // Moves the whole task to the background rather than finishing the activity, so the
            // next launch finds it as it was left.
            MainActivity.this.moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example with the factor 0.0315 and a 1080 px pager: page 2 with 540 px offset gives
        // (2160 + 540) * 0.0315 ≈ 85 px of scroll.
        int mScrollX = (int) (computeFactor() * (viewPager.getWidth() * position + positionOffsetPixels));
        scrollView.scrollTo(mScrollX, 0);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabTitle(adapter.getPageTitle(position).toString());
        // Only page 0 lets the reside menu take swipes over the pager; on any other page the pager
        // is put on the ignored list.
        setResideMenuEnabled(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Picks up whatever screen is in the now-playing container now.
        fragmentSongNowPlaying = getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container);
    }

    /**
     * Makes the queue entry playAudio just stored play at once: when the service's player is not
     * playing it yet, the entry is sent again.
     */
    public void playOrChangeNextSongImmediately() {
        // When the service has no instance, nothing is sent.
        if (MediaPlayerService.instance != null && !MediaPlayerService.instance.isPlaying()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
        }
    }

    /**
     * Back inside a folder of the My files tab: closes the folder and shows the folder list again.
     */
    public void selectHome() {
        int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_my_files));
        My_Files myFiles = (My_Files) adapter.getFragment(adapterPos);
        // Nothing happens unless the files fragment is found and attached.
        if (myFiles != null && myFiles.isAdded()) {
            myFiles.getChildFragmentManager().popBackStack();
            My_Files.DisplayRecyclerView();
        }
    }

    /**
     * Shows the given now-playing screen in the panel and opens the panel.
     */
    public void switchContent(Fragment fragment) {
        // Skips adding the screen again when it is already the one in the container; with a null
        // fragment the current screen is just shown and the panel expanded.
        if (fragment != null && fragment != getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container)) {
            addCurrentNowPlayingScreen(fragment);
        }
        containerViewFragmentHolder.setVisibility(View.VISIBLE);
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * The home tab is stored as its index in the full tab list (hidden tabs included); the page
     * index counts only the shown tabs before it. -1 when no home tab is set.
     */
    private int getHomePage() {
        int homeTab = storageUtil.getHomeTab();
        List<TabsReorderModel> allTabs = storageUtil.loadTabsSettings();
        // No home tab (-1), no saved settings, or an index past the list: the stored value is
        // returned unchanged.
        if (homeTab == -1 || allTabs == null || homeTab >= allTabs.size()) {
            return homeTab;
        }
        // Example: saved tabs Songs(shown), Artists(hidden), Albums(shown), Genres(shown) with
        // home tab 3; the shown tabs before index 3 are Songs and Albums, so the page is 2.
        int page = 0;
        for (int i = 0; i < homeTab; i++) {
            if (allTabs.get(i).getChecked()) {
                page++;
            }
        }
        return page;
    }

    /**
     * @param position index of the current page, its title tells which fragment to filter
     */
    public void onSearch(String newText, int position) {
        if (adapter != null) {
            // The page title decides which fragment is filtered; songs receive the lowercased
            // text, while artists and albums receive the text as typed.
            if (adapter.getPageTitle(position).toString().equals(getString(R.string.title_musics))) {
                int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_musics));
                Songs songs = (Songs) adapter.getFragment(adapterPos);
                if (songs != null && songs.songAdapter != null && newText != null) {
                    songs.songAdapter.getFilter().filter(
                            newText.toLowerCase());
                }
            } else if (adapter.getPageTitle(position).equals(getString(R.string.title_artists))) {
                int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_artists));
                Artists artists = (Artists) adapter.getFragment(adapterPos);
                if (artists != null && artists.artistsAdapter != null) {
                    artists.artistsAdapter.getFilter().filter(newText);
                }
            } else if (adapter.getPageTitle(position).equals(getString(R.string.title_albums))) {
                int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_albums));
                Albums albums = (Albums) adapter.getFragment(adapterPos);
                if (albums != null && albums.albumsAdapter != null) {
                    albums.albumsAdapter.getFilter().filter(newText);
                }
            } else if (adapter.getPageTitle(position).equals(getString(R.string.title_genres))) {
                int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_genres));
                Genres genres = (Genres) adapter.getFragment(adapterPos);
                ArrayList<GenresModel> newGenres = new ArrayList<>();
                // Case-insensitive substring match, e.g. "rock" keeps "Hard Rock"; empty text
                // keeps every genre, because contains("") is true.
                for (GenresModel genre : genres.Genrelist) {
                    if (genre.getGenreName().toLowerCase().contains(newText.toLowerCase())) {
                        newGenres.add(genre);
                    }
                }
                genres.SearchedGenres(newGenres);
            } else if (adapter.getPageTitle(position).equals(getString(R.string.title_playlists))) {
                int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_playlists));
                Playlists playlists = (Playlists) adapter.getFragment(adapterPos);
                ArrayList<PlaylistsModel> newPlaylists = new ArrayList<>();
                // Playlists use the same case-insensitive substring match as genres, and the
                // filtered copy is handed to the fragment.
                for (PlaylistsModel playlist : playlists.playlists) {
                    if (playlist.getPlaylistName().toLowerCase().contains(newText.toLowerCase())) {
                        newPlaylists.add(playlist);
                    }
                }
                playlists.SearchedPlaylists(newPlaylists);
            } else if (adapter.getPageTitle(position).equals(getString(R.string.title_my_files))) {
                int adapterPos = adapter.getPosiFromTitle(getString(R.string.title_my_files));
                My_Files MyFiles = (My_Files) adapter.getFragment(adapterPos);
                ArrayList<FolderModel> NewFolder = new ArrayList<>();
                // Folders are matched by name in the same way, and the fragment is given the
                // matching subset.
                for (FolderModel NewMyFolder : MyFiles.myFolder) {
                    if (NewMyFolder.getFolderName().toLowerCase().contains(newText.toLowerCase())) {
                        NewFolder.add(NewMyFolder);
                    }
                }
                MyFiles.Searchedfolders(NewFolder);
            }
        }
    }

    public void openResideMenuOnClick(View view) {
        // Only the left direction has items; setUpMenu disables the right swipe.
        resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    }

    public void setResideMenuEnabled(boolean enabled) {
        // Acts only on a change, so the pager is never added to or removed from the ignored list
        // twice in a row.
        if (resideMenuEnabled != enabled) {
            if (enabled) resideMenu.removeIgnoredView(viewPager);
            else resideMenu.addIgnoredView(viewPager);

            resideMenuEnabled = enabled;
        }
    }

    /**
     * Used to setup the viewpager and adding frgaments
     */

    public void setupViewPager(ViewPager viewPager) {
        LayoutInflater inflater = LayoutInflater.from(this);
        Resources res = getResources();
        // A non-empty saved list rebuilds the adapter in the saved order, passing index i; a tab
        // name that matches none of the six strings adds nothing for that index.
        if (storageUtil.loadTabs() != null && !storageUtil.loadTabs().isEmpty()) {
            adapter.clearFragmentAndTitleList();
            for (int i = 0; i < storageUtil.loadTabs().size(); i++) {
                if (storageUtil.loadTabs().get(i).getTabName().equals(getString(R.string.songs))) {
                    adapter.addFragment(new Songs(), getString(R.string.title_musics), i);

                } else if (storageUtil.loadTabs().get(i).getTabName().equals(getString(R.string.artist))) {
                    adapter.addFragment(new Artists(), getString(R.string.title_artists), i);

                } else if (storageUtil.loadTabs().get(i).getTabName().equals(getString(R.string.albums))) {
                    adapter.addFragment(new Albums(), getString(R.string.title_albums), i);

                } else if (storageUtil.loadTabs().get(i).getTabName().equals(getString(R.string.genre))) {
                    adapter.addFragment(new Genres(), getString(R.string.title_genres), i);

                } else if (storageUtil.loadTabs().get(i).getTabName().equals(getString(R.string.playlist))) {
                    adapter.addFragment(new Playlists(), getString(R.string.title_playlists), i);

                } else if (storageUtil.loadTabs().get(i).getTabName().equals(getString(R.string.folder))) {
                    adapter.addFragment(new My_Files(), getString(R.string.title_my_files), i);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // With no saved tabs, the six default tabs are added in a fixed order without clearing
            // the adapter first.
            adapter.addFragment(new Songs(), getString(R.string.title_musics), 0);
            adapter.addFragment(new Artists(), getString(R.string.title_artists), 1);
            adapter.addFragment(new Albums(), getString(R.string.title_albums), 2);
            adapter.addFragment(new Genres(), getString(R.string.title_genres), 3);
            adapter.addFragment(new Playlists(), getString(R.string.title_playlists), 4);
            adapter.addFragment(new My_Files(), getString(R.string.title_my_files), 5);
        }
        //View Pager Animations
        if (storageUtil.getViewPagerAnim() == 1) {
            viewPager.setPageTransformer(false, new AccordionTransformer());
        } else if (storageUtil.getViewPagerAnim() == 2) {
            viewPager.setPageTransformer(false, new ForegroundToBackgroundTransformer());
        } else if (storageUtil.getViewPagerAnim() == 3) {
            viewPager.setPageTransformer(false, new RotateUpTransformer());
        } else if (storageUtil.getViewPagerAnim() == 4) {
            viewPager.setPageTransformer(false, new DrawFromBackTransformer());
        } else if (storageUtil.getViewPagerAnim() == 5) {
            viewPager.setPageTransformer(false, new ZoomOutSlideTransformer());
        }

        // Keeps every tab's fragment alive (6 when no tabs are saved or the saved list is empty), so
        // broadcasts and searches can reach fragments of pages that are not on screen.
        viewPager.setOffscreenPageLimit(storageUtil.loadTabs() != null && !storageUtil.loadTabs().isEmpty()
                ? storageUtil.loadTabs().size() : 6);
        // The adapter is attached after the offscreen limit is set, so every page's fragment is
        // kept once it is created.
        viewPager.setAdapter(adapter);
        // The tab provider is set before smartTabLayout.setViewPager, because the tab views are
        // built from it when the pager is bound.
        smartTabLayout.setCustomTabView(new TabIconProvider(this, inflater, res));
        // Opens the home tab's page, or the first page when no home tab is set.
        if (getHomePage() == -1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(getHomePage());
        }
        updateTabTitle(String.valueOf(adapter.getPageTitle(viewPager.getCurrentItem())));
        smartTabLayout.setViewPager(viewPager);
        // The pager starts on the reside menu's ignored list whatever page is shown; only later
        // page selections change this through onPageSelected.
        setResideMenuEnabled(false);
        resideMenu.addIgnoredView(smartTabLayout);
        // Attached last, so the page changes made above while building do not reach onPageScrolled
        // or onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Used to update the title in the header text view
     */
    private void updateTabTitle(String title) {
        headerTextView.animateText(title);
    }

    /**
     * Used to setup the reside menu
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        // The menu is attached to this activity and scaled to 0.6 when it opens.
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);

        equalizer = new ResideMenuItem(this, R.drawable.ic_equalizer_white_24dp,
                getString(R.string.equalizer));
        identifysong = new ResideMenuItem(this, R.drawable.ic_library_music_white_24dp,
                getString(R.string.identify_song));
        ringtonemaker = new ResideMenuItem(this, R.drawable.ic_ring_volume_white_24dp,
                getString(R.string.ringtone_maker));
        rateus = new ResideMenuItem(this, R.drawable.ic_star_black_24dp,
                getString(R.string.rate_us));

        equalizer.setOnClickListener(new EqualizerClickListener(this));
        ringtonemaker.setOnClickListener(new RingtoneMakerClickListener(this));
        identifysong.setOnClickListener(new IdentifySongClickListener(this));
        rateus.setOnClickListener(new RateUsClickListener(this));

        resideMenu.addMenuItem(equalizer, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(ringtonemaker, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(identifysong, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(rateus, ResideMenu.DIRECTION_LEFT);
        // The right direction has no items, so swiping toward it is turned off.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
    }

    /**
     * Builds each bottom-bar tab from bottom_bar_tab_item and picks its icon by matching the page
     * title against the tab title strings.
     */
    static class TabIconProvider implements SmartTabLayout.TabProvider {
        private MainActivity activity;
        private LayoutInflater inflater;
        private Resources res;

        TabIconProvider(MainActivity mainActivity, LayoutInflater inflater, Resources res) {
            this.activity = mainActivity;
            this.inflater = inflater;
            this.res = res;
        }

        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            // Inflated with attachToRoot false so that SmartTabLayout adds the view itself.
            View customView = this.inflater.inflate(R.layout.bottom_bar_tab_item, container, false);
            ImageView icon = (ImageView) customView.findViewById(R.id.item_icon);
            // Icons are chosen by comparing titles; a title that matches none of these, such as
            // the files tab, keeps the icon from the layout.
            if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.recently_added))) {
                icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_recently_added));
            } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_playlists))) {
                icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_playlist));
            } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_albums))) {
                icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_albums));
            } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_artists))) {
                icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_artists));
            } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_musics))) {
                icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_songs));
            } else if (String.valueOf(adapter.getPageTitle(position)).equals(this.activity.getString(R.string.title_genres))) {
                icon.setImageDrawable(this.res.getDrawable(R.drawable.ic_genres));
            }
            return customView;
        }
    }

    /**
     * Opens an equalizer when the reside menu item is tapped: the in-app one when the stored
     * choice is 1, otherwise the system audio-effect panel.
     */
    static class EqualizerClickListener implements View.OnClickListener {
        private MainActivity activity;

        EqualizerClickListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            Intent intent;
            if (this.activity.storageUtil.getEqualizerChoice() == 1) {
                this.activity.startActivity(new Intent(this.activity, MusicanaEqualizer.class));
                return;
            }
            intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
            // The panel is started only if some installed activity resolves the intent, with
            // request code 12345; when none does, a short toast is shown.
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivityForResult(intent, 12345);
            } else {
                Toast.makeText(this.activity, R.string.equalizer_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
