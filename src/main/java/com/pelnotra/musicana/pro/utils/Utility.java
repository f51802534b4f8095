package com.pelnotra.musicana.pro.utils;

import java.util.Locale;

/** Time helpers for the duration labels and progress bars. */
public class Utility {

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String convertDuration(long duration) {
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** How far currentDuration is into totalDuration, 0..100. */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        long percentage = currentDuration * 100 / totalDuration;
        return (int) Math.max(0, Math.min(100, percentage));
    }
}
