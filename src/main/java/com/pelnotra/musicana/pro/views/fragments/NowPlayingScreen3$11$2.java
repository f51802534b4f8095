package com.pelnotra.musicana.pro.views.fragments;

import android.graphics.PorterDuff;
import android.support.v7.graphics.Palette;

/**
 * Tints the play/pause button and the seek bar with the artwork's vibrant colour (white when it
 * has none), as the failure branch of NowPlayingScreen3$11 does with white.
 */
class NowPlayingScreen3$11$2 implements Palette.PaletteAsyncListener {
    private NowPlayingScreen3$11 listener;

    NowPlayingScreen3$11$2(NowPlayingScreen3$11 listener) {
        this.listener = listener;
    }

    public void onGenerated(Palette palette) {
        if (palette != null && this.listener.fragment.isAdded()) {
            int color = palette.getVibrantColor(-1);
            this.listener.fragment.PlayPauseImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            this.listener.fragment.circularSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            this.listener.fragment.circularSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
