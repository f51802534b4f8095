package com.pelnotra.musicana.pro.models;

/** A playlist (or a fixed choice of the add-to-playlist dialog): its shown name and media store id. */
public class PlaylistsModel {

    private String playlistName;
    private long playlistID;

    public PlaylistsModel(String playlistName) {
        this.playlistName = playlistName;
    }

    public PlaylistsModel(String playlistName, long playlistID) {
        this.playlistName = playlistName;
        this.playlistID = playlistID;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public long getPlaylistID() {
        return playlistID;
    }
}
