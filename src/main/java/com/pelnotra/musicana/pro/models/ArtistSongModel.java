/*
 * Holds one row of an artist's screen: a full album entry, or a title-only row whose other fields
 * stay null or 0.
 */
package com.pelnotra.musicana.pro.models;

import android.net.Uri;

/** One row of an artist's screen: an album of that artist, or the "All songs" row (title only). */
public class ArtistSongModel {

    private String artistName;
    private String albumName;
    private long albumId;
    private Uri albumArt;
    private String totSongs;

    /**
     * Sets only the title; getAlbumId then returns 0 and the other getters return null.
     */
    public ArtistSongModel(String albumName) {
        this.albumName = albumName;
    }

    public ArtistSongModel(String artistName, String albumName, Long albumId, Uri albumArt, String totSongs) {
        this.artistName = artistName;
        this.albumName = albumName;
        // A null album id is stored as 0, so getAlbumId never has to unbox null.
        this.albumId = albumId == null ? 0L : albumId;
        this.albumArt = albumArt;
        this.totSongs = totSongs;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public Uri getAlbumArt() {
        return albumArt;
    }

    public String getTotSongs() {
        return totSongs;
    }
}
