/*
 * Decides whether an inspection can start: the template must exist and hold at least one item. A
 * null id, unknown template or empty template gives false.
 */
package com.zalrorix.rms.utils;

import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.rms.entityManagers.VehicleManager;

public class VehicleChecksUtils {
	
	public static boolean isReadyForInspection(Integer vehicleId) {
		if (vehicleId == null) return false;
		// A vehicle with no assigned template gets null here, so the method returns false.
		Short vehInsTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(vehicleId);
		if (vehInsTemplateId != null) {
			VehicleInspectionTemplateEntity inspectionTemplate = VehicleInspectionTemplateManager.getInstance().getTemplateById(vehInsTemplateId);
			if (inspectionTemplate != null) {
				// The lookup above only confirms the template exists; the answer comes from
				// whether it has items.
				return VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(vehInsTemplateId);
			}
		}
		return false;
	}
	
	/**
	 * Same check, but the template id is passed in rather than found from a vehicle.
	 */
	public static boolean isReadyForPreLogOffInspection(Short preLogoffTemplateId) {
		if (preLogoffTemplateId != null) {
			VehicleInspectionTemplateEntity inspectionTemplate = VehicleInspectionTemplateManager.getInstance().getTemplateById(preLogoffTemplateId);
			if (inspectionTemplate != null) {
				return VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(preLogoffTemplateId);
			}
		}
		return false;
	}
}
