/*
 * Parses a login reply of at least two fields into a validity flag, an update flag and up to three
 * optional strings.
 */
package com.zalrorix.rms.remote.response;

import com.zalrorix.rms.remote.BaseMessageData;
import com.zalrorix.rms.remote.ParseUtils;

public class LoginResponse extends BaseMessageData {
	
	private boolean pdaValid;
	private boolean softUpdateRequire;
	private String vehicleDailyCheckDueDt;
	private String vehicleInventoryCheckDueDt;
	private String employeeGUID;
	
	public LoginResponse(String messageData) {
		super(2, messageData);
	}

	@Override
	protected void setMembers() {
		// A first field of "NA" counts as valid with no update needed, and fields 2 to 4 are then
		// ignored, leaving their members null.
		if (messageDataFields[0].equals("NA")) {
			pdaValid = true;
			softUpdateRequire = false;
		} else {
			pdaValid = ParseUtils.parseBoolean(messageDataFields[0]);
			// An empty second field leaves softUpdateRequire at its default of false.
			if (messageDataFields[1] != null && messageDataFields[1].length() > 0) {
				softUpdateRequire = ParseUtils.parseBoolean(messageDataFields[1]);
			}
			
			// Fields 2 to 4 are read only when the message has that many, so "true^~^^~^x" sets
			// only the daily check value to "x".
			if (messageDataFields.length > 2 && messageDataFields[2] != null) {
				vehicleDailyCheckDueDt = messageDataFields[2];
			}
			
			if (messageDataFields.length > 3 && messageDataFields[3] != null) {
				vehicleInventoryCheckDueDt = messageDataFields[3];
			}
			
			if (messageDataFields.length > 4 && messageDataFields[4] != null) {
				employeeGUID = messageDataFields[4];
			}
		}
	}

	public boolean getPdaValid() {
		return pdaValid;
	}

	public boolean getSoftUpdateRequire() {
		return softUpdateRequire;
	}

	public String getVehicleDailyCheckDueDt() {
		return vehicleDailyCheckDueDt;
	}

	public String getVehicleInventoryCheckDueDt() {
		return vehicleInventoryCheckDueDt;
	}

	public String getEmployeeGUID() {
		return employeeGUID;
	}
}
