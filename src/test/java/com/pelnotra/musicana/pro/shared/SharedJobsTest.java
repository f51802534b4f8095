/*
 * Robolectric tests checking that a setting written on one screen changes what another part of the
 * app does. The first test queues one song through StorageUtil and starts MediaPlayerService with
 * the PlayNewAudio action. It then flips AudioSettings' pause-headphone switch, sends the
 * becoming-noisy broadcast and reads the service's static mediaPlayer. The second picks a language
 * in LanguageSelectorActivity, resets the device to US English, and expects Spanish texts on
 * AudioSettings and MainActivity. Locale.setDefault changes state for the whole process, so
 * restoreLocale puts the captured default back after each test.
 */
package com.pelnotra.musicana.pro.shared;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.testsupport.Device;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.AudioSettings;
import com.pelnotra.musicana.pro.views.activity.LanguageSelectorActivity;
import com.pelnotra.musicana.pro.views.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings store joins a screen that writes a setting to the part that reads it; the picked language reaches the screens. */
@RunWith(RobolectricTestRunner.class)
public class SharedJobsTest {

    /**
     * Captured when JUnit builds the test instance, before the test body runs, so it holds the
     * locale from before any change.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    /** AudioSettings' "pause headphone" switch decides whether the service pauses when the headphones are unplugged. */
    @Test
    public void headphoneSwitchOfAudioSettingsDecidesWhatTheServiceDoesOnUnplug() {
        File music = Device.install();
        Application app = RuntimeEnvironment.getApplication();
        File alpha = new File(music, "alpha.wav");
        ArrayList<SongInfoModel> queue = new ArrayList<>();
        // The duration is read from the installed file itself, so the stored entry matches the
        // audio on disk.
        queue.add(new SongInfoModel(1L, Device.ALPHA, "1", "Artist One", (long) Device.durationOf(alpha),
                alpha.getAbsolutePath(), "content://media/external/audio/albumart/1"));
        StorageUtil storage = new StorageUtil(app);
        storage.storeAudio(queue);
        // A one-song queue at index 0 is the song the test then expects the started service to
        // play.
        storage.storeAudioIndex(0);

        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class,
                new Intent("com.pelnotra.musicana.pro.PlayNewAudio")).create().startCommand(0, 1);
        // The main looper clock moves forward 500 ms, so work posted with a delay up to that span
        // runs before isPlaying is read.
        idle();
        assertTrue("the queued song plays", MediaPlayerService.mediaPlayer.isPlaying());

        // The user turns "pause when headphones are unplugged" off: unplugging keeps the music going.
        AudioSettings screen = Robolectric.buildActivity(AudioSettings.class).setup().get();
        Switch pauseHeadphone = screen.findViewById(R.id.pause_headphone);
        assertTrue("pausing on unplug is the default", pauseHeadphone.isChecked());
        // No save step follows the click, so the test depends on the switch change taking effect
        // as soon as it is clicked.
        pauseHeadphone.performClick();
        // Sent as a global broadcast on the application, the way the system announces an unplug,
        // not through LocalBroadcastManager.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // Turned on again: unplugging pauses.
        pauseHeadphone.performClick();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        // Ends the service's lifecycle so it does not outlive this test.
        service.destroy();
    }

    /** The language picked on first run is the language of the screens on later runs. */
    @Test
    public void pickedLanguageIsAppliedToTheScreens() {
        Device.install();
        LanguageSelectorActivity picker = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        NumberPicker languages = picker.findViewById(R.id.language_picker);
        // Value 1 is the picker's second entry; the later assertions expect it to be Spanish.
        languages.setValue(1);
        // NumberPicker.setValue does not notify the change listener, so the test calls
        // onValueChange itself, from 0 to 1.
        picker.onValueChange(languages, 0, 1);
        picker.findViewById(R.id.language_continue).performClick();
        assertTrue(picker.isFinishing());

        // A later run: the device is in English again, only the stored choice is left.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Both the resource qualifiers and the JVM default are set back to English, so any Spanish
        // text below must come from the stored choice.
        Locale.setDefault(Locale.US);
        AudioSettings screen = Robolectric.buildActivity(AudioSettings.class).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Pausar al desconectar los auriculares"));
        // The activity's own resource configuration is checked, not just the texts, to show the
        // locale was applied to its resources.
        assertEquals("es", screen.getResources().getConfiguration().locale.getLanguage());

        // The main screen's tab strip and side menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        texts.clear();
        collectTexts(main.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Canciones", "Valóranos")));
    }

    /**
     * Pre-order walk adding every TextView's text, including buttons and switches, which are
     * TextView subclasses.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void idle() {
        // Moves the clock forward 500 ms rather than only running due tasks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
