/*
 * Carries one song's ids, names, album, year, duration, file path and artwork, plus a selection
 * flag and a play count. Its three constructors fill different subsets of the fields. The
 * four-argument one fills the album fields and copies the album name into the song name. Several
 * getters are aliases over the same field, and getDuration turns a null duration into 0.
 */
package com.pelnotra.musicana.pro.models;

import java.io.Serializable;

/**
 * One song (or, in the genre screen, one album row) of the lists, the play queue and the play history.
 * Serializable: it is handed between screens and the service in Bundles.
 */
public class SongInfoModel implements Serializable {

    /**
     * An explicit id keeps serialization from depending on a computed one, which would change
     * whenever the class's shape changes.
     */
    private static final long serialVersionUID = 1L;

    private long songID;
    /**
     * SongName, ArtistName and duration are public, so they can be reached directly as well as
     * through their accessors; MyDBHandler reads duration this way.
     */
    public String SongName;
    public String ArtistName;
    private String artistID;
    private String date;
    private String album;
    /**
     * year, duration and albumID are boxed, so a missing value can be null rather than 0.
     */
    private Integer year;
    public Long duration;
    private String data;
    private Long albumID;
    private String albumIDArtwork;
    /**
     * No constructor sets this, so it starts false.
     */
    private boolean selected;
    private int count;

    public SongInfoModel() {
    }

    public SongInfoModel(long songID, String songName, String artistName, String date, String album, Integer year,
                         Long duration, String data, Long albumID, String albumIDArtwork) {
        this.songID = songID;
        this.SongName = songName;
        this.ArtistName = artistName;
        this.date = date;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.albumID = albumID;
        this.albumIDArtwork = albumIDArtwork;
    }

    /**
     * This constructor leaves date, album, year and albumID unset (null).
     */
    public SongInfoModel(long songID, String songName, String artistID, String artistName, Long duration, String data,
                         String albumIDArtwork) {
        this.songID = songID;
        this.SongName = songName;
        this.artistID = artistID;
        this.ArtistName = artistName;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDArtwork;
    }

    /** An album row: id, name and art of the album, and its artist. */
    public SongInfoModel(long albumID, String album, String albumIDArtwork, String artistName) {
        this.albumID = albumID;
        this.album = album;
        // The album name doubles as the song name, so code that reads getSongName shows the
        // album's title for this row.
        this.SongName = album;
        this.albumIDArtwork = albumIDArtwork;
        this.ArtistName = artistName;
    }

    public long getSongID() {
        return songID;
    }

    public void setSongID(long songID) {
        this.songID = songID;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }

    /**
     * getTitle and getSongTitle both read the same SongName field.
     */
    public String getTitle() {
        return getSongName();
    }

    public String getSongTitle() {
        return getSongName();
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public String getArtist() {
        return getArtistName();
    }

    public String getArtistID() {
        return artistID;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Unboxes with a fallback: a null duration gives 0.
     */
    public long getDuration() {
        return duration == null ? 0L : duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(Long albumID) {
        this.albumID = albumID;
    }

    public String getAlbumIDArtwork() {
        return albumIDArtwork;
    }

    public void setAlbumIDArtwork(String albumIDArtwork) {
        this.albumIDArtwork = albumIDArtwork;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
