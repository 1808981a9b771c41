/*
 * Shares one log tag string with every class that implements this interface.
 */
package com.zalrorix.rms.log;

public interface Logger {
	
	final String TAG = "ApexRMS";
}
