package com.pelnotra.musicana.pro.views.fragments;

import android.view.View;

class NowPlayingScreen3$5 implements View.OnClickListener {
    private NowPlayingScreen3 fragment;

    NowPlayingScreen3$5(NowPlayingScreen3 fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.shuffleStatusColor();
    }
}
