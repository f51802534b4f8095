package com.pelnotra.musicana.pro.views.activity;

/**
 * Names NowPlayingScreen2 uses for the player service's own actions (MediaPlayerService listens for
 * each of them as a local broadcast).
 */
public class playSongs {

    /** Play/pause toggle of the now-playing screen's buttons. */
    public static final String Broadcast_PLAY_PAUSE = "com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE";
    public static final String Broadcast_PLAY_NEXT_AUDIO = "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT";
    public static final String Broadcast_PLAY_PREVIOUS_AUDIO = "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS";
    /** Seek; the extra "Progress" holds the position in seconds. */
    public static final String Broadcast_SEEK_PROGRESS = "com.pelnotra.musicana.pro.ACTION_PLAY_SEEKBAR";
}
