// Stand-in for the aplit formatting helpers: text checks and date formatting/parsing. Not the real library.
package com.aplit.dev.utilities;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtility {

    /** True for text with something besides whitespace. */
    public static boolean isValidTrim(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static String getFormattedDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Parses date with pattern in timeZone (null: the device's); null when it does not parse. */
    public static Date getFormattedDate(Context context, TimeZone timeZone, String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) format.setTimeZone(timeZone);
        try {
            return date == null ? null : format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
