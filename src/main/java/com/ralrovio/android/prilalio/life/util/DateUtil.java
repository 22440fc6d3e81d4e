package com.ralrovio.android.prilalio.life.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The week and short-date helpers of the doctor schedule (written from its callers in ui.hospital);
 * the other date helpers are prilalio.common.util.DateUtils2. Dates are "yyyy-MM-dd", weeks start
 * on Monday.
 */
public final class DateUtil {

    /**
     * Throws ParseException for text that is not "yyyy-MM-dd", and every public method but
     * getdate2 passes it on.
     */
    private static Calendar parse(String date) throws ParseException {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        return c;
    }

    /**
     * "2017-03-08" → "03月08日"; text that is no date comes back as it is.
     */
    public static String getdate2(String date) {
        try {
            return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The Monday of the date's week, "yyyy-MM-dd".
     */
    public static String getWeekStart(String date) throws ParseException {
        Calendar c = parse(date);
        // DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, so (d + 5) % 7 is the number of days
        // back to Monday. For example, Wednesday 2017-03-08 gives (4 + 5) % 7 = 2 and becomes
        // 2017-03-06, Monday gives 0, and Sunday gives 6.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /**
     * The number of the date's week counted from a fixed Monday, so that the difference of two
     * dates' numbers is the number of weeks between them, across years too.
     */
    public static int judgeWeeks(String date) throws ParseException {
        Calendar c = parse(getWeekStart(date));
        // Adding the zone and DST offsets turns local midnight into a whole number of days since
        // the epoch. Without them, midnight east of UTC would land on the previous day.
        long days = (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
        // Day 4 after the epoch is a Monday, and (4 + 3) / 7 = 1. Every Monday is 4 more than a
        // multiple of 7, so adding 3 makes the division exact.
        return (int) ((days + 3) / 7);
    }
}
