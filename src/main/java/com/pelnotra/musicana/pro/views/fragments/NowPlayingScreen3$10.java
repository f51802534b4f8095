package com.pelnotra.musicana.pro.views.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;

/**
 * Seek bar (its progress is in milliseconds, set by NowPlayingScreen3$12): a drag by the user asks
 * the player service to seek; the service takes the position in seconds.
 */
class NowPlayingScreen3$10 implements SeekBar.OnSeekBarChangeListener {
    private NowPlayingScreen3 fragment;

    NowPlayingScreen3$10(NowPlayingScreen3 fragment) {
        this.fragment = fragment;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.fragment.activity != null) {
            Intent seekIntent = new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR");
            seekIntent.putExtra("Progress", progress / 1000);
            LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(seekIntent);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
