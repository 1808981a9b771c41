/*
 * Assigns each recovery report lift type an integer id from 0 to 3 and resolves ids back to
 * constants through a static map filled at class load.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of recovery report lift type
 */
public enum RecoveryReportLiftType
{
    Total_Lift( 0 ),
    Front_Lift( 1 ),
    Rear_Lift( 2 ),
    Straight_Bar( 3 );
    
    private final int RecoveryReportLiftTypeId;
    private static final Map<Integer, RecoveryReportLiftType> intToTypeMap = new HashMap<Integer, RecoveryReportLiftType>();

    static
    {
        for ( RecoveryReportLiftType type : RecoveryReportLiftType.values() )
        {
            intToTypeMap.put( type.getliftTypeId(), type );
        }
    }

    RecoveryReportLiftType( int liftTypeId )
    {
        this.RecoveryReportLiftTypeId = liftTypeId;
    }

    public int getliftTypeId()
    {
        return RecoveryReportLiftTypeId;
    }

    public static RecoveryReportLiftType parse( int x )
    {
        // An id outside 0 to 3, for example -1 or 4, is missing from the map and returns
        // Total_Lift, the same constant as id 0.
        RecoveryReportLiftType mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = Total_Lift;
        }
        return mt;
    }
}
