/*
 * Associates each notification sound type with an integer id and resolves ids back to constants
 * through a static map built at class load, with UNDEFINED as the result for unknown ids.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the different types of notification sounds
 */
public enum NotificationSoundType
{
    UNDEFINED( 0 ),
    JOB_OR_CANCELLATION( 1 ),
    TEXT_MESSAGE( 2 ),
    REDEPLOYED_JOB_UPDATE( 3 ),
    LOCATION_SERVICE_OFF_WARNING( 4 ),
    BATTERY_OPTIMISATION_WARNING( 5 ),
    DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE(6),
    SOFTWARE_UPDATE(7),
    /**
     * Id 8 is not declared, so parse(8) returns UNDEFINED, as does parse(0).
     */
    TEST_NOTIFICATION_VOLUME(9);

    private final int TypeId;
    private static final Map<Integer, NotificationSoundType> intToTypeMap = new HashMap<Integer, NotificationSoundType>();

    /**
     * Runs after all constants are built, giving one map entry per id.
     */
    static
    {
        for ( NotificationSoundType type : NotificationSoundType.values() )
        {
            intToTypeMap.put( type.getNotificationSoundTypeId(), type );
        }
    }

    NotificationSoundType( int soundTypeId )
    {
        this.TypeId = soundTypeId;
    }

    public int getNotificationSoundTypeId()
    {
        return TypeId;
    }

    public static NotificationSoundType parse( int x )
    {
        NotificationSoundType mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = UNDEFINED;
        }
        return mt;
    }
}
