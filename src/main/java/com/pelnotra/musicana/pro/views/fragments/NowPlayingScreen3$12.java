package com.pelnotra.musicana.pro.views.fragments;

import android.media.MediaPlayer;

import com.pelnotra.musicana.pro.utils.Utility;

/**
 * Once-a-second progress ticker: elapsed time, seek bar and collapsed progress bar, all in
 * milliseconds. It re-posts itself only while the player plays; the first tick that finds it
 * stopped clears handlerIsRunning and disables seeking.
 */
class NowPlayingScreen3$12 implements Runnable {
    private NowPlayingScreen3 fragment;
    private MediaPlayer mediaPlayer;

    NowPlayingScreen3$12(NowPlayingScreen3 fragment, MediaPlayer mediaPlayer) {
        this.fragment = fragment;
        this.mediaPlayer = mediaPlayer;
    }

    public void run() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying() && this.fragment.isAdded()) {
            this.fragment.handlerIsRunning = true;
            this.fragment.circularSeekBar.setEnabled(true);
            long position = this.mediaPlayer.getCurrentPosition();
            this.fragment.durationTimer.setText(Utility.convertDuration(position));
            this.fragment.circularSeekBar.setMax((int) this.fragment.currentSongLength);
            this.fragment.circularSeekBar.setProgress((int) position);
            this.fragment.song_progress_bar.setMax((int) this.fragment.currentSongLength);
            this.fragment.song_progress_bar.setProgress((int) position);
            this.fragment.mHandler.postDelayed(this, 1000);
        } else {
            this.fragment.circularSeekBar.setEnabled(false);
            this.fragment.handlerIsRunning = false;
        }
    }
}
