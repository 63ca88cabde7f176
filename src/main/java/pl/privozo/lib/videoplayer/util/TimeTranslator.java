/*
 * Formats a count of seconds as zero-padded minutes and seconds, so 125 becomes 02:05.
 */
package pl.privozo.lib.videoplayer.util;

public class TimeTranslator {
    public static String secondsToMinutesConverter(int secs) {
        int mins = secs / 60;
        secs = secs - mins * 60;
        return (mins < 10 ? "0" + mins : mins) + ":" + (secs < 10 ? "0" + secs : secs);
    }
}
