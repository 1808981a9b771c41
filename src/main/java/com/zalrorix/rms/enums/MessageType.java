/*
 * Converts between integer message type ids and constants: each constant stores its id, a static
 * map filled once at class load indexes the constants by id, and parse turns an incoming id into a
 * constant, falling back to UNKNOWN_MESSAGE_TYPE for any id not declared.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum MessageType
{
    /**
     * parse returns this for any undeclared id, and its own id -1 also maps to it directly.
     */
    UNKNOWN_MESSAGE_TYPE( -1 ),
    PDA_TO_VCRF_SERVICE_JOB_UPLOADED_FILE_INFO( -2 ),

    VALIDATE( 0 ),
    PARAMS( 1 ),
    LOGIN( 2 ),
    LOGOUT( 3 ),
    SENDMESSAGE( 4 ),
    DOMESSAGEREAD( 5 ),
    DAILYVEHICLECHECK( 6 ),
    ACCEPTJOB( 7 ),
    ONROUTE( 8 ),
    ATSCENE( 9 ),
    CLEAR( 10 ),
    COMPLETE( 11 ),
    UPDATE( 12 ),
    RECOVERYCONDITION( 13 ),
    DELIVERYCONDITION( 14 ),
    JOBIMAGE( 15 ),
    /**
     * Ids are not contiguous: 16, 17 and 25 to 27 are skipped, so parse(16) yields
     * UNKNOWN_MESSAGE_TYPE.
     */
    ROADSIDEREPORT( 18 ),
    FUEL_ENTRY( 19 ),
    JOB_RISK_ASSESMENT( 20 ),
    ACCEPT_CANCEL( 21 ),
    REJECT_JOB( 22 ),
    VEHICLE_CHECK( 23 ),
    VEHICLE_CHECK_IMAGE( 24 ),
    VEHICLE_INVENTORY_CHECK( 28 ),

    EXTRA_PARAMS( 40 ),

    PARAMETER_CHANGE( 50 ),
    SENDJOB( 51 ),
    SENDCANCEL( 52 ),
    SENDANSJOB( 53 ),
    REDEPLOYJOB( 54 ),
    TAKEBACKJOB( 55 ),
    REDEPLOYEDJOBUPDATE( 56 ),

    WAIVERREPORT( 57 ),
    SEND_COMPLETED_FORMS( 59 ),
    SEND_COMPLETED_FORM_IMAGES( 61 ),

    ACK( 99 ),
    HEARTBEAT( 100 ),
    TRACKING( 101 ),

    SOFTWARE_UPDATE( 103 ),
    LOG_FILE_REQUEST( 104 ),
    LOG_FILE_RESPONSE( 105 ),
    PARAMETER_REQUEST( 106 ),
    CLOCK_IN( 107 ),
    CLOCK_OUT( 108 ),
    DRIVER_ACTIVITY( 110 ),
    HOLIDAY_REQUEST( 111 ),
    VEHICLE_INVENTORYCHECK_IMAGE( 112 ),
    ADDITIONAL_DRIVER_ADDED_TO_JOB( 113 ),
    PDA_TO_RMS_JOB_UPLOADED_FILE_INFO( 114 ),
    PDA_TO_RMS_RED_LAMP_INFO( 115 );

    private final int messageTypeId;
    /**
     * Ids must stay unique, because a repeated id would let the later constant in declaration
     * order overwrite the earlier entry.
     */
    private static final Map<Integer, MessageType> intToTypeMap = new HashMap<Integer, MessageType>();

    /**
     * The map is filled here rather than in the constructor because enum constructors cannot read
     * this non-constant static field; all constants already exist when this block runs.
     */
    static
    {
        for ( MessageType type : MessageType.values() )
        {
            intToTypeMap.put( type.getMessageTypeId(), type );
        }
    }

    MessageType( int messageTypeId )
    {
        this.messageTypeId = messageTypeId;
    }

    public int getMessageTypeId()
    {
        return messageTypeId;
    }

    public static MessageType parse( int x )
    {
        MessageType mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = UNKNOWN_MESSAGE_TYPE;
        }
        return mt;
    }
}
