package com.pelnotra.musicana.pro.views.activity;

import android.net.Uri;

import com.pelnotra.musicana.pro.R;

class BackgroundApplier implements Runnable {
    private BackgroundLoader outer;

    BackgroundApplier(BackgroundLoader o) {
        outer = o;
    }

    @Override
    public void run() {
        // An empty wallpaper setting means none was chosen. The bundled first_back image is then
        // shown and the menu background is left as it is.
        if (!outer.activity.storageUtil.getWallpaperStatus().isEmpty()) {
            outer.activity.resideMenu.setBackground(Uri.parse(outer.activity.storageUtil.getWallpaperStatus()));
            outer.activity.viewPagerBackground.setImageURI(Uri.parse(outer.activity.storageUtil.getWallpaperStatus()));
        } else {
            outer.activity.viewPagerBackground.setImageResource(R.drawable.first_back);
        }
    }
}
