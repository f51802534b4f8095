/*
 * Checks MainActivity's side menu under Robolectric. The menu is opened either by its button or by
 * a synthetic right swipe dispatched to the activity. Items are located by walking the window's
 * view tree for the ResideMenuItem whose label matches. Each click is checked through the activity
 * the shadow records as started next, or through a toast when nothing starts. setUp builds a fresh
 * activity for each test and advances the looper so the pages are in place before any touch or
 * click.
 */
package com.pelnotra.musicana.pro.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.views.ResideMenu.ResideMenuItem;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SongIdentificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu: opened by its button or by a swipe on the first page, and its four items. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Device.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ResideMenuItem item(int title) {
        // Searches the whole decor view, so items are found even while the menu is closed and
        // hidden.
        ResideMenuItem found = find(main.getWindow().getDecorView(), main.getString(title));
        assertNotNull(found);
        return found;
    }

    private static ResideMenuItem find(View view, String title) {
        // Depends on the item's label being its child at index 1 and being a TextView.
        if (view instanceof ResideMenuItem && ((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString().equals(title)) {
            return (ResideMenuItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ResideMenuItem found = find(((ViewGroup) view).getChildAt(i), title);
                // Depth-first search, where the first match in child order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent clickAndGetStarted(int title) {
        item(title).performClick();
        // Returns null when the click started nothing, which is how the ringtone step detects that
        // no editor is installed.
        return shadowOf(main).getNextStartedActivity();
    }

    private void swipeRight(float y) {
        long t = SystemClock.uptimeMillis();
        // Sends a down at x 20, two moves of 100 px each to x 220, then an up, all at one height
        // and over 150 ms. The looper is then advanced so the menu can settle.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 220, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 220, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void menuItemsFireTheirIntents() {
        // isShown is false while the menu is closed, even though the item is already in the tree.
        assertFalse(item(R.string.equalizer).isShown());
        main.findViewById(R.id.openResideMenuImageView).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(item(R.string.equalizer).isShown());

        assertEquals(MusicanaEqualizer.class.getName(),
                clickAndGetStarted(R.string.equalizer).getComponent().getClassName());

        // Ringtone maker: a message while no audio editor is installed, the editor once there is one.
        assertNull(clickAndGetStarted(R.string.ringtone_maker));
        assertEquals(main.getString(R.string.ringtone_maker_not_found), ShadowToast.getTextOfLatestToast());
        ComponentName editor = new ComponentName("org.example.ringtones", "org.example.ringtones.Editor");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(editor);
        IntentFilter edits = new IntentFilter(Intent.ACTION_EDIT);
        edits.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            edits.addDataType("audio/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(editor, edits);
        Intent ringtone = clickAndGetStarted(R.string.ringtone_maker);
        assertEquals(Intent.ACTION_EDIT, ringtone.getAction());
        assertEquals("audio/*", ringtone.getType());

        Intent identify = clickAndGetStarted(R.string.identify_song);
        assertEquals(SongIdentificationActivity.class.getName(), identify.getComponent().getClassName());
        SongIdentificationActivity identification = Robolectric.buildActivity(SongIdentificationActivity.class, identify).setup().get();
        // Pressing identify without a match leaves the no-result text in identify_result.
        identification.findViewById(R.id.identify_button).performClick();
        assertEquals(identification.getString(R.string.no_song_identified),
                ((TextView) identification.findViewById(R.id.identify_result)).getText().toString());

        Intent rate = clickAndGetStarted(R.string.rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens the store page for this package through its market URI.
        assertEquals(Uri.parse("market://details?id=com.pelnotra.musicana.pro"), rate.getData());
    }

    @Test
    public void swipeOpensTheMenuOnlyOnTheFirstPage() {
        ViewPager pager = main.findViewById(R.id.viewPager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The swipe runs a third of the way down the pager, in window coordinates, so it starts on
        // the pager's content.
        float y = at[1] + pager.getHeight() / 3f;

        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        swipeRight(y);
        assertFalse(item(R.string.equalizer).isShown());

        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        swipeRight(y);
        assertTrue(item(R.string.equalizer).isShown());
    }
}
