/*
 * Callback pair through which StartCommsTask reports whether server comms started.
 */
package com.zalrorix.rms.ui;

public interface StartCommsListener {
	public void onCommsStartSuccess();
	public void onCommsStartFailure();
}
