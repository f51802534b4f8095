package com.pelnotra.musicana.pro.views.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnotra.musicana.pro.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Glide listener for the song artwork. On success it sets the blurred bitmap and starts the lyrics
 * lookup. On failure it loads the default artwork with the same blur, then does the same.
 */
class SongLyricsActivity$1 implements RequestListener<Bitmap> {
    final SongLyricsActivity activity;

    // Shows the blurred default artwork and then starts the lyrics lookup.
    class DefaultArtworkTarget implements Target<Bitmap> {
        DefaultArtworkTarget() {
        }

        public void onLoadStarted(Drawable placeholder) {
        }

        public void onLoadFailed(Drawable errorDrawable) {
        }

        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            activity.lyricsBackground.setImageBitmap(resource);
            activity.iniStepForLyrics();
        }

        public void onLoadCleared(Drawable placeholder) {
        }

        public void getSize(SizeReadyCallback cb) {
            // SIZE_ORIGINAL loads the image at full size, since this target has no view to
            // measure.
            cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
        }

        public void removeCallback(SizeReadyCallback cb) {
        }

        public void setRequest(Request request) {
        }

        public Request getRequest() {
            return null;
        }

        public void onStart() {
        }

        public void onStop() {
        }

        public void onDestroy() {
        }
    }

    SongLyricsActivity$1(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Glide.with(this.activity.getApplicationContext()).asBitmap().load(Integer.valueOf(R.drawable.artwork_default)).apply(RequestOptions.bitmapTransform(new BlurTransformation(50))).into(new DefaultArtworkTarget());
        // Returning false leaves the failed request to Glide's own handling; the fallback load is
        // a separate request.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        this.activity.lyricsBackground.setImageBitmap(resource);
        this.activity.iniStepForLyrics();
        // Returning true marks the resource as handled, so Glide does not pass it to the request's
        // target.
        return true;
    }
}
