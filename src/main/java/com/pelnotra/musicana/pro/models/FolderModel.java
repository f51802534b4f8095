/*
 * Mutable holder for one music folder's name, path and audio file count; it is built empty and
 * filled through setters, so any field not yet set reads as null.
 */
package com.pelnotra.musicana.pro.models;

/** One folder holding music, for the "My files" tab. */
public class FolderModel {

    private String folderName;
    private String folderPath;
    /**
     * The file count is a string, not a number.
     */
    private String no_Of_audio_files;

    public FolderModel() {
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getNo_Of_audio_files() {
        return no_Of_audio_files;
    }

    public void setNo_Of_audio_files(String no_Of_audio_files) {
        this.no_Of_audio_files = no_Of_audio_files;
    }
}
