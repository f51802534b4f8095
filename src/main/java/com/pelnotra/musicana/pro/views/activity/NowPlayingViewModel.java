package com.pelnotra.musicana.pro.views.activity;

import android.view.View;

/**
 * Hands the colour taken from the current screen's album art on to the now-playing panel's
 * container as its background.
 */
class NowPlayingViewModel {
    private final View nowPlayingContainer;

    NowPlayingViewModel(View nowPlayingContainer) {
        this.nowPlayingContainer = nowPlayingContainer;
    }

    void setVibrantColor(int vibrantColor) {
        nowPlayingContainer.setBackgroundColor(vibrantColor);
    }
}
