package com.pelnotra.musicana.pro.views.fragments;

import android.view.View;

import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Down arrow: collapses the host's now-playing panel.
 */
class NowPlayingScreen3$7 implements View.OnClickListener {
    private NowPlayingScreen3 fragment;

    NowPlayingScreen3$7(NowPlayingScreen3 fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (this.fragment.isAdded() && this.fragment.activity != null) {
            ((BaseActivity) this.fragment.activity).slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
