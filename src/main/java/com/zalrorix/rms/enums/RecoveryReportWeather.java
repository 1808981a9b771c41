/*
 * Gives each recovery report weather condition an integer id and resolves ids back to constants
 * through a static map built at class load, with Raining as the fallback.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of recovery report weather
 */
public enum RecoveryReportWeather
{
    Raining( 1 ),
    Snowing( 2 ),
    Fog( 4 );
    
    private final int RecoveryReportWeatherId;
    private static final Map<Integer, RecoveryReportWeather> intToTypeMap = new HashMap<Integer, RecoveryReportWeather>();

    static
    {
        for ( RecoveryReportWeather type : RecoveryReportWeather.values() )
        {
            intToTypeMap.put( type.getWeatherId(), type );
        }
    }

    RecoveryReportWeather( int weatherId )
    {
        this.RecoveryReportWeatherId = weatherId;
    }

    public int getWeatherId()
    {
        return RecoveryReportWeatherId;
    }

    public static RecoveryReportWeather parse( int x )
    {
        // Only 1, 2 and 4 are keys; 3 (1 + 2), 0 or any other value misses and becomes Raining.
        RecoveryReportWeather mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = Raining;
        }
        return mt;
    }
}
