/*
 * Holds one album's id, name, art, song count and artist name; all are set once in the constructor
 * and only read afterwards through getters.
 */
package com.pelnotra.musicana.pro.models;

/** One album of the albums tab. */
public class AlbumsModel {

    private long albumId;
    private String albumName;
    private String albumArt;
    /**
     * The song count is kept as text, as given, not as a number.
     */
    private String totalSongs;
    private String artistname;

    public AlbumsModel(long albumId, String albumName, String albumArt, String totalSongs, String artistname) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.albumArt = albumArt;
        this.totalSongs = totalSongs;
        this.artistname = artistname;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getTotalSongs() {
        return totalSongs;
    }

    public String getArtistname() {
        return artistname;
    }
}
