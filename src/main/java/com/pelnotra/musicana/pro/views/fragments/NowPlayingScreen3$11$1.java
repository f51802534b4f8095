package com.pelnotra.musicana.pro.views.fragments;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the default artwork when a song has none: shown in the collapsed bar and as background.
 */
class NowPlayingScreen3$11$1 extends SimpleTarget<Drawable> {
    private NowPlayingScreen3$11 listener;

    NowPlayingScreen3$11$1(NowPlayingScreen3$11 listener) {
        this.listener = listener;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (this.listener.fragment.isAdded()) {
            this.listener.fragment.collapsed_slide_image.setImageDrawable(resource);
            this.listener.fragment.backgroundImage.setImageDrawable(resource);
        }
    }
}
