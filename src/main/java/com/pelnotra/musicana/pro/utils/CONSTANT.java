package com.pelnotra.musicana.pro.utils;

/** Names the now-playing screen uses for the player service's own actions. */
public class CONSTANT {

    /** The player's position (ms) as the now-playing screen last showed it. */
    public static int SeekBarPos;

    public static final String Broadcast_PAUSE_SONG = "com.pelnotra.musicana.pro.ACTION_PLAY_PLAY_PAUSE";
    public static final String BROADCAST_PLAY_NEW_SONG_PLAY_PAUSE = "com.pelnotra.musicana.pro.ACTION_PLAY_SLIDE_PLAY_PAUSE";
    public static final String BROADCAST_NEXT_SONG = "com.pelnotra.musicana.pro.ACTION_PLAY_NEXT";
    public static final String BROADCAST_PREVIOUS_SONG = "com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS";
}
