package com.pelnotra.musicana.pro.models;

/** One song row of an album's song list. */
public class AlbumsSongModel {

    private String songName;

    public AlbumsSongModel(String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }
}
