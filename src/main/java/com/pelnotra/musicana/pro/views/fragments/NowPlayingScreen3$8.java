package com.pelnotra.musicana.pro.views.fragments;

import android.content.Intent;
import android.view.View;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.views.activity.QueuePlaylist;

class NowPlayingScreen3$8 implements View.OnClickListener {
    private NowPlayingScreen3 fragment;

    NowPlayingScreen3$8(NowPlayingScreen3 fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the queue screen with a slide-up animation over an unmoving current screen.
     */
    public void onClick(View view) {
        this.fragment.startActivity(new Intent(this.fragment.activity, QueuePlaylist.class));
        if (this.fragment.activity != null) {
            this.fragment.activity.overridePendingTransition(R.anim.slide_up, R.anim.no_animation);
        }
    }
}
