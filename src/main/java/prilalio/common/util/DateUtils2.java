/*
 * Converts between Date objects and text, either in the fixed "yyyy-MM-dd HH:mm" form or in a
 * caller-given pattern. It also maps Calendar weekday numbers, or date strings, to Chinese weekday
 * names. Fixed-form parsing and formatting share one formatter per thread, while pattern
 * formatting builds a new formatter on each call. The many remaining public methods are aliases
 * that delegate to these.
 */
package prilalio.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {

    /**
     * A thread-safe {@link SimpleDateFormat} that can be used to format
     * {@link Date} object.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatHolder =
            new ThreadLocal<SimpleDateFormat>() {

                // Called once per thread, on that thread's first get. SimpleDateFormat holds
                // mutable parse state, so each thread keeps its own instance instead of sharing
                // one.
                @Override
                protected SimpleDateFormat initialValue() {
                    return createDateFormat();
                }

                protected SimpleDateFormat createDateFormat() {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                }
            };

    /**
     * Parses text from a string to produce a {@code Date}.
     *
     * @param dateString A {@code String} in the form "yyyy-MM-dd HH:mm".
     * @return a {@code Date} parsed from the string, or the current date if parsing fails.
     */
    public static Date parseDate(String dateString) {
        try {
            // Text that does not match the pattern throws ParseException, which is caught so that
            // the method returns the current time below. A null string throws
            // NullPointerException, which is not caught here.
            return dateFormatHolder.get().parse(dateString);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return new Date();
    }

    /**
     * Formats a {@link Date} to produce a string.
     *
     * @param date The {@code Date} object.
     * @return A formatted date string.
     */
    public static String formatDate(Date date) {
        return dateFormatHolder.get().format(date);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        // A new formatter is built on each call because the pattern varies. An invalid pattern
        // makes the constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(date);
    }

    /**
     * 中国区翻译后的星期几
     */
    public static String getChineseWeekday(int weekday) {
        String week = "";
        // Expects Calendar.SUNDAY through Calendar.SATURDAY, which are 1 to 7. Any other value
        // matches no case and returns the empty string.
        switch (weekday) {
            case Calendar.SUNDAY:
                week = "周日";
                break;
            case Calendar.MONDAY:
                week = "周一";
                break;
            case Calendar.TUESDAY:
                week = "周二";
                break;
            case Calendar.WEDNESDAY:
                week = "周三";
                break;
            case Calendar.THURSDAY:
                week = "周四";
                break;
            case Calendar.FRIDAY:
                week = "周五";
                break;
            case Calendar.SATURDAY:
                week = "周六";
                break;
        }
        return week;
    }

    /**
     * 根据日期值转化成星期几
     */
    public static String getWeekdayFromDate(String date) {
        // Reads fixed positions, so the text must begin like "yyyy-MM-dd": characters 0-3 are the
        // year, 5-6 the month and 8-9 the day. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at 0, so a month text of "03" becomes 2. The default lenient
        // Calendar rolls an out-of-range day into the next month rather than failing.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK));
    }

    public static Date parse(String dateString) {
        return parseDate(dateString);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date);
    }

    public static String formatDate(Date date, String pattern) {
        return formatDateWithPattern(date, pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDateWithPattern(date, pattern);
    }

    public static String getWeekText(int weekday) {
        return getChineseWeekday(weekday);
    }

    public static String getWeekText(String date) {
        return getWeekdayFromDate(date);
    }

    public static String getWeekName(int weekday) {
        return getChineseWeekday(weekday);
    }

    public static String weekName(int weekday) {
        return getChineseWeekday(weekday);
    }

    public static String weekdayName(int weekday) {
        return getChineseWeekday(weekday);
    }

    public static String getWeekDay(int weekday) {
        return getChineseWeekday(weekday);
    }

    public static String getDayOfWeekName(int weekday) {
        return getChineseWeekday(weekday);
    }

}
