/*
 * Assigns each recovery report lift check an integer id and resolves ids to constants through a
 * static map built at class load, defaulting to Propshaft_Removed.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of recovery report lift check types
 */
public enum RecoveryReportLiftCheck
{
    Propshaft_Removed( 1 ),
    Halfshaft_Removed( 2 ),
    Brakes_Released( 4 ),
    LLC( 8 ),
    D_Wheels( 16 ),
    M_Wheels( 32 );
    
    private final int RecoveryReportLiftCheckId;
    private static final Map<Integer, RecoveryReportLiftCheck> intToTypeMap = new HashMap<Integer, RecoveryReportLiftCheck>();

    static
    {
        for ( RecoveryReportLiftCheck type : RecoveryReportLiftCheck.values() )
        {
            intToTypeMap.put( type.getliftCheckId(), type );
        }
    }

    RecoveryReportLiftCheck( int liftCheckId )
    {
        this.RecoveryReportLiftCheckId = liftCheckId;
    }

    public int getliftCheckId()
    {
        return RecoveryReportLiftCheckId;
    }

    public static RecoveryReportLiftCheck parse( int x )
    {
        // Only single declared ids match: the ids are distinct powers of two, so a combined value
        // such as 1 + 4 = 5 has no entry and yields Propshaft_Removed, and so does 0.
        RecoveryReportLiftCheck mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = Propshaft_Removed;
        }
        return mt;
    }
}
