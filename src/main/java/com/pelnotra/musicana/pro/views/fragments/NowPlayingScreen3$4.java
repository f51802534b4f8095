package com.pelnotra.musicana.pro.views.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Previous button: asks the player service for the previous song of the queue.
 */
class NowPlayingScreen3$4 implements View.OnClickListener {
    private NowPlayingScreen3 fragment;

    NowPlayingScreen3$4(NowPlayingScreen3 fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (this.fragment.activity != null) {
            LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(new Intent("com.pelnotra.musicana.pro.ACTION_PLAY_PREVIOUS"));
        }
    }
}
