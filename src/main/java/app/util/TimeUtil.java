package app.util;

public class TimeUtil {

    /** Seconds since the epoch. */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
