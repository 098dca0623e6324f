package com.ha.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and text conversions of the SDK. Every method returns null for a null or unreadable input.
 */
public class DateUtil {

    public static String toString(Date date, String format) {
        if (date == null)
            return null;
        try {
            return new SimpleDateFormat(format).format(date);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date toDate(String value, String format) {
        if (TextUtils.isEmpty(value))
            return null;
        try {
            return new SimpleDateFormat(format).parse(value);
        } catch (IllegalArgumentException | ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** field is a Calendar field such as Calendar.MINUTE */
    public static Date add(Date date, int field, int amount) {
        if (date == null)
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    public static Date addDate(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }
}
