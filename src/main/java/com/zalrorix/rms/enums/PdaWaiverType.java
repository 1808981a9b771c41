/*
 * Gives each PDA waiver type an integer id and turns ids back into constants through a static map
 * filled at class load; parse returns None for any id outside 0 to 3.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * PDA Waiver type definitions
 */
public enum PdaWaiverType
{
    None( 0 ),
    Roadside( 1 ),
    Recovery( 2 ),
    Delivery( 3 );

    private final int PdaWaiverTypeId;
    private static final Map<Integer, PdaWaiverType> intToTypeMap = new HashMap<Integer, PdaWaiverType>();

    static
    {
        for ( PdaWaiverType type : PdaWaiverType.values() )
        {
            intToTypeMap.put( type.getPdaWaiverTypeId(), type );
        }
    }

    PdaWaiverType( int pdaWaiverTypeId )
    {
        this.PdaWaiverTypeId = pdaWaiverTypeId;
    }

    public int getPdaWaiverTypeId()
    {
        return PdaWaiverTypeId;
    }

    public static PdaWaiverType parse( int x )
    {
        // For example parse(2) finds Recovery, while parse(7) misses the map and falls through to
        // None.
        PdaWaiverType mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = None;
        }
        return mt;
    }
}
