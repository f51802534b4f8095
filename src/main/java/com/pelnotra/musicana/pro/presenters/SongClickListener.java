/*
 * Callbacks a song row raises on the screen that lists it. Each one passes the row's
 * SongInfoModel. onClick, OnLongClick, playNow and deleteSong also pass the row's position, and
 * the two click callbacks also pass the row's layout.
 */
package com.pelnotra.musicana.pro.presenters;

import android.widget.LinearLayout;

import com.pelnotra.musicana.pro.models.SongInfoModel;

/** What a song list row asks of the screen that shows it. */
public interface SongClickListener {

    void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout);

    /**
     * The capital O is part of the name; implementers must match it exactly to override this
     * method.
     */
    void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout);

    void playNow(SongInfoModel songInfoModel, int position);

    void addToPlaylist(SongInfoModel songInfoModel);

    void shareSong(SongInfoModel songInfoModel);

    void editTags(SongInfoModel songInfoModel);

    void setRingtone(SongInfoModel songInfoModel);

    void deleteSong(SongInfoModel songInfoModel, int position);
}
