/*
 * Two callbacks that report whether reading the configuration succeeded or failed.
 */
package com.zalrorix.rms.config;

public interface ReadConfigurationListener {
	public void onReadConfigurationSuccess();
	public void onReadConfigurationFailure();
}
