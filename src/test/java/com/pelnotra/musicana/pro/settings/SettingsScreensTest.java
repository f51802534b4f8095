/*
 * Opens each settings screen under Robolectric and checks that its choices land in storage and
 * reach what reads them: other screens, the window, the application's font setup or broadcasts.
 * open() builds and sets up a screen. opens() clicks a row, checks the started activity's class,
 * then sets that screen up with the same intent, so a screen that cannot start with it fails the
 * test. Dialog choices are made by clicking list items on the latest alert dialog. Broadcasts are
 * captured with a listener made before the screen acts.
 */
package com.pelnotra.musicana.pro.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.Switch;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.AboutActivity;
import com.pelnotra.musicana.pro.views.activity.AddFolderFilter;
import com.pelnotra.musicana.pro.views.activity.AlbumArtSettings;
import com.pelnotra.musicana.pro.views.activity.AppearanceSettings;
import com.pelnotra.musicana.pro.views.activity.AudioSettings;
import com.pelnotra.musicana.pro.views.activity.GeneralSettings;
import com.pelnotra.musicana.pro.views.activity.HeadsetSettings;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.PersonalizeSettings;
import com.pelnotra.musicana.pro.views.activity.SelectNowPlayingScreens;
import com.pelnotra.musicana.pro.views.activity.SettingsActivity;
import com.pelnotra.musicana.pro.views.activity.TabsReorder;
import com.pelnotra.musicana.pro.views.activity.Translations;
import com.pelnotra.musicana.pro.views.fragments.NowPlayingScreen3;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private StorageUtil storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = new StorageUtil(app);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Ui.idle();
        return activity;
    }

    /** Clicks the row and checks which screen it starts, then opens that screen. */
    private static void opens(Activity from, int label, Class<? extends Activity> screen) {
        Ui.clickRow(from, label);
        // getNextStartedActivity removes the intent it returns, so each check sees the activity
        // its own row started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Setting the next screen up with the exact intent checks that it starts with what the row
        // passed.
        Robolectric.buildActivity(screen, next).setup();
    }

    @Test
    public void theHubAndItsScreensOpenEachOther() {
        SettingsActivity hub = open(SettingsActivity.class);
        opens(hub, R.string.settings_about, AboutActivity.class);
        opens(hub, R.string.settings_general, GeneralSettings.class);
        opens(hub, R.string.settings_appearance, AppearanceSettings.class);
        opens(hub, R.string.settings_headset, HeadsetSettings.class);
        opens(hub, R.string.settings_audio, AudioSettings.class);
        opens(hub, R.string.settings_personalize, PersonalizeSettings.class);
        opens(hub, R.string.settings_album_art, AlbumArtSettings.class);
        // Translations is reached from About, the folder filter and tab reorder from General, and
        // the now-playing picker from Personalize.
        opens(open(AboutActivity.class), R.string.settings_translations, Translations.class);
        GeneralSettings general = open(GeneralSettings.class);
        opens(general, R.string.settings_folder_filter, AddFolderFilter.class);
        opens(general, R.string.settings_tabs_reorder, TabsReorder.class);
        opens(open(PersonalizeSettings.class), R.string.settings_now_playing_screen, SelectNowPlayingScreens.class);

        // The hub's back button finishes it.
        hub.findViewById(R.id.backButton).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void thePickedLanguageReachesTheSettingsScreens() {
        // The stored language index 1 gives the "es" locale in the screen's resource
        // configuration.
        storage.setLanguage(1);
        assertEquals("es", open(GeneralSettings.class).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void appearanceChoicesAreStoredAndTheFontIsTheDefaultOnTheNextStart() throws Exception {
        AppearanceSettings appearance = open(AppearanceSettings.class);
        ((Switch) appearance.findViewById(R.id.albumArtistAdaptiveSwitch)).performClick();
        ((Switch) appearance.findViewById(R.id.widgetAdaptiveSwitch)).performClick();
        ((Switch) appearance.findViewById(R.id.defaultNotificationSwitch)).performClick();
        // The three switches start off, so one click each stores true.
        assertTrue(storage.getAlbumArtistAdaptiveSwitch());
        assertTrue(storage.getAdaptiveWidgetSwitch());
        assertTrue(storage.getDefaultNotiSwitch());

        Ui.clickRow(appearance, R.string.settings_font);
        // Item 2 of the font list is stored as font 2 and brings up the restart box.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, storage.getFont());
        // The restart box is up; its restart button ends the process, so the box is only cancelled.
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        restart.findViewById(R.id.restart_box_cancel).performClick();
        assertFalse(restart.isShowing());

        Ui.clickRow(appearance, R.string.settings_tab_swipe_animation);
        // Item 3 of the swipe animation list is stored as 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, storage.getViewPagerAnim());

        // Calling onCreate again re-runs application startup, which sets the Calligraphy font path
        // checked next.
        app.onCreate();
        assertEquals("fonts/Quicksand.ttf", CalligraphyConfig.get().getFontPath());
        // Opening the asset proves the configured font file exists; the stream is closed at once.
        app.getAssets().open(CalligraphyConfig.get().getFontPath()).close();
    }

    @Test
    public void fullScreenIsAppliedAtOnceAndByTheOtherScreens() {
        PersonalizeSettings personalize = open(PersonalizeSettings.class);
        ((Switch) personalize.findViewById(R.id.fullscreen_switch)).performClick();
        ((Switch) personalize.findViewById(R.id.art_in_lockscreen_switch)).performClick();
        ((Switch) personalize.findViewById(R.id.blur_cover_switch)).performClick();
        // Each switch starts off, so one click stores true.
        assertTrue(storage.getFullScreenCheck());
        assertTrue(storage.getShowArtLockscreenSwitch());
        assertTrue(storage.getBlurCoverSwitch());
        // Full screen applies to this screen at once and to a screen opened afterwards.
        assertTrue(fullScreen(personalize));
        assertTrue(fullScreen(open(SettingsActivity.class)));

        ((Switch) personalize.findViewById(R.id.fullscreen_switch)).performClick();
        // Turning it off clears the flag on this screen and on a newly opened one.
        assertFalse(fullScreen(personalize));
        assertFalse(fullScreen(open(AudioSettings.class)));
    }

    private static boolean fullScreen(Activity activity) {
        // Tests the FLAG_FULLSCREEN bit in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void aPickedAndCroppedImageBecomesTheBackground() {
        List<Intent> sent = Ui.listen("com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND");
        PersonalizeSettings personalize = open(PersonalizeSettings.class);
        Ui.clickRow(personalize, R.string.settings_background_image);
        // The background row asks for content with ACTION_GET_CONTENT and waits for a result.
        Intent pick = shadowOf(personalize).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a picked image URI makes the screen start the crop activity, which gets its
        // output URI through MediaStore.EXTRA_OUTPUT.
        shadowOf(personalize).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = shadowOf(personalize).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result echoes that output URI. The screen stores its string form and broadcasts
        // it under "background_uri".
        shadowOf(personalize).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        Ui.idle();
        assertEquals(cropped.toString(), storage.getWallpaperStatus());
        // The whole pick and crop sends a single background broadcast.
        assertEquals(1, sent.size());
        assertEquals(cropped.toString(), sent.get(0).getStringExtra("background_uri"));
    }

    @Test
    public void theChosenNowPlayingScreenIsStoredAndShown() {
        // The main screen is built first, so the choice must reach a screen that is already
        // running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectNowPlayingScreens select = open(SelectNowPlayingScreens.class);
        ((ViewPager) select.findViewById(R.id.selectScreensViewpager)).setCurrentItem(2);
        // Page index 2 is the third screen, shown in the main screen as NowPlayingScreen3.
        select.findViewById(R.id.selectButton).performClick();
        Ui.idle();
        assertEquals(2, storage.getSelectScreen());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment_container) instanceof NowPlayingScreen3);
    }

    @Test
    public void headsetActionsAreChoosableOnlyWhileEnabled() {
        HeadsetSettings headset = open(HeadsetSettings.class);
        // The action rows are not clickable while the headset switch is off.
        assertFalse(headset.findViewById(R.id.double_click_ll).isClickable());
        ((Switch) headset.findViewById(R.id.headset_switch)).performClick();
        assertTrue(storage.getHeadsetEnableSwitch());
        assertTrue(headset.findViewById(R.id.double_click_ll).isClickable());
        int[] rows = {R.id.double_click_ll, R.id.triple_click_ll, R.id.long_click_ll};
        for (int i = 0; i < rows.length; i++) {
            headset.findViewById(rows[i]).performClick();
            AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
            // Rows 0 and 2 pick item 2 and row 1 picks item 1. This gives stored actions 2, 1, 2
            // for double, triple and long click.
            shadowOf(actions).clickOnItem(i == 1 ? 1 : 2);
            // Each pick closes its dialog.
            assertFalse(actions.isShowing());
        }
        assertEquals(2, storage.getDoubleClickAction());
        assertEquals(1, storage.getTripleClickAction());
        assertEquals(2, storage.getLongClickAction());
    }

    @Test
    public void audioSwitchesAndLyricsSupportAreStored() {
        // The starting values are read first, since each click must invert whatever was stored.
        boolean pauseOnCall = storage.getPauseOnPCSwitch();
        boolean resume = storage.getResumeAfterPCSwitch();
        boolean pauseUnplugged = storage.getPauseHeadphone();
        AudioSettings audio = open(AudioSettings.class);
        ((Switch) audio.findViewById(R.id.pause_when_dis)).performClick();
        ((Switch) audio.findViewById(R.id.resume_when_con_back)).performClick();
        ((Switch) audio.findViewById(R.id.pause_headphone)).performClick();
        assertEquals(!pauseOnCall, storage.getPauseOnPCSwitch());
        assertEquals(!resume, storage.getResumeAfterPCSwitch());
        assertEquals(!pauseUnplugged, storage.getPauseHeadphone());

        Ui.clickRow(audio, R.string.settings_lyrics_support);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // getLyricsSupport returns an Integer, unboxed here for the comparison with 1.
        assertEquals(1, storage.getLyricsSupport().intValue());
    }
}
