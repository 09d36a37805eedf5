package com.cyritor.appledecember.Utils;

import java.util.Locale;

/** Conversions between milliseconds, "m:ss" text and percent for the players' progress bars. */
public class Utilities {

    /** "m:ss", or "h:mm:ss" from an hour on; a negative time reads "0:00". */
    public String milliSecondsToTimer(long milliseconds) {
        long seconds = Math.max(milliseconds, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        String secs = String.format(Locale.ROOT, "%02d", seconds % 60);
        if (hours > 0) {
            return hours + ":" + String.format(Locale.ROOT, "%02d", minutes) + ":" + secs;
        }
        return minutes + ":" + secs;
    }

    /** How much of totalDuration currentDuration is, 0 to 100; 0 when the total is unknown. */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, currentDuration * 100 / totalDuration));
    }

    /** The position in milliseconds at progress percent of totalDuration, within 0 and the total. */
    public int progressToTimer(int progress, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(totalDuration, totalDuration * progress / 100));
    }
}
