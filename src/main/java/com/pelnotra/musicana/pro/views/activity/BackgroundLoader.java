package com.pelnotra.musicana.pro.views.activity;

/**
 * Started on its own thread by MainActivity; hands the wallpaper work (BackgroundApplier, which
 * touches views) to the UI thread.
 */
class BackgroundLoader implements Runnable {
    MainActivity activity;

    BackgroundLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new BackgroundApplier(this));
    }
}
