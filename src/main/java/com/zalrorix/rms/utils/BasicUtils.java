/*
 * Static helpers for joining strings, checking date-time text against a pattern and checking
 * e-mail text.
 */
package com.zalrorix.rms.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicUtils {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static String joinListWithDelimiter(List<String> listString, String delimiter)
    {
        // The delimiter goes only between items, e.g. ["a", "b", "c"] with ", " gives "a, b, c",
        // and an empty list gives "".
        String joinedListStr = "";

        for (String item: listString) {
            if (joinedListStr != "") {
                joinedListStr += delimiter;
            }
            joinedListStr += item;
        }

        return joinedListStr;
    }

    public static boolean isValidDateTime(String inputDateTime, String pattern){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date parsedDate = sdf.parse(inputDateTime);
            String outputDateTime = sdf.format(parsedDate);
            // Parsing and then formatting back rejects text that the parser only accepts
            // leniently. A parse failure or an invalid pattern lands in the catch and yields
            // false.
            return inputDateTime.equals(outputDateTime);
        } catch(Exception e) {
            return false;
        }
    }

    public static boolean isValidDateTime(String inputDateTime){
        try {
            String format = "dd/MM/yyyy HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date parsedDate = sdf.parse(inputDateTime);
            String outputDateTime = sdf.format(parsedDate);
            // With dd/MM/yyyy HH:mm, "31/02/2024 10:00" rolls over to "02/03/2024 10:00", and
            // "1/2/2024 10:00" comes back zero-padded, so both return false.
            return inputDateTime.equals(outputDateTime);
        } catch(Exception e) {
            //including parse error
            return false;
        }
    }

    public static boolean isValidEmail(String email) {
        // Empty or whitespace-only input is accepted. Otherwise a leading or trailing period is
        // rejected before the platform e-mail pattern is applied.
        if (TextUtils.isEmpty(email) || email.trim().isEmpty())
            return true;
        else if (email.startsWith(".") || email.endsWith("."))
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Generate a value suitable for use in View.setId(int).
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
