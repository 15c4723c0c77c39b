/*
 * Turns date texts and Date values into display strings. formatDate, getDateString and shiftDate
 * all pass through parse, which reads many input forms into a Date. They then call
 * formatDate(Date,int), which writes the Date with the output pattern picked by index. Unreadable
 * input never throws: it comes back unchanged, or as an empty string for null. Every call builds
 * its own SimpleDateFormat with Locale.CHINA, so no formatter instance is shared between threads.
 */
package com.dorvizo.employee.utils;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date formatting by pattern index.
 */
public class TimeUtils {

    /** Output patterns, chosen by index. */
    private static final String[] PATTERNS = {
            "yyyy/MM/dd",               // 0
            "yyyy/MM/dd HH:mm",         // 1
            "yyyy-MM-dd HH:mm:ss",      // 2
            "yyyy-MM-dd HH:mm",         // 3
            "yyyy年MM月dd日",            // 4
            "yyyy年MM月dd日 HH:mm",      // 5
            "yyyy.MM.dd",               // 6
            "yyyy.MM.dd HH:mm",         // 7
            "MM/dd HH:mm",              // 8
            "MM-dd HH:mm",              // 9
            "MM月dd日 HH:mm",            // 10
            "HH:mm",                    // 11
            "yyyy/MM/dd HH:mm:ss",      // 12
            "yyyyMMddHHmmss",           // 13
            "yyyy-MM-dd",               // 14
    };

    /** Input forms tried when reading a date text (server or screen), longest first. */
    private static final String[] INPUT_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy.MM.dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm",
            "yyyy.MM.dd HH:mm",
            "yyyyMMddHHmmss",
            "yyyy-MM-dd",
            "yyyy/MM/dd",
            "yyyy.MM.dd",
            "yyyy年MM月dd日 HH:mm",
            "yyyy年MM月dd日",
            "yyyyMMdd",
    };

    /**
     * Must match the whole text. Group 1 is the signed millisecond count, and anything after the
     * digits up to the closing parenthesis, such as a zone offset, is ignored.
     */
    private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private static String pattern(int type) {
        // Any index outside 0..14, for example -1 or 15, falls back to index 2, yyyy-MM-dd
        // HH:mm:ss.
        return type >= 0 && type < PATTERNS.length ? PATTERNS[type] : PATTERNS[2];
    }

    public static String formatDate(Date date, int type) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern(type), Locale.CHINA).format(date);
    }

    /** Re-formats a date text with pattern type; text that can't be read is returned as it is. */
    public static String formatDate(String time, int type) {
        Date date = parse(time);
        return date == null ? (time == null ? "" : time) : formatDate(date, type);
    }

    /** Now, in pattern type. */
    public static String getDateString(int type) {
        return formatDate(new Date(), type);
    }

    /** The date text moved by the given number of months, in pattern type. */
    public static String shiftDate(String time, int months, int type) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day to the target month's length, so the 31st moved by one month
        // into a 30-day month lands on the 30th. A negative count moves backwards.
        calendar.add(Calendar.MONTH, months);
        return formatDate(calendar.getTime(), type);
    }

    /** Reads a date text in any of the known forms (also epoch milliseconds and "/Date(ms)/"). */
    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String text = time.trim();
        Matcher matcher = MS_DATE.matcher(text);
        if (matcher.matches()) {
            return new Date(Long.parseLong(matcher.group(1)));
        }
        // Bare epoch numbers: exactly 10 digits are taken as seconds (v becomes v * 1000 ms), and
        // exactly 13 digits as milliseconds. Digit runs of any other length fall through to the
        // patterns.
        if (text.matches("\\d{10}|\\d{13}")) {
            long value = Long.parseLong(text);
            return new Date(text.length() == 10 ? value * 1000 : value);
        }
        // A whole-text match first; then the longest form that reads a prefix (e.g. a zone suffix).
        for (int pass = 0; pass < 2; pass++) {
            for (String input : INPUT_PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(input, Locale.CHINA);
                // Non-lenient, so an out-of-range field such as month 13 makes this pattern fail
                // instead of rolling over into the next year.
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(text, position);
                // Pass 0 accepts a pattern only if it consumed the whole text. Pass 1 accepts the
                // first pattern that reads any prefix, so with trailing text such as a zone
                // suffix, the longer patterns earlier in the list win over shorter ones.
                if (date != null && (pass == 1 || position.getIndex() == text.length())) {
                    return date;
                }
            }
        }
        return null;
    }
}
