package com.pelnotra.musicana.pro.presenters;

/** Tells the panel host which now-playing screen (0..3) was picked. */
public interface ScreenChangeInterface {

    void updateNowPlayingScreen(int selectedScreen);
}
