// Stand-in for the outside song-recognition service SongIdentificationActivity needs: see the class comment.
package com.pelnotra.musicana.pro.recognition;

import android.content.Context;

import com.pelnotra.musicana.pro.models.SongInfoModel;
import com.pelnotra.musicana.pro.utils.StorageUtil;
import com.pelnotra.musicana.pro.views.MediaPlayerService;

import java.util.ArrayList;

/**
 * Stand-in for the outside song-recognition service that SongIdentificationActivity needs (the
 * code names none). It "hears" only what this app's player is playing: it answers with that
 * song's title and artist, or null (no match) when nothing is playing.
 */
public class SongRecognizer {

    public static String identify(Context context) {
        if (MediaPlayerService.instance == null || !MediaPlayerService.instance.isPlaying()) {
            return null;
        }
        StorageUtil storageUtil = new StorageUtil(context);
        ArrayList<SongInfoModel> queue = storageUtil.loadAudio();
        int index = storageUtil.loadAudioIndex();
        if (queue == null || index < 0 || index >= queue.size()) {
            return null;
        }
        SongInfoModel song = queue.get(index);
        return song.getSongName() + " - " + song.getArtistName();
    }
}
