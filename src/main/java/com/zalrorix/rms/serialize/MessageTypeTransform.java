/*
 * Converts MessageType values to and from their numeric id text for the XML persister. A null type
 * is written as an empty string.
 */
package com.zalrorix.rms.serialize;

import com.zalrorix.rms.enums.MessageType;

import org.simpleframework.xml.transform.Transform;

/**
 * Transform class for MessageType enumerated type.
 */
public class MessageTypeTransform implements Transform<MessageType>
{
	@Override
	public MessageType read(String xml) throws Exception
	{
		// Non-numeric text, including the empty string written for a null type, throws
		// NumberFormatException.
		int intValue = Integer.parseInt(xml);
		return MessageType.parse(intValue);
	}

	@Override
	public String write(MessageType arg) throws Exception
	{
		String xml = "";
		
		if (arg != null)
		{
			xml = Integer.toString(arg.getMessageTypeId());
		}
		
		return xml;
	}
}
