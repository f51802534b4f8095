/*
 * Walks the start chain screen by screen under Robolectric. Each activity is built from the intent
 * the previous one started, taken from the shadow's record of started activities with
 * permission-request intents skipped. The splash's storage request is answered by feeding a result
 * for the recorded request intent back to the activity, so the activity's own result handling runs
 * for both a denial and a grant. The picker's stored status decides whether it passes straight
 * through. The rationale setting separates a plain denial, which is asked again, from a denial
 * with don't-ask-again, which is not.
 */
package com.pelnotra.musicana.pro.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.activity.LanguageSelectorActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;
import com.pelnotra.musicana.pro.views.activity.Opening;
import com.pelnotra.musicana.pro.views.activity.splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start chain as a user goes through it: language picker, splash with its permission request, Opening, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Both storage permissions. The splash's request must contain both, in any order, possibly
     * alongside others.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Extra keys the platform uses for the permission dialog. The same keys carry the answer back
     * to the activity.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private Application app;

    @Before
    public void setUp() {
        Device.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunPicksLanguageAsksPermissionAndReachesMainScreen() {
        // Denied up front so that the splash has to ask.
        shadowOf(app).denyPermissions(STORAGE);

        LanguageSelectorActivity picker = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        NumberPicker languages = picker.findViewById(R.id.language_picker);
        // The first picker entry is English, and continuing with it stores language index 0.
        assertEquals("English", languages.getDisplayedValues()[0]);
        picker.findViewById(R.id.language_continue).performClick();
        assertTrue(picker.isFinishing());
        // Continue records that the picker has been seen, which is what lets a later run skip it.
        assertTrue(new StorageUtil(app).getLanguageActivityStatus());
        assertEquals(0, new StorageUtil(app).getLanguage());
        Intent toSplash = next(picker, splash.class);

        splash splashScreen = Robolectric.buildActivity(splash.class, toSplash).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splashScreen).getLastRequestedPermission();
        // 123 is the request code the splash uses. answerPermissionRequest checks it again on the
        // recorded intent.
        assertEquals(123, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));

        // Denied (the system will show a rationale, as after a plain denial): the splash says so and asks again,
        // and goes nowhere.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answerPermissionRequest(splashScreen, PackageManager.PERMISSION_DENIED);
        assertEquals("Needs permission to go ahead", ShadowToast.getTextOfLatestToast());
        // 600 ms covers the half-second delay of the grant path, so finding nothing started here
        // does not just mean it is too early.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(started(splashScreen));

        // Granted: Opening follows half a second later.
        shadowOf(app).grantPermissions(STORAGE);
        // The grant is applied to the app first, so later permission checks pass, and then the
        // dialog answers granted.
        answerPermissionRequest(splashScreen, PackageManager.PERMISSION_GRANTED);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent toOpening = next(splashScreen, Opening.class);
        assertTrue(splashScreen.isFinishing());

        Opening opening = Robolectric.buildActivity(Opening.class, toOpening).setup().get();
        // Opening moves on to MainActivity during setup, with no looper advance needed.
        Intent toMain = next(opening, MainActivity.class);
        assertTrue(opening.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = main.findViewById(R.id.viewPager);
        // With no stored tabs, a first run shows six pages and the songs title in the header.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.title_musics),
                ((TextView) main.findViewById(R.id.headerTextView)).getText().toString());
    }

    @Test
    public void laterRunSkipsThePickerAndThePermissionRequest() {
        // Marking the picker as already seen makes it finish at once and go straight to splash.
        new StorageUtil(app).setLangActivityStatus(true);

        LanguageSelectorActivity picker = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        assertTrue(picker.isFinishing());
        Intent toSplash = next(picker, splash.class);

        splash splashScreen = Robolectric.buildActivity(splash.class, toSplash).setup().get();
        // No permission request is recorded on this run, and Opening still follows after the
        // delay.
        assertNull(shadowOf(splashScreen).getLastRequestedPermission());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        next(splashScreen, Opening.class);
    }

    @Test
    public void aDenialWithDontAskAgainIsNotAskedAgain() {
        shadowOf(app).denyPermissions(STORAGE);
        splash splashScreen = Robolectric.buildActivity(splash.class).setup().get();
        // The system answers such a request at once and shows no rationale: asking again would loop.
        answerPermissionRequest(splashScreen, PackageManager.PERMISSION_DENIED);
        assertEquals("Needs permission to go ahead", ShadowToast.getTextOfLatestToast());
        // No second request intent is queued after this denial.
        assertNull(shadowOf(splashScreen).getNextStartedActivityForResult());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(started(splashScreen));
    }

    /** Answers the system's permission dialog the splash opened, as the user would, for every permission asked. */
    private static void answerPermissionRequest(android.app.Activity activity, int result) {
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no permission request", ask);
        assertEquals(123, ask.requestCode);
        String[] names = ask.intent.getStringArrayExtra(PERMISSION_NAMES);
        // Every permission asked gets the same answer. names is taken from the request intent, so
        // the result array lines up with it index by index.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // RESULT_OK with both arrays is the form in which the activity's permission result path
        // receives the answer.
        shadowOf(activity).receiveResult(ask.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /** The next screen the activity started, passing over the permission dialogs it opened. */
    private static Intent started(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Permission dialogs are themselves recorded as started activities, so they are skipped to
        // reach the real next screen. Null means nothing else was started.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = started(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Compared by class name, which the intent carries in its component.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
