package com.pelnotra.musicana.pro.models;

/** A playlist (or a fixed choice of the add-to-playlist dialog): its shown name and media store id. */
public class PlaylistsModel {

    private String playlistTypes;
    private long playlistID;

    public PlaylistsModel(String playlistTypes) {
        this.playlistTypes = playlistTypes;
    }

    public PlaylistsModel(String playlistTypes, long playlistID) {
        this.playlistTypes = playlistTypes;
        this.playlistID = playlistID;
    }

    public String getPlaylistTypes() {
        return playlistTypes;
    }

    public long getPlaylistID() {
        return playlistID;
    }
}
