/*
 * Pins the text forms ParseUtils uses for wire fields: dates as "dd/MM/yyyy HH:mm:ss", booleans as
 * "1" and "0", byte arrays as single-line Base64 and locations as "lat,lon". Where it matters,
 * each form is checked against the separators ",", "|" and "^~^". Null or bad input gives "" when
 * formatting and null or false when parsing. It runs under Robolectric because Location and
 * android.util.Base64 need the Android classes.
 */
package com.zalrorix.rms.remote;

import android.location.Location;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    /**
     * Months are taken 1-based and shifted to Calendar's 0-based months; clear() zeroes the
     * milliseconds, so a round trip through a seconds-only format can compare equal.
     */
    private static Date date(int y, int mon, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mon - 1, d, h, min, s);
        return c.getTime();
    }

    @Test
    public void dateTimeRoundTripKeepsSecondsAndAvoidsSeparators() {
        Date d = date(2024, 12, 31, 23, 59, 59);
        String wire = ParseUtils.formatDateTime(d);

        // For example, 31 December 2024 23:59:59 becomes "31/12/2024 23:59:59".
        assertEquals("31/12/2024 23:59:59", wire);
        assertEquals(d, ParseUtils.parseDateTime(wire));
        assertFalse(wire.contains(","));
        assertFalse(wire.contains("|"));
        assertFalse(wire.contains("^~^"));
    }

    @Test
    public void dateTimeEmptyOrBadInputGivesNull() {
        assertEquals("", ParseUtils.formatDateTime(null));
        assertNull(ParseUtils.parseDateTime(null));
        assertNull(ParseUtils.parseDateTime(""));
        assertNull(ParseUtils.parseDateTime("   "));
        assertNull(ParseUtils.parseDateTime("not a date"));
        // 31 February is rejected rather than rolled into March, so parsing is not lenient.
        assertNull(ParseUtils.parseDateTime("31/02/2024 10:00:00"));
        // Trailing text after a valid date is rejected, so the whole string must match.
        assertNull(ParseUtils.parseDateTime("01/02/2024 10:00:00xyz"));
        // Digits without separators do not match the format.
        assertNull(ParseUtils.parseDateTime("20240102100000"));
    }

    @Test
    public void formatDateTimeWithPatternAndFromStringByPattern() {
        Date d = date(2024, 3, 5, 7, 8, 0);
        // A caller's pattern replaces the default; here the year is cut to two digits.
        assertEquals("05/03/24 07:08", ParseUtils.formatDateTime(d, "dd/MM/yy HH:mm"));
        assertEquals("", ParseUtils.formatDateTime(null, "dd/MM/yy HH:mm"));

        assertEquals(d, ParseUtils.fromStringByPattern("05/03/2024 07:08", "dd/MM/yyyy HH:mm"));
        assertNull(ParseUtils.fromStringByPattern("garbage", "dd/MM/yyyy"));
        assertNull(ParseUtils.fromStringByPattern(null, "HH:mm"));
    }

    @Test
    public void booleansUseOneAndZero() {
        assertEquals("1", ParseUtils.formatBoolean(true));
        assertEquals("0", ParseUtils.formatBoolean(false));
        // The cast picks the Boolean overload, and null formats as "0".
        assertEquals("0", ParseUtils.formatBoolean((Boolean) null));
        assertEquals("1", ParseUtils.formatBoolean(Boolean.TRUE));

        assertTrue(ParseUtils.parseBoolean(ParseUtils.formatBoolean(true)));
        assertFalse(ParseUtils.parseBoolean(ParseUtils.formatBoolean(false)));
        assertFalse(ParseUtils.parseBoolean(null));
        assertFalse(ParseUtils.parseBoolean(""));
        assertFalse(ParseUtils.parseBoolean("NA"));
        // Every input other than "1" tried here parses as false.
        assertFalse(ParseUtils.parseBoolean("2"));
    }

    @Test
    public void byteArrayIsSingleLineBase64() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps values above 127, so negative bytes are covered too; for example, i =
            // 20 gives 140, stored as -116.
            data[i] = (byte) (i * 7);
        }
        String text = ParseUtils.formatByteArray(data);

        // 300 bytes encode to 400 characters, more than the 76 after which Base64.DEFAULT would
        // break the line, so the result must have no line breaks.
        assertFalse(text.contains("\n"));
        assertFalse(text.contains("^~^"));
        assertArrayEquals(data, Base64.decode(text, Base64.DEFAULT));
        assertEquals("", ParseUtils.formatByteArray(null));
        // An empty array gives "" as well as null does.
        assertEquals("", ParseUtils.formatByteArray(new byte[0]));
    }

    @Test
    public void locationIsLatCommaLon() {
        Location loc = new Location("gps");
        loc.setLatitude(51.5);
        loc.setLongitude(-0.12);

        String text = ParseUtils.formatLocation(loc);
        assertEquals("51.5,-0.12", text);

        // Splitting on the comma gives exactly two numbers, so neither coordinate may contain a
        // comma.
        String[] parts = text.split(",");
        assertEquals(2, parts.length);
        assertEquals(51.5, Double.parseDouble(parts[0]), 0.0);
        assertEquals(-0.12, Double.parseDouble(parts[1]), 0.0);
    }
}
