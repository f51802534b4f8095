/*
 * Screen for the audio effects applied to playback run by MediaPlayerService: five equalizer band
 * sliders, named equalizer presets shown as tabs, reverb presets, bass, virtualizer and loudness
 * controls. onCreate starts and binds the service, and only the connection callback runs
 * initEverything, which finds the views, creates the reverb and virtualizer effects, restores
 * saved values and fills the preset tabs. Band slider changes reach the service through
 * EqualizerInterface, and selecting a tab moves the sliders, which fires those same updates.
 * StorageUtil holds the state kept between visits: the on/off switch, the selected tab, the
 * checked reverb button id, comma-separated slider values and the preset names.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.presenters.EqualizerInterface;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MusicanaEqualizer extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SeekBar.OnSeekBarChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    /**
     * Reverb buttons are split across these two groups, so radioClicks has to clear both to keep
     * only one checked.
     */
    private RadioGroup radiogroup_one, radiogroup_two;
    private static final String TAG = "com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer";
    TabLayout preset_type_tablayout;
    private TextView textView1, textView2, textView3, textView4, textView5;
    /**
     * Band center frequencies as Equalizer.getCenterFreq returns them, in milliHertz.
     */
    private int centerFrequencyBandNumber1, centerFrequencyBandNumber2, centerFrequencyBandNumber3, centerFrequencyBandNumber4, centerFrequencyBandNumber5;
    /**
     * Band level range reported by the equalizer, in millibels; a slider's maximum is upper minus
     * lower.
     */
    private short lowerEqualizerBandLevel, upperEqualizerBandLevel;
    private short numberOfBands;
    private int numberOfPresets;
    /**
     * Fallback player whose audio session the effects attach to when the service's static player
     * is null.
     */
    private MediaPlayer mp;
    PresetReverb presetReverb;
    /**
     * Tab names in tab order: "Current" at index 0, then the equalizer's built-in presets, then
     * presets the user saved.
     */
    ArrayList<String> equalizerPresetName = new ArrayList<>();
    StorageUtil storageUtil;
    Virtualizer virtualizer;
    VerticalSeekBar seekBar4, seekBar5;
    VerticalSeekBar seekBar3;
    private Virtualizer.Settings virtualiserSettings;
    VerticalSeekBar seekBar1;
    VerticalSeekBar seekBar2;
    EqualizerInterface equalizerUpdateListener;
    private Switch equalizerSwitch;
    private AppCompatRadioButton largeHallRB, largeRoomRB, mediumHallRB, mediumRoomRB, plateRB, smallRoomRB;
    private SeekBar amp_seekbar;
    private CircularSeekBar bass_bar, virtualization_bar;
    private ServiceConnection serviceConnection;
    /**
     * Set only by ServiceCon once the binding connects; every init step depends on it.
     */
    MediaPlayerService mediaPlayerService;
    /**
     * Tracks whether the binding is live, so onDestroy unbinds only then.
     */
    boolean serviceBound = false;

    /**
     * Reads the equalizer's shape from the service, labels and sizes the sliders, and builds the
     * preset tabs. Does nothing until the service is connected.
     */
    private void initBands() {
        if (mediaPlayerService != null) {
            numberOfBands = mediaPlayerService.getNumberOfBands();
            lowerEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
            upperEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[1];
            numberOfPresets = mediaPlayerService.getEqualizerInstance().getNumberOfPresets();
            centerFrequencyBandNumber1 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 0);
            centerFrequencyBandNumber2 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 1);
            centerFrequencyBandNumber3 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 2);
            centerFrequencyBandNumber4 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 3);
            centerFrequencyBandNumber5 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 4);
            // Milli-Hertz divided by 1000 gives whole Hertz, so a center frequency of 60000 shows
            // as "60Hz".
            textView1.setText(centerFrequencyBandNumber1 / 1000 + "Hz");
            textView2.setText(centerFrequencyBandNumber2 / 1000 + "Hz");
            textView3.setText(centerFrequencyBandNumber3 / 1000 + "Hz");
            textView4.setText(centerFrequencyBandNumber4 / 1000 + "Hz");
            // The top band is shown in kHz: 14000000 mHz / 1000000 gives "14KHz".
            textView5.setText(centerFrequencyBandNumber5 / 1000000 + "KHz");
            // Sliders run from 0 to upper minus lower, and onTabSelected writes band level minus
            // the lowest level, so progress 0 stands for the lowest level. With a range of
            // -1500..1500 the maximum is 3000 and progress 1500 is 0 mB.
            seekBar1.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar2.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar3.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar4.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar5.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);

            // First run, or nothing saved: the list is built from "Current" plus the equalizer's
            // built-in preset names and then saved, so later visits take the else branch.
            if (storageUtil.loadEqualizerPresetArray() == null || storageUtil.loadEqualizerPresetArray().isEmpty()) {
                equalizerPresetName.add(0, "Current");
                preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText("Current"), 0);
                for (int i = 0; i < numberOfPresets; i++) {
                    equalizerPresetName.add(mediaPlayerService.getEqualizerInstance().getPresetName((short) i));
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(mediaPlayerService.getEqualizerInstance().getPresetName((short) i)), i + 1);
                }
                storageUtil.storeEqualizerPresetArray(equalizerPresetName);
            } else {
                // Tab i gets the name at index i of the saved list, which keeps tab positions and
                // list positions the same for onTabSelected and savePresetIV.
                for (int i = 0; i < storageUtil.loadEqualizerPresetArray().size(); i++) {
                    equalizerPresetName = storageUtil.loadEqualizerPresetArray();
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(equalizerPresetName.get(i)), i);
                }
            }
            // A value of -1 means no tab was saved. TabLayout selects the first tab it is given by
            // itself, so tab 0 has already passed through onTabSelected. Selecting a tab that is
            // already selected only reaches onTabReselected, which is empty.
            if (storageUtil.getPresetSpinner() != -1)
                preset_type_tablayout.getTabAt(storageUtil.getPresetSpinner()).select();
        }
    }

    /**
     * initViews must run first because the later steps write to the views it looks up. initTuners
     * creates the effects that initPresets applies the stored reverb to. initBands comes last
     * because its tab selection drives the sliders and the service.
     */
    final void initEverything() {
        initViews();
        initTuners();
        initPresets();
        initBands();
    }

    /**
     * Applies the saved reverb button id to the reverb effect and checks that button. Any other
     * id, including no saved choice, sets PRESET_NONE and leaves all buttons unchecked. If the
     * effect was never created, the swallowed exception leaves only the button state.
     */
    private void initPresets() {
        if (storageUtil.getReverbSpinner() == R.id.large_hall_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
                //Nothing
            }
            largeHallRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.large_room_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
                //Nothing
            }
            largeRoomRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.medium_hall_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
                //Nothing
            }
            mediumHallRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.medium_room_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
                //Nothing
            }
            mediumRoomRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.plate_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
                //Nothing
            }
            plateRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.small_room_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
                //Nothing
            }
            smallRoomRB.setChecked(true);
        } else {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_NONE);
            } catch (Exception e) {
                //Nothing
            }
        }
    }

    /**
     * Creates the reverb and virtualizer effects at priority 0 on the playback session, applies
     * the saved on/off state, and restores the bass, virtualizer and loudness controls. A saved
     * value of 0 or less is skipped, which leaves that control at its default.
     */
    private void initTuners() {
        if (mediaPlayerService != null) {
            mp = new MediaPlayer();
            try {
                // Uses the service's player session when it exists, otherwise the session of the
                // new local player. If either constructor throws, the effect stays null and later
                // calls on it land in catch blocks.
                presetReverb = new PresetReverb(0, MediaPlayerService.mediaPlayer != null ? MediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
                virtualizer = new android.media.audiofx.Virtualizer(0, MediaPlayerService.mediaPlayer != null ? MediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
            } catch (Exception e) {
                //doingNothing
            }

            // The service is told the same on/off state here, so the effects on both sides start
            // in agreement with the switch.
            boolean equalizerStatus = storageUtil.getEqualizerStatus();

            try {
                if (equalizerStatus) {
                    equalizerUpdateListener.updateEqualizerStatus(true);
                    presetReverb.setEnabled(true);
                    virtualizer.setEnabled(true);

                } else {
                    equalizerUpdateListener.updateEqualizerStatus(false);
                    presetReverb.setEnabled(false);
                    virtualizer.setEnabled(false);
                }
            } catch (Exception e) {
                //doingNothing..
            }

            try {
                // Builds a Settings object from the virtualizer's current properties through their
                // string form, so only the strength needs changing below. If the virtualizer is
                // null this throws, the exception is swallowed, and the settings stay null.
                virtualiserSettings = new android.media.audiofx.Virtualizer.Settings(virtualizer.getProperties().toString());
            } catch (Exception e) {
                //Nothing
            }
            // The bass handler acts only on changes with fromUser set, so restoring the dial does
            // not call setBassProgress again.
            if (storageUtil.getBassBoostProgress() > 0) {
                bass_bar.setProgress(storageUtil.getBassBoostProgress());
            }
            if (storageUtil.getVirtualizerProgress() > 0) {
                try {
                    // Turns the stored int into a short through its text. A value outside short
                    // range throws and is swallowed, and the dial below is still moved.
                    virtualiserSettings.strength = Short.parseShort(String.valueOf(storageUtil.getVirtualizerProgress()));
                    virtualizer.setProperties(virtualiserSettings);
                } catch (Exception e) {
                    //Nothing
                }
                virtualization_bar.setProgress(storageUtil.getVirtualizerProgress());
            }
            if (storageUtil.getLoudnessProgress() > 0) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Same version gate as the loudness handler in onProgressChanged. A
                        // programmatic SeekBar change arrives with fromUser false, so setAmp is
                        // not called from here.
                        amp_seekbar.setProgress(storageUtil.getLoudnessProgress());
                    }
                } catch (Exception e) {
                    //do-nothing :p
                }
            }
        }
    }

    /**
     * Looks up every widget and wires the listeners, applies the full-screen setting, and hooks
     * the equalizer switch. Runs first in initEverything because the later steps write to these
     * views.
     */
    private void initViews() {
        equalizerSwitch = findViewById(R.id.equalizer_switch);

        textView1 = findViewById(R.id.tv_1);
        textView2 = findViewById(R.id.tv_2);
        textView3 = findViewById(R.id.tv_3);
        textView4 = findViewById(R.id.tv_4);
        textView5 = findViewById(R.id.tv_5);

        radiogroup_one = findViewById(R.id.radiogroup_one);
        radiogroup_two = findViewById(R.id.radiogroup_two);

        largeHallRB = findViewById(R.id.large_hall_RB);
        largeRoomRB = findViewById(R.id.large_room_RB);
        mediumHallRB = findViewById(R.id.medium_hall_RB);
        mediumRoomRB = findViewById(R.id.medium_room_RB);
        plateRB = findViewById(R.id.plate_RB);
        smallRoomRB = findViewById(R.id.small_room_RB);

        preset_type_tablayout = findViewById(R.id.preset_types_tabL);
        preset_type_tablayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        preset_type_tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Registered before initBands adds tabs, so the automatic selection of the first tab
        // already reaches onTabSelected.
        preset_type_tablayout.setOnTabSelectedListener(this);

        seekBar1 = findViewById(R.id.seekbar1);
        seekBar2 = findViewById(R.id.seekbar2);
        seekBar3 = findViewById(R.id.seekbar3);
        seekBar4 = findViewById(R.id.seekbar4);
        seekBar5 = findViewById(R.id.seekbar5);

        amp_seekbar = findViewById(R.id.amp_seekbar);

        bass_bar = findViewById(R.id.bass_seekbar);
        // 0..1000 matches the strength range of the platform Virtualizer, which onProgressChanged
        // passes the virtualization dial value to unchanged.
        bass_bar.setMax(1000);
        virtualization_bar = findViewById(R.id.virtualization_seekbar);
        virtualization_bar.setMax(1000);

        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        amp_seekbar.setOnSeekBarChangeListener(this);
        bass_bar.setOnSeekBarChangeListener(this);
        virtualization_bar.setOnSeekBarChangeListener(this);

        //apply the full-screen setting
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }


        try {
            // The service itself is the EqualizerInterface target. Null here only if the service
            // is not connected, and each later call is wrapped in a try.
            equalizerUpdateListener = mediaPlayerService;
        } catch (Exception e) {
            //do nothing...
        }

        // Set only when true, because the switch starts unchecked. The listener is attached
        // afterwards, so restoring the state neither saves it again nor notifies the service.
        if (storageUtil.getEqualizerStatus())
            equalizerSwitch.setChecked(storageUtil.getEqualizerStatus());
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is saved first, so initTuners on the next visit applies it even if
                // the effect calls below throw.
                storageUtil.setEqualizerStatus(isChecked);
                if (isChecked) {
                    try {
                        equalizerUpdateListener.updateEqualizerStatus(true);
                    } catch (Exception e) {
                        //do nothing..
                    }
                    try {
                        presetReverb.setEnabled(true);
                        virtualizer.setEnabled(true);

                    } catch (Exception e) {
                        //doingNothing..
                    }
                } else {
                    try {
                        equalizerUpdateListener.updateEqualizerStatus(false);
                    } catch (Exception e) {
                        //do nothing..
                    }
                    try {
                        presetReverb.setEnabled(false);
                        virtualizer.setEnabled(false);

                    } catch (Exception e) {
                        //doingNothing..
                    }

                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context using ContextWrapper with the value from ContextWrapper.getLang,
        // then wraps the result for Calligraphy, before the activity inflates any view.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * Takes a View so a layout can name it as a click handler; it behaves like the back key.
     */
    public void goBackImageView(View view) {
        onBackPressed();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_musicana_equalizer);

        storageUtil = new StorageUtil(this);

        serviceConnection = new ServiceCon(this);

        if (!serviceBound) {
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("com.pelnotra.musicana.pro.EQUALIZER_SWITCH");
            // Flag 0 does not create the service, so startService below is what starts it; the
            // binding then connects and onServiceConnected runs initEverything.
            bindService(intent, serviceConnection, 0);
            startService(intent);
        } else {
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("com.pelnotra.musicana.pro.EQUALIZER_SWITCH");
            startService(intent);
        }
    }

    /**
     * Connection callback that hands the bound service to the activity and starts all
     * initialization. Because this is an inner class, serviceBound and initEverything refer to the
     * enclosing activity.
     */
    private class ServiceCon implements ServiceConnection {
        final WeakReference<MusicanaEqualizer> activityReference;

        ServiceCon(MusicanaEqualizer activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicanaEqualizer activity = activityReference.get();
            // The binder comes from MediaPlayerService, so the cast to its LocalBinder gives
            // direct access to the running service.
            activity.mediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
            serviceBound = true;
            // Runs every init step on each connection, so a reconnect repeats them, adding tabs
            // again and recreating the effects.
            initEverything();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding onCreate made goes with the screen; onServiceDisconnected already let go of a lost one.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekbar1) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 0, progress);
            } catch (Exception e) {
                //Nothing
            }
        } else if (seekBar.getId() == R.id.seekbar2) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 1, progress);
            } catch (Exception e) {
                //Nothing
            }
        } else if (seekBar.getId() == R.id.seekbar3) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 2, progress);
            } catch (Exception e) {
                //Nothing
            }
        } else if (seekBar.getId() == R.id.seekbar4) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 3, progress);
            } catch (Exception e) {
                //Nothing
            }
        } else if (seekBar.getId() == R.id.seekbar5) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 4, progress);
            } catch (Exception e) {
                //Nothing
            }
        }
        // Only user drags get here. Programmatic changes from onTabSelected skip it, so picking a
        // preset does not overwrite "Current".
        if (fromUser) {
            if (seekBar.getId() == R.id.seekbar1) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 0, progress);
                } catch (Exception e) {
                    //Nothing
                }
            } else if (seekBar.getId() == R.id.seekbar2) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 1, progress);
                } catch (Exception e) {
                    //Nothing
                }
            } else if (seekBar.getId() == R.id.seekbar3) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 2, progress);
                } catch (Exception e) {
                    //Nothing
                }
            } else if (seekBar.getId() == R.id.seekbar4) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 3, progress);
                } catch (Exception e) {
                    //Nothing
                }
            } else if (seekBar.getId() == R.id.seekbar5) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 4, progress);
                } catch (Exception e) {
                    //Nothing
                }
            }

            // Stored as five comma-separated progress values in band order, for example
            // "1500,1800,1500,1200,1500", the format onTabSelected parses back.
            String progressValues = seekBar1.getProgress() + "," + seekBar2.getProgress() + "," + seekBar3.getProgress() + "," + seekBar4.getProgress() + "," + seekBar5.getProgress();
            storageUtil.storeEqualizerPresetProgressWhnNoSelect(progressValues);
            // Saving index 0 before selecting tab 0 makes onTabSelected take its "Current" branch
            // and reload these values.
            storageUtil.setPresetSpinner(0);
            preset_type_tablayout.getTabAt(0).select();

            // Nested inside the fromUser block, so a loudness drag also saves the band values and
            // selects tab 0 before setAmp runs.
            if (seekBar.getId() == R.id.amp_seekbar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mediaPlayerService.setAmp(amp_seekbar.getProgress());
                    storageUtil.setLoudnessProgress(progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            // Reloads the saved sliders only when "Current" is the saved choice. If the user taps
            // tab 0 while another preset is saved, the sliders keep their values.
            if (storageUtil.getPresetSpinner() == 0) {
                String progressDetails = storageUtil.loadEqualizerPresetProgressWhnNoSelect().get(0);
                // Commas become spaces before splitting, so "1500,1800,1500,1200,1500" gives five
                // tokens. Fewer than five makes the indexing below throw, and nothing here catches
                // it.
                progressDetails = progressDetails.replace(",", " ").trim();
                String[] seekbarProgresses = progressDetails.split(" ");
                storageUtil.setPresetSpinner(0);
                seekBar1.setProgress(Integer.parseInt(seekbarProgresses[0]));
                seekBar2.setProgress(Integer.parseInt(seekbarProgresses[1]));
                seekBar3.setProgress(Integer.parseInt(seekbarProgresses[2]));
                seekBar4.setProgress(Integer.parseInt(seekbarProgresses[3]));
                seekBar5.setProgress(Integer.parseInt(seekbarProgresses[4]));
            }
        } else if (tab.getPosition() > 0 && tab.getPosition() <= numberOfPresets) {
            storageUtil.setPresetSpinner(tab.getPosition());
            try {
                // Tab position minus 1 is the preset index, because tab 0 is "Current": tab 3
                // applies preset 2.
                equalizerUpdateListener.setPresets(tab.getPosition() - 1);
                short lowestBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
                // Reads back the band levels the preset produced and shifts them by the lowest
                // level. A level of -300 with a lowest of -1500 gives progress 1200.
                seekBar1.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 0) - lowestBandLevel);
                seekBar2.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 1) - lowestBandLevel);
                seekBar3.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 2) - lowestBandLevel);
                seekBar4.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 3) - lowestBandLevel);
                seekBar5.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 4) - lowestBandLevel);
            } catch (Exception e) {
                //nothing
            }
        } else {
            // User presets start after "Current" and the built-in ones. With 10 built-in presets,
            // tab 11 reads entry 0 of the saved slider values and tab 12 reads entry 1.
            int array_position = tab.getPosition() - (numberOfPresets + 1);
            String progressDetails = storageUtil.loadEqualizerPresetProgressArray().get(array_position);
            progressDetails = progressDetails.replace(",", " ").trim();
            String[] seekbarProgresses = progressDetails.split(" ");
            storageUtil.setPresetSpinner(tab.getPosition());
            seekBar1.setProgress(Integer.parseInt(seekbarProgresses[0]));
            seekBar2.setProgress(Integer.parseInt(seekbarProgresses[1]));
            seekBar3.setProgress(Integer.parseInt(seekbarProgresses[2]));
            seekBar4.setProgress(Integer.parseInt(seekbarProgresses[3]));
            seekBar5.setProgress(Integer.parseInt(seekbarProgresses[4]));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        if (circularSeekBar.getId() == R.id.bass_seekbar) {
            if (fromUser) {
                // The service gets the float value and storage gets it truncated to int, which
                // initTuners restores.
                mediaPlayerService.setBassProgress(progress);
                storageUtil.setBassBoostProgress((int) progress);
            }
        }
        if (circularSeekBar.getId() == R.id.virtualization_seekbar) {
            if (fromUser) {
                try {
                    // Stores the strength the effect reports back, rounded, rather than the value
                    // requested. If the virtualizer is null, the exception skips saving as well.
                    virtualizer.setStrength((short) progress);
                    storageUtil.setVirtualizerProgress((int) virtualizer.getRoundedStrength());
                } catch (Exception e) {
                    //Nothing..
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    /**
     * Click handler shared by the six reverb buttons. It clears both groups and checks the tapped
     * one, because a RadioGroup only keeps its own children exclusive. It then applies the preset
     * and saves the button id that initPresets matches on. A view outside these six ids ends up
     * checked with nothing saved.
     */
    public void radioClicks(View view) {
        radiogroup_one.clearCheck();
        radiogroup_two.clearCheck();
        ((AppCompatRadioButton) view).setChecked(true);
        if (view.getId() == R.id.large_hall_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
                //Nothing
            }
            storageUtil.setReverbSpinner(R.id.large_hall_RB);
        } else if (view.getId() == R.id.large_room_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
                //Nothing
            }
            storageUtil.setReverbSpinner(R.id.large_room_RB);
        } else if (view.getId() == R.id.medium_hall_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
                //Nothing
            }
            storageUtil.setReverbSpinner(R.id.medium_hall_RB);
        } else if (view.getId() == R.id.medium_room_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
                //Nothing
            }
            storageUtil.setReverbSpinner(R.id.medium_room_RB);
        } else if (view.getId() == R.id.plate_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
                //Nothing
            }
            storageUtil.setReverbSpinner(R.id.plate_RB);
        } else if (view.getId() == R.id.small_room_RB) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
                //Nothing
            }
            storageUtil.setReverbSpinner(R.id.small_room_RB);
        }
    }

    /**
     * Shows a dialog to name a new user preset. On confirm it stores the name and the current
     * slider values, then adds and selects a tab for it.
     */
    public void savePresetIV(View view) {

        //Get the dialog
        LayoutInflater factory = LayoutInflater.from(this);
        View savePresetDialogView = factory.inflate(R.layout.save_new_preset_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(savePresetDialogView);
        //Get the widgets reference from XML layout
        final EditText create_eq_et = savePresetDialogView.findViewById(R.id.create_eq_EPV);
        ImageView validate_button = savePresetDialogView.findViewById(R.id.validate_ET);
        ImageView cancel_button = savePresetDialogView.findViewById(R.id.cancel_ET);
        TextView dialogTitle = savePresetDialogView.findViewById(R.id.maintitle_ET);
        dialogTitle.setText(R.string.new_preset);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box_bg);
        alertDialog.show();
        // Applied after show, so the keyboard opens as soon as the dialog appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        validate_button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                //get the new user entered text
                String newEqualizerName = create_eq_et.getText().toString().trim();
                // Reloaded from storage so the duplicate check sees every saved name. The check is
                // exact and case-sensitive, so "Rock" and "rock" can coexist.
                equalizerPresetName = storageUtil.loadEqualizerPresetArray();

                if (TextUtils.isEmpty(newEqualizerName)) {
                    Toast.makeText(MusicanaEqualizer.this, "Enter some name", Toast.LENGTH_LONG).show();
                } else if (equalizerPresetName.contains(newEqualizerName)) {
                    Toast.makeText(MusicanaEqualizer.this, "A Preset with this name already exists.", Toast.LENGTH_LONG).show();
                } else {
                    // The name and values are stored before the new tab is selected, because
                    // selecting it reads them back.
                    equalizerPresetName.add(newEqualizerName);
                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                    String progressValues = seekBar1.getProgress() + "," + seekBar2.getProgress() + "," + seekBar3.getProgress() + "," + seekBar4.getProgress() + "," + seekBar5.getProgress();
                    // The slider values are stored alongside the name. onTabSelected finds them at
                    // tab position minus (numberOfPresets + 1), so the values list has to stay in
                    // the same order as the user preset names.
                    storageUtil.storeEqualizerPresetProgressArray(progressValues);
                    // The new tab goes at the end, at the position of its name in the list.
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(newEqualizerName), equalizerPresetName.size() - 1);
                    // Selecting the new tab runs the user-preset branch of onTabSelected, which
                    // reloads the values just stored into the sliders.
                    preset_type_tablayout.getTabAt(equalizerPresetName.size() - 1).select();
                    alertDialog.dismiss();
                }
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
