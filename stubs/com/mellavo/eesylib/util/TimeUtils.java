// Stand-in for the eesylib time helpers: day bounds and timestamp parsing, in the device's time zone. Not the real library.
package com.mellavo.eesylib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /** Midnight at the start of the day holding millis. */
    public static long getStartOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the day holding millis. */
    public static long getEndOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** True while now lies between start and end, both included. */
    public static boolean isSessionOnGoing(long start, long end) {
        long now = System.currentTimeMillis();
        return start <= now && now <= end;
    }

    /** Millis of a timestamp given as a number of millis, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; 0 when it is neither. */
    public static long timestampToMillis(String timestamp) {
        if (timestamp == null) return 0;
        String text = timestamp.trim();
        if (text.matches("-?\\d+")) return Long.parseLong(text);
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }
}
