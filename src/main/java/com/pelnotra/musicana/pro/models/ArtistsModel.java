/*
 * Holds one artist's name, id, album count and track count, all kept as strings exactly as passed
 * in and only read back through getters.
 */
package com.pelnotra.musicana.pro.models;

/** One artist of the artists tab; the counts are kept as the media store's text. */
public class ArtistsModel {

    private String artistsName;
    private String artistID;
    /**
     * The counts are text, so callers must parse them before doing any arithmetic.
     */
    private String artistAlbums;
    private String artistTracks;

    public ArtistsModel(String artistsName, String artistID, String artistAlbums, String artistTracks) {
        this.artistsName = artistsName;
        this.artistID = artistID;
        this.artistAlbums = artistAlbums;
        this.artistTracks = artistTracks;
    }

    public String getArtistsName() {
        return artistsName;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistAlbums() {
        return artistAlbums;
    }

    public String getArtistTracks() {
        return artistTracks;
    }
}
