/*
 * Gives each recovery report vehicle condition an integer id and resolves ids to constants through
 * a static map filled at class load, returning Clean for unknown ids.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions of recovery report vehicle conditions
 */
public enum RecoveryReportVehicleCondition
{
  Clean( 1 ),
  Wet( 2 ),
  Dirty( 4 ),
  Unable_to_see_fully( 8 );

  private final int RecoveryReportVehicleConditionId;
  private static final Map<Integer, RecoveryReportVehicleCondition> intToTypeMap = new HashMap<Integer, RecoveryReportVehicleCondition>();

  static
  {
    for ( RecoveryReportVehicleCondition type : RecoveryReportVehicleCondition.values() )
    {
      intToTypeMap.put( type.getConditionId(), type );
    }
  }

  RecoveryReportVehicleCondition( int conditionId )
  {
    this.RecoveryReportVehicleConditionId = conditionId;
  }

  public int getConditionId()
  {
    return RecoveryReportVehicleConditionId;
  }

  public static RecoveryReportVehicleCondition parse( int x )
  {
    // Ids are powers of two and only exact ids match; a sum such as Wet + Dirty = 6, or 0, has no
    // entry and returns Clean.
    RecoveryReportVehicleCondition mt = intToTypeMap.get( x );
    if ( mt == null ) // That way nobody has to worry about unexpected values
    {
      mt = Clean;
    }
    return mt;
  }
}
