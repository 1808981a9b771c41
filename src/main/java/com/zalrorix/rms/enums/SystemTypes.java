/*
 * Maps the system type values 0 and 1 to constants and back, using a static map filled at class
 * load; parse returns RMS for any other value.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of system types
 */
public enum SystemTypes
{
    RMS( 0 ),
    RMSLite( 1 );

    private final int SystemTypeValue;
    private static final Map<Integer, SystemTypes> intToTypeMap = new HashMap<Integer, SystemTypes>();

    static
    {
        for ( SystemTypes type : SystemTypes.values() )
        {
            intToTypeMap.put( type.getSystemTypeValue(), type );
        }
    }

    SystemTypes( int val )
    {
        this.SystemTypeValue = val;
    }

    public int getSystemTypeValue()
    {
        return SystemTypeValue;
    }

    /**
     * For example parse(1) gives RMSLite, while parse(2) misses and gives RMS.
     */
    public static SystemTypes parse( int x )
    {
        SystemTypes mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = RMS;
        }
        return mt;
    }
}
