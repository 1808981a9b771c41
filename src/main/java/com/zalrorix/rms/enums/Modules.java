package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of different Modules.
 * The value of the enum is the corresponding Id
 */
public enum Modules
{
   /**
    * Ids are distinct powers of two. parse looks up one id only, so a sum such as 3 (Master plus
    * Asset_Manager) is not found.
    */
   Master( 1 ),
   Asset_Manager( 2 ),
   Transport( 4 ),
   Notice_Board_System( 8 ),
   Rescue_And_Recovery( 16 ),
   Purchase_Order_System( 32 ),
   Fleet_Management( 64 ),
   SMS_Gateway( 128 ),
   Call_Handling( 256 ),
   HR( 512 ),
   Patient_Transport( 1024 ),
  
   ;

    private final long ModuleId;
    private static final Map<Long, Modules> intToTypeMap = new HashMap<Long, Modules>();

    static
    {
        for ( Modules type : Modules.values() )
        {
            intToTypeMap.put( type.getModuleId(), type );
        }
    }

    Modules( long moduleId )
    {
        this.ModuleId = moduleId;
    }

    public long getModuleId()
    {
        return ModuleId;
    }

    /**
     * Unmatched ids, including 0 and combined values, return Rescue_And_Recovery rather than null.
     */
    public static Modules parse( long x )
    {
        Modules mt = intToTypeMap.get( x );
        if ( mt == null ) // That way nobody has to worry about unexpected values
        {
            mt = Rescue_And_Recovery;
        }
        return mt;
    }
}
