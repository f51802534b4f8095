package com.pelnotra.musicana.pro.views.activity;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.pelnotra.musicana.pro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the title-only search with the same rules as the artist search. Only the first candidate
 * is used, and an empty list or an unreadable answer shows the no-lyrics message.
 */
class SongLyricsActivity$4 implements Response.Listener<JSONObject> {
    private SongLyricsActivity activity;

    SongLyricsActivity$4(SongLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray candidates = response.getJSONArray("candidates");
            if (candidates == null || candidates.length() == 0) {
                this.activity.findViewById(R.id.time_line_view).setVisibility(View.GONE);
                this.activity.songMetaDataTextView.setText(R.string.no_lyrics_retrieved);
                return;
            }
            JSONObject object = candidates.getJSONObject(0);
            String id = object.getString("id");
            String accessKey = object.getString("accesskey");
            Log.e("id and accessKey: ", id + ": " + accessKey);
            this.activity.displayLyrics(id, accessKey);
        } catch (JSONException e) {
            e.printStackTrace();
            // A response without candidates, or a candidate without its id or key, has no lyrics either.
            this.activity.findViewById(R.id.time_line_view).setVisibility(View.GONE);
            this.activity.songMetaDataTextView.setText(R.string.no_lyrics_retrieved);
        }
    }
}
