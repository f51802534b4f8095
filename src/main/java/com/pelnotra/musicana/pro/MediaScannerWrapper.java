package com.pelnotra.musicana.pro;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Hands a list of files to the media scanner one connection at a time and reports the progress to a
 * listener on the main thread.
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

    /** Told when the scan starts, after each file, and once every file is done. */
    public interface MediaScanListener {
        void onScanStarted(String path);

        void onScanningItem(int count, int total, String path);

        void onScanComplete(int total);
    }

    private final MediaScannerConnection connection;
    private final List<String> paths;
    private final MediaScanListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int count;

    public MediaScannerWrapper(Context context, List<String> paths, MediaScanListener listener) {
        this.paths = paths;
        this.listener = listener;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    /** Connects to the scanner; the files are sent once it is connected. */
    public void scan() {
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        if (paths.isEmpty()) {
            connection.disconnect();
            report(0, null, true);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanStarted(paths.get(0));
            }
        });
        for (String path : paths) {
            connection.scanFile(path, null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        boolean done;
        int scanned;
        synchronized (this) {
            scanned = ++count;
            done = scanned == paths.size();
        }
        if (done) {
            connection.disconnect();
        }
        report(scanned, path, done);
    }

    private void report(final int scanned, final String path, final boolean done) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    listener.onScanningItem(scanned, paths.size(), path);
                }
                if (done) {
                    listener.onScanComplete(paths.size());
                }
            }
        });
    }
}
