/*
 * Receives the result of the album art load started in the activity's onCreate. On failure, it
 * loads the bundled albumart drawable into the header image and paints the coordinator layout a
 * fixed dark colour. On success, it shows the bitmap and, when the stored adaptive setting is on,
 * tints the background from the palette's dominant swatch, using the same fixed colour when no
 * swatch is found.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.utils.StorageUtil;

class ArtistSongAlbumSongGlideListener implements RequestListener<Bitmap> {

    final ArtistSongAlbumSong activity;
    private ImageView parallaxImage;

    ArtistSongAlbumSongGlideListener(ArtistSongAlbumSong activity,ImageView parallaxImage) {
        this.activity = activity;
        this.parallaxImage = parallaxImage;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(R.drawable.albumart)
                .into(parallaxImage);
        activity.coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
        // Returning true tells Glide the failure is handled here, so the target is not notified.
        return true;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        parallaxImage.setImageBitmap(resource);
        // With the adaptive setting off, the background is left as it is.
        boolean isValue = new StorageUtil(activity).getAlbumArtistAdaptiveSwitch();
        if(isValue)
        {
            // The palette is computed asynchronously, and the background is set in its callback
            // after this method has returned.
            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onGenerated(Palette palette) {

                    Palette.Swatch swatch = palette.getDominantSwatch();
                    if (swatch != null) {
                        activity.coordinatorLayout.setBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
                    } else {
                        activity.coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
                    }
                }
            });
        }

        // Returning true keeps Glide from also delivering the bitmap to the target, since it was
        // already set on parallaxImage above.
        return true;
    }
}
