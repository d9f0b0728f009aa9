/*
 * Turns millisecond strings into whole-day counts or formatted dates. The day counts are
 * truncated, rounded up or rounded down, and zero or negative input gives 0. Each method parses
 * with Long.parseLong, so null or non-numeric input throws NumberFormatException. Dates are
 * formatted in the default time zone.
 */
package com.jallerex.bsyjhnsitd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String millisecond2RemainingTime(String remainTime) {
        String time = "0";
        long millisecond = Long.parseLong(remainTime);
        if (millisecond <= 0) {
            time = "0";
        } else {
            // A day is 86,400,000 ms, and long division truncates: 172,799,999 ms gives "1".
            long day = millisecond / (24 * 60 * 60 * 1000);
            time = (int) day + "";
        }
        return time;
    }

    public static int millisecond2CeilTime(String remainTime) {
        int time = 0;
        long millisecond = Long.parseLong(remainTime);
        if (millisecond <= 0) {
            time = 0;
        } else {
            // Any part of a day counts as a whole one: 1 ms gives 1, and 86,400,001 ms gives 2.
            time = (int) Math.ceil(millisecond * 1.0 / (24 * 60 * 60 * 1000));
        }
        return time;
    }

    public static int millisecond2FloorTime(String remainTime) {
        int time = 0;
        long millisecond = Long.parseLong(remainTime);
        if (millisecond <= 0) {
            time = 0;
        } else {
            // Gives the same result as the truncating version above, because the value is already
            // positive; 86,399,999 ms gives 0.
            time = (int) Math.floor(millisecond * 1.0 / (24 * 60 * 60 * 1000));
        }
        return time;
    }

    public static String millisecond2ExpirationTime(String sqlExpiration, String remainTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String showTime = "";
        long expiration = Long.parseLong(sqlExpiration);
        long remain = Long.parseLong(remainTime);
        // The shown date is the sum of both inputs, so the second value shifts the first forward,
        // or back if it is negative.
        showTime = formatter.format(new Date(expiration + remain));
        return showTime;
    }

    public static String millisecond2OrderTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String showTime = "";
        long dateLong = Long.parseLong(time);
        showTime = formatter.format(new Date(dateLong));
        return showTime;
    }

}
