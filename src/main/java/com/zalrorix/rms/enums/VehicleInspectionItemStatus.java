/*
 * Gives each vehicle inspection item status an integer id from 0 to 3 and resolves ids back to
 * constants through a static map built at class load.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition of vehicle inspection item status
 */
public enum VehicleInspectionItemStatus {

	NotSet(0),
	Pass(1),
	Advisory(2),
	Fail(3);

	private final int vehicleInspectionItemStatusId;
	private static final Map<Integer, VehicleInspectionItemStatus> intToTypeMap = new HashMap<Integer, VehicleInspectionItemStatus>();
	
	static
	{
		for( VehicleInspectionItemStatus status : VehicleInspectionItemStatus.values() )
		{
			intToTypeMap.put( status.getVehicleInspectionItemStatusId(), status );
		}
	}
	
	VehicleInspectionItemStatus( int statusId )
	{
		this.vehicleInspectionItemStatusId = statusId;
	}
	
	public int getVehicleInspectionItemStatusId()
	{
		return vehicleInspectionItemStatusId;
	}
	
	public static VehicleInspectionItemStatus parse( int statusId )
	{
		VehicleInspectionItemStatus status = intToTypeMap.get( statusId );
		// An unknown id, such as 4 or -1, becomes NotSet, the same constant as id 0, so callers
		// never get null.
		if ( status == null )
		{
			status = NotSet;
		}
		return status;
	}
}
