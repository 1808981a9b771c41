package com.zalrorix.rms.serialize;

import org.simpleframework.xml.transform.Transform;

/**
 * Transform class for Boolean values.  This is necessary because in Java a 
 * Boolean can hold true, false, or null.  A message cannot transmit a null bit, 
 * hence RMS uses 1 for True and 0 for False.
 */
public class BooleanTransform implements Transform<Boolean>
{
	private static final String BOOLEAN_TRUE = "1";
	private static final String BOOLEAN_FALSE = "0";

	@Override
	public Boolean read(String xml) throws Exception
	{
        // Anything other than exactly "1", including null, "true" or "0", reads back as false.
        Boolean ret = false;
        
		if (xml != null && xml.equals(BOOLEAN_TRUE))
		{
			ret = true;
		}
		
		return ret;
	}

	@Override
	public String write(Boolean arg) throws Exception
	{
		// A null Boolean is written as "0", so null does not survive a round trip.
		String xml = BOOLEAN_FALSE;
		
		if (arg != null)
		{
			xml = arg ? BOOLEAN_TRUE : BOOLEAN_FALSE;
		}
		
		return xml;
	}
}
