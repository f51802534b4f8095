/*
 * Applies the saved wallpaper through the loader's activity. When StorageUtil holds a non-empty
 * wallpaper string, it is parsed as a uri and set on both the reside menu and the pager
 * background; otherwise the pager background gets the bundled default image.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.net.Uri;

import com.pelnotra.musicana.pro.R;

class BackgroundApplier implements Runnable {
    private BackgroundLoader loader;

    BackgroundApplier(BackgroundLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (!loader.activity.storageUtil.getWallpaperStatus().isEmpty()) {
            loader.activity.resideMenu.setBackground(Uri.parse(loader.activity.storageUtil.getWallpaperStatus()));
            loader.activity.viewPagerBackground.setImageURI(Uri.parse(loader.activity.storageUtil.getWallpaperStatus()));
        } else {
            loader.activity.viewPagerBackground.setImageResource(R.drawable.first_back);
        }
    }
}
