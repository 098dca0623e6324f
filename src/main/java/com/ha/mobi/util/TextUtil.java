package com.ha.mobi.util;

import android.text.Html;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * String 관련한 유틸
 */
public class TextUtil {

    public static final String STRING_FORMAT_Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";
    public static final String STRING_FORMAT_Y_M_D = "yyyy-MM-dd";
    public static final String STRING_FORMAT_H_M_S = "HH:mm:ss";




    /**
     * double에 소수점 몇번째 자리까지 유지할지에 대해 설정하면 String 형으로 반환
     */
    public static String formatForDecimalPlaces(double value, int decimalPoint){
        // decimalPoint is spliced into the pattern, so 2 gives "%.2f" and 3.14159 becomes "3.14".
        // The default locale decides the decimal mark.
        return String.format("%."+decimalPoint+"f", value);
    }

    /**
     * 숫자 세자리 마다 쉼표 붙여 String 형으로 반환
     */
    public static String formatForThousandsComma(int value){
        // Grouping follows the default locale, so 1234567 gives "1,234,567" where the comma is the
        // group separator.
        return NumberFormat.getIntegerInstance().format(value);
    }


    /**
     * 문자열을 Date 형식으로 변환한다.
     * @param value     변환할 문자열
     * @param format    DateFormat
     * @return 변환된 Date, 실패하거나 문자열이 비어있으면 null
     */
    public static Date toDate(String value, String format) {
        Date date = null;
        if (TextUtils.isEmpty(value) == false) {
            try {
                // An invalid pattern throws IllegalArgumentException and an unparsable value
                // throws ParseException. Both are caught here, so either failure returns null.
                date = new SimpleDateFormat(format).parse(value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }



    /**
     * 날짜(Date)를 문자열(String) 형식으로 변환한다.
     *
     * @param date   변환할 date 값
     * @param format DateFormat
     * @return 변환된 문자열, 실패하거나 date가 null이면 null
     */
    public static String parseDateToString(Date date, String format) {
        String returnDate = null;
        if (date != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                returnDate = formatter.format(date);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return returnDate;
    }




    /**
     * 인자로 들어온 문자가 null, 빈 문자열 또는 "0"일 때 true
     *
     * @return 문자가 null, 빈 문자열 또는 "0"일 때 true, 아닌 경우 false
     */
    public static boolean isEmptyOr0(String str) {
        // Only the exact text "0" counts, so "00" and " 0" return false.
        return TextUtils.isEmpty(str) || str.equals("0");
    }



    /**
     * 인자로 들어온 Date에 분단위 더하기
     */
    public static Date addMinute(Date date, int minute) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MINUTE, minute);
            // Overflow carries into the larger fields, so 23:50 plus 20 minutes gives 00:10 of the
            // next day. A null date is returned unchanged.
            date = new Date(cal.getTimeInMillis());
        }
        return date;
    }



    /**
     * 인자로 들어온 Date에 날짜수 더하기
     */
    public static Date addDate(Date date, int day) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // A negative day moves backwards. Month ends carry over, so Jan 31 plus 1 gives Feb 1.
            cal.add(Calendar.DATE, day);
            date = new Date(cal.getTimeInMillis());
        }
        return date;
    }





    /**
     * Html 형식의 text에서 Tag 를 제거하고 반환한다.
     *
     * @return Tag가 제거된 text
     */
    public static String removeHtml(String text) {
        String removedText = text;
        if (TextUtils.isEmpty(removedText) == false) {
            // Entities are decoded as well as tags removed, so "&amp;" becomes "&". Null and ""
            // are returned unchanged.
            removedText = Html.fromHtml(text).toString();
        }
        return removedText;
    }



    /**
     * ArrayList<String> 배열의 내용을 삽입한 separator와 함께 string 형태로 반환한다.
     *
     * @return separator와 배열의 내용이 함께 들어간 string
     */
    public static String join(final String separator, final ArrayList<String> array) {
        // A null list gives "", the same result as an empty list.
        return array == null ? "" : join(separator, array.toArray(new String[]{}));
    }


    /**
     * String[] 배열의 내용을 삽입한 separator와 함께 string 형태로 반환한다.
     *
     * @return separator와 배열의 내용이 함께 들어간 string
     */
    public static String join(final String separator, final String[] array) {
        String result = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // The separator goes only between elements, so ["a","b"] with "," gives "a,b". A
                // null element is added as the text "null".
                result += array[i];
                if (i < array.length - 1) {
                    result += separator;
                }
            }
        }
        return result;
    }




    /**
     * 문자열을 UTF-8로 URL 인코딩한다. 실패하면 원래 문자열을 반환한다.
     */
    public static String encode(String value) {
        String result = value;
        try {
            // A space is encoded as "+", not "%20".
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
