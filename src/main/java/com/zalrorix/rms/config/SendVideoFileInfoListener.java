/*
 * Two callbacks that report whether a send succeeded or failed.
 */
package com.zalrorix.rms.config;

public interface SendVideoFileInfoListener {
	public void onSendSuccess();
	public void onSendFailure();
}
