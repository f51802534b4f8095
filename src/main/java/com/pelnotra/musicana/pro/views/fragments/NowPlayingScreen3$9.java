package com.pelnotra.musicana.pro.views.fragments;

import android.view.View;
import android.widget.PopupMenu;

import com.pelnotra.musicana.pro.R;

class NowPlayingScreen3$9 implements View.OnClickListener {
    final NowPlayingScreen3 fragment;

    NowPlayingScreen3$9(NowPlayingScreen3 nowPlayingScreen3) {
        this.fragment = nowPlayingScreen3;
    }

    /**
     * Builds a fresh player_menu popup anchored to overflow_menu on each click.
     * NowPlayingScreen3$9$1 handles the items.
     */
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(this.fragment.activity, this.fragment.overflow_menu);
        popup.getMenuInflater().inflate(R.menu.player_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new NowPlayingScreen3$9$1(this));
        popup.show();
    }
}
