package com.huantansheng.easyphotos.utils.media;

import java.util.Locale;

/** Stand-in for EasyPhotos' DurationUtils (the library is not served): a video length as text. */
public class DurationUtils {
    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String format(long durationMs) {
        long seconds = durationMs / 1000;
        long hours = seconds / 3600, minutes = seconds / 60 % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
