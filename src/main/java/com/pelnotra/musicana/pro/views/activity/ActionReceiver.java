/*
 * Turns the app's local broadcasts into updates on MainActivity by comparing the intent action
 * against a fixed set of action strings. Depending on the action, it loads a new wallpaper into
 * the pager background and the reside menu, reloads the playlists or songs tab, collapses the
 * now-playing panel, or rebuilds every tab. It works directly on the activity's package-private
 * fields (adapter, viewPagerBackground, resideMenu, isPaused, slidingUpPanelLayout, viewPager), so
 * it only makes sense bound to a live MainActivity. MainActivity registers it through
 * LocalBroadcastManager.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.views.fragments.Playlists;
import com.pelnotra.musicana.pro.views.fragments.Songs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Each MainActivity creates one of these in a field initializer, so the receiver and its activity
 * live and die together.
 */
class ActionReceiver extends BroadcastReceiver {
    private MainActivity activity;

    ActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The actions are tested one after another; an action that matches no branch changes
        // nothing.
        if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_CHANGE_BACKGROUND")) {
            //Receive extras from intent
            String backgroundUri = intent.getExtras().getString(
                    "background_uri");

            //Only load when a uri was passed
            if (backgroundUri != null) {
                // Glide reads the uri with no disk cache and no fade, and the reside menu is given
                // the same uri.
                Uri resultUri = Uri.parse(backgroundUri);
                //Load the image
                Glide.with(activity)
                        .load(resultUri)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontAnimate())
                        .into(activity.viewPagerBackground);
                //Set image as reside menu background
                activity.resideMenu.setBackground(resultUri);
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_PLAYLIST_NAME")) {
            // Tabs are found by their shown title, so this lookup only works if setupViewPager
            // added the playlists tab under R.string.title_playlists; the cast assumes that
            // position holds a Playlists fragment.
            int adapterPos = activity.adapter.getPosiFromTitle(activity.getString(R.string.title_playlists));
            Playlists playlists = (Playlists) activity.adapter.getFragment(adapterPos);
            // The fragment is refreshed only while its tab is shown and attached to the activity.
            if (playlists != null && playlists.isAdded()) {
                playlists.updatePlaylist();
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_TAGS")) {
            // Tag edits, folder filter changes and duration filter changes all lead to the same
            // reload of the songs list.
            int adapterPos = activity.adapter.getPosiFromTitle(activity.getString(R.string.title_musics));
            Songs songs = (Songs) activity.adapter.getFragment(adapterPos);
            if (songs != null && songs.isAdded()) {
                songs.updateSongs();
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_FOLDER_FILTER")) {
            int adapterPos = activity.adapter.getPosiFromTitle(activity.getString(R.string.title_musics));
            Songs songs = (Songs) activity.adapter.getFragment(adapterPos);
            if (songs != null && songs.isAdded()) {
                songs.updateSongs();
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_SONG_DURATION_FILTER")) {
            int adapterPos = activity.adapter.getPosiFromTitle(activity.getString(R.string.title_musics));
            Songs songs = (Songs) activity.adapter.getFragment(adapterPos);
            if (songs != null && songs.isAdded()) {
                songs.updateSongs();
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.UPDATE_MAINACTIVITY_VIEWPAGER")) {
            // isPaused is true between onPause and onResume, so this reload happens only while the
            // activity is in the background; while it is on screen this action does nothing.
            if (activity.isPaused) {
                int adapterPos = activity.adapter.getPosiFromTitle(activity.getString(R.string.title_musics));
                Songs songs = (Songs) activity.adapter.getFragment(adapterPos);
                if (songs != null && songs.isAdded()) {
                    songs.updateSongs();
                }
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_SLIDE_DOWN")) {
            // The panel is collapsed only while the activity is in the foreground.
            if (!activity.isPaused) {
                activity.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else if (intent.getAction().equals("com.pelnotra.musicana.pro.ACTION_UPDATE_TABS")) {
            // Rebuilds the adapter from the saved tab settings and moves the pager back to the
            // home tab.
            activity.setupViewPager(activity.viewPager);
        }
    }
}
