/*
 * Callback contract for code told when a redeployed job updates.
 */
package com.zalrorix.rms.observers;

public interface RedeployedJobUpdateObserver {
	void onRedeployedJobUpdate();
}
