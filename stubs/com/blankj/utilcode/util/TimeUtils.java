package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for AndroidUtilCode's TimeUtils: the two conversions the app calls. */
public final class TimeUtils {
    /** The parsed time plus timeSpan units of unit milliseconds; null when it can't be parsed. */
    public static Date getDate(String time, DateFormat format, long timeSpan, int unit) {
        try {
            // An unparsable time gives null here. The library instead counts from -1 ms and still
            // returns a Date.
            return new Date(format.parse(time).getTime() + timeSpan * unit);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String date2String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
