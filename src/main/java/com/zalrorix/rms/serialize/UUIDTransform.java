/*
 * Converts UUID values to and from their standard hyphenated text for the XML persister. A null
 * UUID is written as an empty string.
 */
package com.zalrorix.rms.serialize;

import java.util.UUID;

import org.simpleframework.xml.transform.Transform;

/**
 * Transform class for UUID values.  
 */
public class UUIDTransform implements Transform<UUID>
{
	@Override
	public UUID read(String xml) throws Exception
	{
        UUID ret = null;
        
		if (xml != null)
		{
			// Malformed text throws IllegalArgumentException.
			ret = UUID.fromString(xml);
		}
		
		return ret;
	}

	@Override
	public String write(UUID arg) throws Exception
	{
		String xml = "";
		
		if (arg != null)
		{
			xml = arg.toString();
		}
		
		return xml;
	}
}
