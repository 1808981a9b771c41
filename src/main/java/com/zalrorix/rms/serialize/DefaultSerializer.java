package com.zalrorix.rms.serialize;

import android.util.Log;

import com.zalrorix.rms.enums.MessageType;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Implementation of the Simple Framework <code>Persister</code> that is able
 * to de/serialize message objects.
 */
public class DefaultSerializer implements ObjectSerializer
{
	private static final String CHARACTER_ENCODING = "UTF-8";

	// Simple framework Persister
	private Persister persister;
	
	/**
	 * Constructor. Instantiates the persister.
	 */
	public DefaultSerializer()
	{
		// An indent of 0 writes the XML without indentation.
		Format format = new Format(0, "");
		// The matcher lets the transforms below replace the library's conversion for Boolean, UUID
		// and MessageType values.
		persister = new Persister(new DefaultMatcher(), format);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalrorix.rms.serialize.ObjectSerializer#read(java.lang.Class, java.io.InputStream)
	 */
	@Override
	public <T> T read(Class<? extends T> type, InputStream is) throws SerializeException
	{
		try
		{
			return persister.read(type, is);
		}
		catch (Exception e)
		{
			// Every failure is logged and rewrapped, so callers only ever handle
			// SerializeException.
			Log.e("ApexRMS", e.toString());
			throw new SerializeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zalrorix.rms.serialize.ObjectSerializer#write(java.lang.Object, java.io.OutputStream)
	 */
	@Override
	public void write(Object source, OutputStream os) throws SerializeException
	{
		try
		{
			persister.write(source, os, CHARACTER_ENCODING);
		}
		catch (Exception e)
		{
			Log.e("ApexRMS", e.toString());
			throw new SerializeException(e);
		}
	}
	
	/**
	 * Class that matches transformation classes to data types.
	 */
	public static class DefaultMatcher implements Matcher
	{
		/*
		 * (non-Javadoc)
		 * @see org.simpleframework.xml.transform.Matcher#match(java.lang.Class)
		 */
		@Override
		public Transform match(Class type) throws Exception
		{
			// Only the boxed Boolean class matches; primitive boolean fields fall through to the
			// library's own transform. A new transform instance is made on each match.
			if (type.equals(Boolean.class))
			{
				return new BooleanTransform();
			}
			else if (type.equals(UUID.class))
			{
				return new UUIDTransform();
			}
			else if (type.equals(MessageType.class))
			{
				return new MessageTypeTransform();
			}
			{
				// Use the library's built in Transforms
				return null;
			}
		}
	}
}
