package com.pelnotra.musicana.pro.views.fragments;

import android.view.View;

class NowPlayingScreen3$6 implements View.OnClickListener {
    private NowPlayingScreen3 fragment;

    NowPlayingScreen3$6(NowPlayingScreen3 fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.repeatStatusColor();
    }
}
