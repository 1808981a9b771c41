/*
 * Parses a parameter change message into a key from field 0 and a value from field 1.
 */
package com.zalrorix.rms.remote.response;

import com.zalrorix.rms.remote.BaseMessageData;

public class ParamChangeResponse extends BaseMessageData {

	private String paramKey;
	private String paramValue;
	
	public ParamChangeResponse(String messageData) {
		super(2, messageData);
	}

	@Override
	protected void setMembers() {
		// Fields after the second are ignored.
		paramKey = messageDataFields[0];
		paramValue = messageDataFields[1];
	}

	public String getParamKey() {
		return paramKey;
	}

	public String getParamValue() {
		return paramValue;
	}
}
