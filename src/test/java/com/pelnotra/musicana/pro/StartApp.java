package com.pelnotra.musicana.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.views.activity.LanguageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.List;

import standin.LyricsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: surefire's default patterns skip this name). Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic.dir=/absolute/folder [-Dshot=/absolute/out.png]
 * [-Dlyrics.dir=/absolute/folder-of-lrc-files]
 *
 * It does the host's part only: registers the device stand-ins on a copy of the music folder, starts the launcher
 * activity, answers the language picker and the storage permission request as a user would, and builds each
 * activity the app itself starts (language picker, splash, Opening, MainActivity). Then it writes a PNG of the last
 * screen and prints the texts that screen shows. Without -Dmusic.dir it uses three small sample songs. With -Dtabs
 * it then taps each tab of the main screen's tab strip and pictures it too (<shot>-tab1.png ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final int CHAIN_LIMIT = 10;
    private static final Set<Object> answered = new HashSet<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(musicFolder());
        // -Dlyrics.dir: the lyrics stand-in serves that folder's .lrc files, and the app's lyrics.host points at it
        LyricsServer lyrics = null;
        if (System.getProperty("lyrics.dir", "").length() > 0) {
            lyrics = LyricsServer.start(new File(System.getProperty("lyrics.dir")), 0);
            System.setProperty("lyrics.host", lyrics.url());
            System.out.println("start: lyrics stand-in at " + lyrics.url());
        }

        // the launcher, as the home screen starts it
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        Activity activity = build(launch);

        for (int step = 0; step < CHAIN_LIMIT; step++) {
            answerAsUser(activity);
            idle(Duration.ofMillis(1500));
            Intent next = nextStarted(activity);
            if (next == null) break;
            System.out.println("start: " + activity.getClass().getSimpleName() + " -> "
                    + (next.getComponent() == null ? next : next.getComponent().getShortClassName()));
            activity = build(next);
        }
        idle(Duration.ofSeconds(3));

        File shot = new File(System.getProperty("shot", "target/start.png")).getAbsoluteFile();
        picture(activity, shot);
        System.out.println("start: screen " + activity.getClass().getName() + ", picture " + shot);
        printTexts(activity);

        // -Dtabs: also taps each tab of the tab strip, as a user would, and pictures it
        View strip = activity.findViewById(R.id.smartTabLayout);
        if (System.getProperty("tabs") != null && strip instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                idle(Duration.ofSeconds(2));
                File tabShot = new File(shot.getPath().replaceFirst("(\\.png)?$", "-tab" + (i + 1) + ".png"));
                picture(activity, tabShot);
                System.out.println("start: tab " + (i + 1) + ", picture " + tabShot);
                printTexts(activity);
            }
        }
        if (lyrics != null) lyrics.stop();
    }

    private static void printTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        shownTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("start: texts shown:");
        for (String t : texts) System.out.println("  " + t);
    }

    /** -Dmusic.dir, or a folder with the three sample songs. */
    private static File musicFolder() throws IOException {
        String dir = System.getProperty("music.dir");
        if (dir != null && !dir.isEmpty()) {
            File folder = new File(dir);
            if (!folder.isDirectory()) throw new IllegalArgumentException("music.dir is not a folder: " + dir);
            return folder;
        }
        File samples = Files.createTempDirectory("musicana-samples").toFile();
        Device.writeSamples(samples);
        return samples;
    }

    /**
     * The next activity the app started. The system's permission dialog (started by Activity.requestPermissions)
     * is not the app's: answerAsUser answers it.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** Builds the activity an intent names, as the system would start it, and shows it. */
    private static Activity build(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * What a user does on the screen in front of them: grants the app's permission request; on the language picker
     * (first run), keeps the language shown and taps its button.
     */
    private static void answerAsUser(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) results[i] = PackageManager.PERMISSION_GRANTED;
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        if (!(activity instanceof LanguageSelectorActivity) || activity.isFinishing()) return;
        Button button = firstButton(activity.getWindow().getDecorView());
        if (button != null && button.hasOnClickListeners()) {
            System.out.println("start: tap \"" + button.getText() + "\" on " + activity.getClass().getSimpleName());
            button.performClick();
        }
    }

    private static Button firstButton(View view) {
        if (view instanceof Button && view.isShown() && view.isEnabled()) return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button b = firstButton(group.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * Lets the main looper run while the app's clock moves on by the given time (tickers re-post themselves, so
     * the clock is bounded), and on until the app's background tasks (AsyncTask queries) have delivered their
     * results, and at least as long in real time (Glide decodes pictures on its own threads), for at most 30 s.
     */
    private static void idle(Duration clock) {
        long start = System.currentTimeMillis();
        long deadline = start + 30_000;
        long advanced = 0;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            if (advanced < clock.toMillis()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                advanced += 100;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            boolean done = advanced >= clock.toMillis() && System.currentTimeMillis() - start >= clock.toMillis();
            quiet = done && !busy ? quiet + 1 : 0;
            try {
                Thread.sleep(busy ? 50 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void picture(Activity activity, File out) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        if (w == 0 || h == 0) throw new IllegalStateException("the screen has no size");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The texts of TextViews that are shown and lie on the screen, in view-tree order. */
    private static void shownTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) shownTexts(group.getChildAt(i), texts);
        }
    }
}
