/*
 * Receives the result of the Glide album art request that AlbumsSong.onCreate starts, and fills
 * the activity's header image from it. Both callbacks resume the enter transition that onCreate
 * postponed, so the screen appears whether the art loads or not. When the stored adaptive setting
 * is on, a loaded bitmap also goes through Palette. Its vibrant colour then goes to the
 * backgrounds, the status bar and the now-playing view model.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

class AlbumArtLoadListener implements RequestListener<Bitmap> {
    final AlbumsSong activity;

    AlbumArtLoadListener(AlbumsSong activity) {

        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        activity.supportStartPostponedEnterTransition();
        // The fallback is a second, separate Glide request that loads the bundled empty-art
        // drawable straight into parallaxImage.
        Glide.with(activity)
                .asBitmap()
                .load(R.drawable.emptyalbumart)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.emptyalbumart))
                .into(activity.parallaxImage);

        // Returning false tells Glide the failure was not consumed here, so its normal failure
        // handling still runs.
        return false;

    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        activity.supportStartPostponedEnterTransition();
        activity.parallaxImage.setImageBitmap(resource);
        StorageUtil storageUtil = new StorageUtil(activity);
        // The setting is read on each load. With it off, the header image is set and no colours
        // change.
        if (storageUtil.getAlbumArtistAdaptiveSwitch()) {
            // Palette works off the main thread and calls onGenerated later, so the colours change
            // after the image is already shown.
            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                public void onGenerated(Palette palette) {
                    int vibrantColor;
                    Palette.Swatch vibrant = palette.getVibrantSwatch();
                    if (vibrant != null) {
                        vibrantColor = vibrant.getRgb();
                        Drawable mDefaultBackground = new ColorDrawable(vibrantColor);
                        activity.coordinatorLayout.setBackground(mDefaultBackground);

                        activity.getWindow().setBackgroundDrawable(mDefaultBackground);
                        activity.nowPlayingViewModel.setVibrantColor(vibrantColor);

                        // The translucent flag is set from KitKat on, but the status bar colour
                        // only from Lollipop, so below Lollipop the status bar is made translucent
                        // but not tinted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Window window = activity.getWindow();
                            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            // setStatusBarColor exists only from API 21.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                window.setStatusBarColor(vibrantColor);
                        }
                    } else {
                        // Without a vibrant swatch the screen falls back to fixed resource
                        // colours, and the view model gets plain black.
                        vibrantColor = activity.getResources().getColor(R.color.background);
                        activity.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
                        Drawable mDefaultBackground = new ColorDrawable(vibrantColor);
                        activity.coordinatorLayout.setBackground(mDefaultBackground);
                        activity.nowPlayingViewModel.setVibrantColor(Color.BLACK);
                    }

                }
            });


        }
        // False lets Glide also deliver the bitmap to the request's own target as usual.
        return false;
    }
}
