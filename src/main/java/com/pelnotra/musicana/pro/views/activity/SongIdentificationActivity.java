/*
 * Inflates its layout with the app's language and fonts and keeps the result text view. On the
 * layout's click it calls SongRecognizer.identify and shows the returned name, or a fallback
 * string.
 */
package com.pelnotra.musicana.pro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.pro.ContextWrapper;
import com.pelnotra.musicana.pro.R;
import com.pelnotra.musicana.pro.recognition.SongRecognizer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Song identification: asks the recognition service what is playing and shows its answer.
 */
public class SongIdentificationActivity extends AppCompatActivity {

    private TextView identifyResult;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_identification);
        // Looked up once here so the click handler can write to it; the handler relies on onCreate
        // having run first.
        identifyResult = findViewById(R.id.identify_result);
    }

    public void identifySongOnClick(View view) {
        String song = SongRecognizer.identify(this);
        // A null result from the recognizer shows the no_song_identified string instead of empty
        // text.
        identifyResult.setText(song != null ? song : getString(R.string.no_song_identified));
    }
}
