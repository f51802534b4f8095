package com.pelnotra.musicana.pro.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.models.AlbumsModel;
import com.pelnotra.musicana.pro.models.ArtistsModel;
import com.pelnotra.musicana.pro.models.PlaylistsModel;
import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.SongMenuOptions;
import com.pelnotra.musicana.pro.views.activity.AlbumsSong;
import com.pelnotra.musicana.pro.views.activity.ArtistSong;
import com.pelnotra.musicana.pro.views.activity.BaseActivity;
import com.pelnotra.musicana.pro.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.pro.views.activity.SongLyricsActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Matches items by comparing titles with string resources, so menu titles and these strings must
 * stay identical. Every path returns true, including unmatched titles and swallowed exceptions.
 */
class NowPlayingScreen3$9$1 implements PopupMenu.OnMenuItemClickListener {
    private NowPlayingScreen3$9 clickListener;

    NowPlayingScreen3$9$1(NowPlayingScreen3$9 clickListener) {
        this.clickListener = clickListener;
    }

    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.lyrics1))) {
            try {
                Intent songLyricsIntent = new Intent(this.clickListener.fragment.activity, SongLyricsActivity.class);
                Bundle songLyricsBundle = new Bundle();
                if (((BaseActivity) this.clickListener.fragment.activity) != null) {
                    // SongLyricsActivity gets the current queue entry as "SongInfoModelObj" inside
                    // the "SongDetails" bundle extra.
                    songLyricsBundle.putSerializable("SongInfoModelObj", (Serializable) this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex()));
                    songLyricsIntent.putExtra("SongDetails", songLyricsBundle);
                    this.clickListener.fragment.activity.startActivity(songLyricsIntent);
                }
            } catch (Exception e) {
            }
        } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.share))) {
            try {
                if (this.clickListener.fragment.activity == null || !this.clickListener.fragment.isAdded()) {
                    return true;
                }
                Uri sharingsong = Uri.parse("");
                SongInfoModel songInfoModel = this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex());
                // Streamed songs cannot be shared; a toast is shown instead.
                if (songInfoModel.getData().startsWith("http")) {
                    Toast.makeText(this.clickListener.fragment.activity, this.clickListener.fragment.getString(R.string.share_internet_audio), Toast.LENGTH_SHORT).show();
                    return true;
                }
                File audiofile = new File(songInfoModel.getData());
                if (this.clickListener.fragment.activity != null) {
                    // The authority must match the FileProvider declared in the manifest, or
                    // getUriForFile throws and the share is silently dropped.
                    sharingsong = FileProvider.getUriForFile(this.clickListener.fragment.activity, "com.pelnotra.musicana.pro.provider", audiofile);
                }
                Intent shareintent = new Intent("android.intent.action.SEND");
                shareintent.putExtra("android.intent.extra.STREAM", sharingsong);
                shareintent.setDataAndType(sharingsong, "audio/*");
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the receiving app can read
                // the content URI.
                shareintent.addFlags(1);
                if (this.clickListener.fragment.activity != null) {
                    this.clickListener.fragment.activity.startActivity(Intent.createChooser(shareintent, "Share audio File"));
                }
                return true;
            } catch (Exception e) {
            }
        } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.equalizer))) {
            // Choice 1 opens the in-app equalizer. Otherwise the system audio-effect panel is used
            // if an activity resolves it; if none does, a toast is shown.
            if (this.clickListener.fragment.storageUtil.getEqualizerChoice() == 1) {
                this.clickListener.fragment.startActivity(new Intent(this.clickListener.fragment.activity, MusicanaEqualizer.class));
                return true;
            }
            Intent i = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
            if (this.clickListener.fragment.activity == null || i.resolveActivity(this.clickListener.fragment.activity.getPackageManager()) == null) {
                Toast.makeText(this.clickListener.fragment.activity, this.clickListener.fragment.getString(R.string.donot_have_equalizer), Toast.LENGTH_SHORT).show();
                return true;
            }
            this.clickListener.fragment.startActivityForResult(i, 12345);
            return true;
        } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.add_to_playlist))) {
            try {
                SongInfoModel songinfo = this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex());
                ArrayList<SongInfoModel> songinfolist;
                ArrayList<PlaylistsModel> Playlistinfolist;
                SongMenuOptions songMenuOptions;
                // Streamed songs go through addToPlaylistForOnlineNPS with storageUtil. Local
                // songs go through addToPlaylistForNPS with the playlist list and true.
                if (songinfo.getData().startsWith("http")) {
                    songinfolist = new ArrayList<>();
                    songinfolist.add(songinfo);
                    new SongMenuOptions(this.clickListener.fragment.activity).addToPlaylistForOnlineNPS(songinfolist, this.clickListener.fragment.storageUtil);
                    return true;
                }
                Playlistinfolist = new ArrayList<>();
                songinfolist = new ArrayList<>();
                songinfolist.add(songinfo);
                songMenuOptions = new SongMenuOptions(this.clickListener.fragment.activity);
                Playlistinfolist = songMenuOptions.getPlaylistForNPS();
                songMenuOptions.addToPlaylistForNPS(songinfolist, Playlistinfolist, true);
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.menu_go_to_artist))) {
            try {
                String ArtistName = ((SongInfoModel) this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex())).getArtistName();
                ArtistsModel artistsModel = null;
                // The cast requires the host to be a BaseActivity. Otherwise the exception is
                // swallowed and nothing opens, as when no artist matches the name.
                if (((BaseActivity) this.clickListener.fragment.activity) != null) {
                    artistsModel = ((BaseActivity) this.clickListener.fragment.activity).getArtistDetails(ArtistName);
                }
                if (artistsModel != null) {
                    Intent artistFetchIntent = new Intent(this.clickListener.fragment.activity, ArtistSong.class);
                    artistFetchIntent.putExtra("artist_id", artistsModel.getArtistID());
                    artistFetchIntent.putExtra("artist_name", artistsModel.getArtistsName());
                    artistFetchIntent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                    artistFetchIntent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                    this.clickListener.fragment.startActivity(artistFetchIntent);
                }
                return true;
            } catch (Exception e) {
                return true;
            }
        } else if (item.getTitle().equals(this.clickListener.fragment.getString(R.string.menu_go_to_album))) {
            try {
                String AlbumName = ((SongInfoModel) this.clickListener.fragment.storageUtil.loadAudio().get(this.clickListener.fragment.storageUtil.loadAudioIndex())).getAlbum();
                if (((BaseActivity) this.clickListener.fragment.activity) != null) {
                    try {
                        AlbumsModel albumsModel = ((BaseActivity) this.clickListener.fragment.activity).getAlbumDetails(AlbumName);
                        if (albumsModel != null) {
                            Intent albumFetchIntent = new Intent(this.clickListener.fragment.activity, AlbumsSong.class);
                            albumFetchIntent.putExtra("album_id", albumsModel.getAlbumId());
                            albumFetchIntent.putExtra("total_songs", albumsModel.getTotalSongs());
                            albumFetchIntent.putExtra("artist_name", albumsModel.getArtistname());
                            albumFetchIntent.putExtra("album_name", albumsModel.getAlbumName());
                            albumFetchIntent.putExtra("album_art", albumsModel.getAlbumArt());
                            this.clickListener.fragment.startActivity(albumFetchIntent);
                        }
                    } catch (IllegalArgumentException e) {
                        try {
                            Toast.makeText(this.clickListener.fragment.activity, this.clickListener.fragment.getString(R.string.album_doesnt_exist), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return true;
    }
}
