/*
 * Shared constants: the XML tags that open and close each message, and its character encoding.
 */
package com.zalrorix.rms.services;

public interface MessageEncoding
{
	public static final String START_OF_MESSAGE_XML_TAG = "<PdaMsg>";
	public static final String END_OF_MESSAGE_XML_TAG = "</PdaMsg>";
	
	public static final String MESSAGE_ENCODING = "UTF-8"; 
}
