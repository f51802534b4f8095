package com.pelnotra.musicana.pro.models;

/** One genre of the genres tab. */
public class GenresModel {

    private String genreName;
    private String genreId;

    public GenresModel(String genreName, String genreId) {
        this.genreName = genreName;
        this.genreId = genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    /** The media store id, as the number the genre screen reads back (getLong("genre_ID")). */
    public long getGenreId() {
        try {
            return Long.parseLong(genreId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
