/*
 * Turns a time picker's hour and minute into a Date on the current day in the default time zone.
 */
package com.zalrorix.rms.utils;

import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerUtils {

    public static Date getDateTimeFromTimePicker(TimePicker tp) {
        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds keep the current clock values, since only hour and minute are
        // set.
        cal.set(Calendar.HOUR_OF_DAY, tp.getHour());
        cal.set(Calendar.MINUTE, tp.getMinute());
        return cal.getTime();
    }
}
