package com.pelnotra.musicana.pro.views.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.SongInfoModel;

/**
 * Artwork listener. Both callbacks return false, so Glide still delivers the result to the
 * request's own target.
 */
class NowPlayingScreen3$11 implements RequestListener<Bitmap> {
    final NowPlayingScreen3 fragment;
    private SongInfoModel songinfomodel;

    NowPlayingScreen3$11(NowPlayingScreen3 nowPlayingScreen3, SongInfoModel songInfoModel) {
        this.fragment = nowPlayingScreen3;
        this.songinfomodel = songInfoModel;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // On failure the default background is loaded. The play button and seek bar are tinted -1,
        // which is Color.WHITE (0xFFFFFFFF).
        if (this.fragment.isAdded() && this.fragment.activity != null) {
            Glide.with(this.fragment.activity)
                    .load(Integer.valueOf(R.drawable.default_root_layout)).into(new NowPlayingScreen3$11$1(this));
            this.fragment.PlayPauseImage.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
            this.fragment.circularSeekBar.getProgressDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
            this.fragment.circularSeekBar.getThumb().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        }
        // Texts are set outside the isAdded() guard.
        this.fragment.SongNameSlide.setText(this.songinfomodel.getSongName());
        this.fragment.ArtistNameSlide.setText(this.songinfomodel.getArtistName());
        this.fragment.fullSongName.setText(this.songinfomodel.getSongName());
        // Streamed songs, whose data starts with "http", leave the expanded artist line blank. The
        // collapsed bar still shows the artist.
        if (this.songinfomodel.getData().startsWith("http")) {
            this.fragment.fullArtistName.setText("");
        } else {
            this.fragment.fullArtistName.setText(this.songinfomodel.getArtistName());
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        this.fragment.collapsed_slide_image.setImageBitmap(resource);
        Glide.with(this.fragment.activity)
                .load(resource)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(this.fragment.backgroundImage);
        // Palette is generated asynchronously, and NowPlayingScreen3$11$2 receives the result.
        Palette.from(resource).generate(new NowPlayingScreen3$11$2(this));
        this.fragment.SongNameSlide.setText(this.songinfomodel.getSongName());
        this.fragment.ArtistNameSlide.setText(this.songinfomodel.getArtistName());
        this.fragment.fullSongName.setText(this.songinfomodel.getSongName());
        if (this.songinfomodel.getData().startsWith("http")) {
            this.fragment.fullArtistName.setText("");
        } else {
            this.fragment.fullArtistName.setText(this.songinfomodel.getArtistName());
        }
        return false;
    }
}
