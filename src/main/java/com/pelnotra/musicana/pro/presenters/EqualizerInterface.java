package com.pelnotra.musicana.pro.presenters;

/** What the equalizer screen asks of the player that owns the audio effects. */
public interface EqualizerInterface {

    void updateEqualizerStatus(boolean isChecked);

    void setPresets(int index);

    void updateBandLevels(int band, int progress);
}
