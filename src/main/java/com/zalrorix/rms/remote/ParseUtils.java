package com.zalrorix.rms.remote;

import android.location.Location;
import android.util.Base64;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts values to and from the text used in message data. None of these methods throw: bad or
 * empty input gives null (dates) or false (booleans), and null values format as "" (or "0" for a
 * null Boolean).
 */
public class ParseUtils {

    /**
     * The wire date/time format, in device-local time. It has second resolution and holds none of
     * the message separators ("^~^", "," or "|").
     */
    private static final String WIRE_DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

    // Booleans go over the wire as "1" and "0", as in serialize/BooleanTransform.
    private static final String BOOLEAN_TRUE = "1";
    private static final String BOOLEAN_FALSE = "0";

    private ParseUtils() {
    }

    /**
     * True only for "1" or "true" (any case); null, "" and anything else give false.
     */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return v.equals(BOOLEAN_TRUE) || v.equalsIgnoreCase("true");
    }

    public static String formatBoolean(boolean value) {
        return value ? BOOLEAN_TRUE : BOOLEAN_FALSE;
    }

    /**
     * A null Boolean is written as "0".
     */
    public static String formatBoolean(Boolean value) {
        return value != null && value ? BOOLEAN_TRUE : BOOLEAN_FALSE;
    }

    /**
     * Reads the wire format written by formatDateTime(Date). Null, "" or text that is not a
     * whole valid date gives null.
     */
    public static Date parseDateTime(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (v.length() == 0) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(WIRE_DATE_TIME_FORMAT, Locale.US);
        df.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = df.parse(v, pos);
        if (d == null || pos.getIndex() != v.length()) {
            return null;
        }
        return d;
    }

    /**
     * The wire format, for example "31/12/2024 23:59:59". Null gives "".
     */
    public static String formatDateTime(Date d) {
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat(WIRE_DATE_TIME_FORMAT, Locale.US).format(d);
    }

    /**
     * Formats with the given SimpleDateFormat pattern. Null or a bad pattern gives "".
     */
    public static String formatDateTime(Date d, String pattern) {
        if (d == null || pattern == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(pattern).format(d);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Parses with the given SimpleDateFormat pattern. Null, unparseable text or a bad pattern
     * gives null.
     */
    public static Date fromStringByPattern(String value, String pattern) {
        if (value == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value.trim());
        } catch (ParseException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Base64 without line breaks, so the text fits in message data without escaping. Null or an
     * empty array gives "".
     */
    public static String formatByteArray(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * "lat,lon", for example "51.5,-0.12".
     */
    public static String formatLocation(Location location) {
        if (location == null) {
            return "";
        }
        return location.getLatitude() + "," + location.getLongitude();
    }
}
