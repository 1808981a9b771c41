/*
 * Static helpers that convert density-independent sizes to pixels, turn dates into text with set
 * patterns, build line separators and do calendar arithmetic in the device's default time zone.
 * The fixed-pattern formatters return "N/A" for a null date. formatDateByPattern instead returns
 * null for a null date, a null pattern or a pattern that fails.
 */
package com.zalrorix.rms.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalrorix.rms.PdaApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DisplayUtils {

    public static int dipToPixels(Context context, int dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by display density and truncates, e.g. 10 dip at density 2.75 gives 27.5, which
        // becomes 27.
        return (int) (dip * metrics.density);
    }

    public static String formatDateAsHHMM(Date d) {
        if (d != null) {
            // A fresh formatter is built on each call because a shared SimpleDateFormat is not
            // thread-safe.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateAsDDMMYYHHMM(Date d) {
        if (d != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateAsDDMMYYHHMMss(Date d) {
        if (d != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateAsDDMMYYHHMMSS(Date d) {
        if (d != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss:SSS");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateAsyyyyMMddHHmmss(Date d) {
        if (d != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateAsYYYYMMDD(Date d) {
        if (d != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateAsDDMMYYYY(Date d) {
        if (d != null) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
            return df.format(d);
        }
        else
            return "N/A";
    }

    public static String formatDateByPattern(Date d, String formate) {
        if (d != null && formate != null) {
            try {
                // An invalid pattern throws here; the message is logged and the method falls
                // through to return null.
                SimpleDateFormat df = new SimpleDateFormat(formate);
                return df.format(d);
            } catch (Exception e) {
                PdaApp.logToLogFile("Exception[formatDateByPattern] --> "+ e.getMessage());
            }
        }
        return null;
    }
    public static String newLine() {
        return System.getProperty("line.separator");
    }

    public static String newLine(int howMany) {
        String result = "";
        for (int i = 0; i < howMany; i++){
            // A zero or negative count never enters the loop and returns an empty string.
            result += System.getProperty("line.separator");
        }
        return result;
    }

    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        // A year is subtracted when last's month and day fall before first's, giving completed
        // years: 15 June 2000 to 14 June 2024 is 24 minus 1, so 23.
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) > b.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        // Uses the default time zone and locale, so the fields read in getDiffYears depend on
        // device settings.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static Date setTime(Date date, int hourOfDay, int minute, int second, int ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Keeps the calendar day of date and replaces only the time fields; e.g. 0, 0, 0, 0 yields
        // the start of that day in the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, ms);
        return cal.getTime();
    }

}
