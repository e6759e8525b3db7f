/*
 * Formats the current local time with a caller-supplied SimpleDateFormat pattern; the static
 * fields are ready-made patterns to pass in. A null or invalid pattern gives null.
 */
package com.quadatra.voicelive.sdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateFormatUtil {

    public static String dayPattern = "yyyy-MM-dd";
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    public static String compactDatePattern = "yyyyMMdd";
    public static String dateTimeUnderscorePattern = "yyyy-MM-dd_HH:mm:ss";
    public static String compactDateTimePattern = "yyyyMMddHHmmss";
    public static String millisPattern = "yyyy-MM-dd_HH-mm-ss-SSS";


    public static String format(String pattern) {
        if (pattern != null) {
            try {
                Calendar calendar = Calendar.getInstance();

                // A new formatter per call keeps threads from sharing SimpleDateFormat, which is
                // not thread-safe. An invalid pattern throws here and ends in the catch, which
                // returns null.
                DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                return dateFormat.format(calendar.getTime());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return null;
    }


}
