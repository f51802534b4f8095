/*
 * Drives the equalizer screen against a started player service under Robolectric. Each control's
 * effect is checked in three places: the stored settings, the live audio effects the service
 * holds, and what a later service or screen start reads back. DeviceEqualizer replaces
 * Robolectric's equalizer shadow so the band sliders get a real level range. Each test that builds
 * the screen calls service() before screen(), so the service's binder is already registered when
 * the screen binds to it. Sliders are moved through slide() so the screen treats each change as
 * the user's.
 */
package com.pelnotra.musicana.pro.settings;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    private Application app;
    private StorageUtil storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = new StorageUtil(app);
    }

    /** A device's equalizer: Robolectric's has no band level range, a phone's is about -15..+15 dB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Answers only the level-range query. ByteBuffer.equals compares the remaining bytes,
            // so the request must be PARAM_LEVEL_RANGE as a 4-byte int in native order to match.
            // Every other parameter falls through to Robolectric's defaults.
            if (parameter.equals(ByteBuffer.wrap(bytes().putInt(Equalizer.PARAM_LEVEL_RANGE).array()))) {
                // Two shorts, the minimum then the maximum band level in millibels: -1500..1500.
                // That is a range 3000 wide, which is what the band slider's maximum is checked
                // against.
                return Optional.of(ByteBuffer.wrap(bytes().putShort((short) -1500).putShort((short) 1500).array()));
            }
            return super.getDefaultParameter(parameter);
        }

        /**
         * Four bytes hold either the one int of the request or the two shorts of the reply.
         */
        private static ByteBuffer bytes() {
            return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        }
    }

    /** Starts the player service as the screen does, and lets the screen bind it. */
    private MediaPlayerService service() {
        // The EQUALIZER_SWITCH action and a started command mirror how the screen starts the
        // service. Calling this a second time builds a separate service that reads the stored
        // settings afresh.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class,
                new Intent("com.pelnotra.musicana.pro.EQUALIZER_SWITCH")).create().startCommand(0, 1).get();
        // Registers the service's binder for a bindService on this component. Each test does this
        // before screen(), so the binding the screen makes while it is set up reaches this
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent()));
        return service;
    }

    private static MusicanaEqualizer screen() {
        MusicanaEqualizer screen = Robolectric.buildActivity(MusicanaEqualizer.class).setup().get();
        Ui.idle();
        return screen;
    }

    /** Moves a slider as a finger does (the change comes from the user). */
    private static void slide(SeekBar bar, int progress) {
        // setProgressInternal(progress, fromUser, animate) is a hidden ProgressBar method reached
        // by reflection. fromUser is true here, whereas the public setProgress passes false.
        // animate is false, so the progress is set at once.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                from(int.class, progress), from(boolean.class, true), from(boolean.class, false));
        Ui.idle();
    }

    private static PresetReverb reverb(MusicanaEqualizer screen) {
        // Reads the screen's private PresetReverb field to check the preset actually applied.
        return ReflectionHelpers.getField(screen, "presetReverb");
    }

    @Test
    public void theSwitchIsStoredAndTurnsTheServicesEqualizerOnAndOff() {
        MediaPlayerService service = service();
        MusicanaEqualizer screen = screen();
        Switch onOff = screen.findViewById(R.id.equalizer_switch);
        // The switch starts off, so the first click turns it on, and both the stored status and
        // the service's effect follow each click.
        onOff.performClick();
        assertTrue(storage.getEqualizerStatus());
        assertTrue(service.getEqualizerInstance().getEnabled());
        onOff.performClick();
        assertFalse(storage.getEqualizerStatus());
        assertFalse(service.getEqualizerInstance().getEnabled());

        // A third click leaves the equalizer on for the fresh starts checked next.
        onOff.performClick();
        // The next start of the service and of the screen read it back.
        assertTrue(service().getEqualizerInstance().getEnabled());
        assertTrue(((Switch) screen().findViewById(R.id.equalizer_switch)).isChecked());
    }

    @Test
    public void bandsAndASavedPresetReachTheService() {
        storage.setEqualizerStatus(true);
        MediaPlayerService service = service();
        MusicanaEqualizer screen = screen();
        SeekBar band = screen.findViewById(R.id.seekbar1);
        // With the DeviceEqualizer range, the band bar spans 0..3000, one step per millibel.
        assertEquals(3000, band.getMax());
        slide(band, 2000);
        // Progress becomes a level by adding the range's minimum: 2000 + (-1500) = 500 mB on band
        // 0.
        assertEquals(500, service.getEqualizerInstance().getBandLevel((short) 0));
        // With no preset selected, the unsaved levels are kept as one progress per band, five
        // bands joined by commas.
        assertEquals("2000,0,0,0,0", storage.loadEqualizerPresetProgressWhnNoSelect().get(0));

        Ui.clickDescribed(screen, R.string.new_preset);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.create_eq_EPV)).setText("Rock");
        ask.findViewById(R.id.validate_ET).performClick();
        TabLayout presets = screen.findViewById(R.id.preset_types_tabL);
        // "Current" stays first as the unsaved slot and adds no saved progress; only "Rock" adds
        // an entry. The stored spinner index 1 is Rock's place in the name list.
        assertEquals(Arrays.asList("Current", "Rock"), storage.loadEqualizerPresetArray());
        assertEquals(Arrays.asList("2000,0,0,0,0"), storage.loadEqualizerPresetProgressArray());
        assertEquals("Rock", presets.getTabAt(presets.getSelectedTabPosition()).getText().toString());
        assertEquals(1, storage.getPresetSpinner());

        // Moving a band away from the saved values drops the selection back to "Current" at tab
        // position 0.
        slide(band, 100);
        // The TabLayout's first child holds the tab views, and its second child is the "Rock" tab.
        // Clicking it restores that preset's progress 2000 and level 500.
        assertEquals(0, presets.getSelectedTabPosition());
        ((ViewGroup) presets.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2000, band.getProgress());
        assertEquals(500, service.getEqualizerInstance().getBandLevel((short) 0));
        // The service's next start sets the chosen preset's levels.
        assertEquals(500, service().getEqualizerInstance().getBandLevel((short) 0));
    }

    @Test
    public void aPresetNeedsANewName() {
        service();
        MusicanaEqualizer screen = screen();
        // Both a blank name and the name of the unsaved "Current" slot are refused, and each
        // leaves the dialog open.
        for (String name : new String[]{"  ", "Current"}) {
            Ui.clickDescribed(screen, R.string.new_preset);
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) ask.findViewById(R.id.create_eq_EPV)).setText(name);
            ask.findViewById(R.id.validate_ET).performClick();
            assertTrue(ask.isShowing());
        }
        // The latest toast comes from the second attempt, the one named "Current".
        assertEquals("A Preset with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Current"), storage.loadEqualizerPresetArray());
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.preset_types_tabL)).getTabCount());
    }

    @Test
    public void reverbAndLoudnessAreStoredAndAppliedAgainOnReopening() {
        storage.setEqualizerStatus(true);
        MediaPlayerService service = service();
        // As on a device, an unbind calls no onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<MusicanaEqualizer> first = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        Ui.idle();
        MusicanaEqualizer screen = first.get();
        screen.findViewById(R.id.large_hall_RB).performClick();
        // The stored reverb choice is the radio button's view id, not the PresetReverb preset
        // number.
        assertEquals(R.id.large_hall_RB, storage.getReverbSpinner());
        assertEquals(PresetReverb.PRESET_LARGEHALL, reverb(screen).getPreset());
        slide((SeekBar) screen.findViewById(R.id.amp_seekbar), 600);
        assertEquals(600, storage.getLoudnessProgress());
        // Loudness progress is stored and passed on as target gain unchanged: progress 600 gives a
        // gain of 600 mB.
        assertEquals(600f, ReflectionHelpers.<LoudnessEnhancer>getField(service, "loudnessEnhancer").getTargetGain(), 0f);

        // Leaving the screen lets go of its binding to the player service.
        ServiceConnection bound = ReflectionHelpers.getField(screen, "serviceConnection");
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(bound));
        // Pause, stop and destroy run in that order, as when the user leaves the screen.
        first.pause().stop().destroy();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(bound));

        // A new screen reads the stored radio id back and sets the large hall preset again.
        assertEquals(PresetReverb.PRESET_LARGEHALL, reverb(screen()).getPreset());
    }
}
