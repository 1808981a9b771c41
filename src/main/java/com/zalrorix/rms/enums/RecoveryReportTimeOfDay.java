/*
 * Pairs day and night for recovery reports with ids 1 and 2 and maps ids back to constants through
 * a static map built at class load.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of recovery report time of day
 */
public enum RecoveryReportTimeOfDay
{
    Day( 1 ),
    Night( 2 );
    
    private final int RecoveryReportTimeOfDayId;
    private static final Map<Integer, RecoveryReportTimeOfDay> intToTypeMap = new HashMap<Integer, RecoveryReportTimeOfDay>();

    static
    {
        for ( RecoveryReportTimeOfDay type : RecoveryReportTimeOfDay.values() )
        {
            intToTypeMap.put( type.getTimeOfDayId(), type );
        }
    }

    RecoveryReportTimeOfDay( int timeOfDayId )
    {
        this.RecoveryReportTimeOfDayId = timeOfDayId;
    }

    public int getTimeOfDayId()
    {
        return RecoveryReportTimeOfDayId;
    }

    public static RecoveryReportTimeOfDay parse( int x )
    {
        // Id 0 or any value other than 1 and 2 is absent from the map, so it resolves to Day.
        RecoveryReportTimeOfDay mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = Day;
        }
        return mt;
    }
}
