/*
 * Defines red lamp reasons with integer ids and converts among id, constant and a display name
 * where underscores become spaces, using two static maps, keyed by id and by constant name, filled
 * at class load.
 */
package com.zalrorix.rms.enums;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of red lamp reasons
 */
public enum RedLampReasons
{
    Poor_visibility_due_to_weather( 0 ),
    Working_in_a_live_lane( 1 ),
    Poor_line_of_sight( 2 ),
    Multiple_vehicles_involved( 3 ),
    Other( 4 );
    
    private final int RedLampReasonId;
    private static final Map<Integer, RedLampReasons> intToTypeMap = new HashMap<Integer, RedLampReasons>();
    /**
     * Keyed by name(), with underscores, so lookups must convert spaces first as getIdByReason
     * does.
     */
    private static final Map<String, RedLampReasons> nameToTypeMap = new HashMap<String, RedLampReasons>();

    static
    {
        for ( RedLampReasons type : RedLampReasons.values() )
        {
            intToTypeMap.put( type.getRedLampReasonId(), type );
            nameToTypeMap.put( type.name(), type );
        }
    }

    RedLampReasons( int RedLampReasonId )
    {
        this.RedLampReasonId = RedLampReasonId;
    }

    public int getRedLampReasonId()
    {
        return RedLampReasonId;
    }

    public static RedLampReasons parse( int x )
    {
        RedLampReasons mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = Poor_visibility_due_to_weather;
        }
        return mt;
    }
    
    /**
     * Returns null for a null or empty name or for no match; matching is case-sensitive, so
     * "Working in a live lane" gives 1 but "working in a live lane" gives null.
     */
    public static Integer getIdByReason(String name) {
        if (!TextUtils.isEmpty(name)) {
            final String normalizedName = name.replace(" ", "_");
            final RedLampReasons reason = nameToTypeMap.get(normalizedName);
            if (reason != null) {
                return reason.getRedLampReasonId();
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        return name();
    }
    
    /**
     * Relies on toString returning name(): the array prints as "[Poor_line_of_sight, Other]" style
     * text, the regex drops its first and last characters, underscores become spaces and the text
     * splits on comma-space, giving names in declaration order that getIdByReason maps back.
     */
    public static String[] getNames() {
        String result[] = Arrays.toString(RedLampReasons.class.getEnumConstants())
                .replaceAll("^.|.$", "")
                .replaceAll("_", " ")
                .split(", ");
        return result;
    }
}
