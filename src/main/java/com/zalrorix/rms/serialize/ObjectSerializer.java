package com.zalrorix.rms.serialize;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The goal of this interface is to allow switching implementations of the
 * serialization of objects (that is, the marshalling of data to and from disk
 * or a text format).  Example implementations are XML, JSON, and Java Serialized.
 */
public interface ObjectSerializer
{
	/**
	 * Reads a new object from the input stream.  This object should be a root node.
	 * 
	 * @param type  The type of object you wish to read back (ex: UnsentMessage)
	 * @param is  The input stream to read from (this could be a file or a network resource)
	 * @return  A new object depicted by the structure in the input stream
	 * @throws SerializeException
	 */
	<T> T read(Class<? extends T> type, InputStream is) throws SerializeException;
	
	/**
	 * Writes the specific object to an output stream.  This should be a root node.
	 * 
	 * @param source  The root object you want serialized
	 * @param os  The output stream it should be serialized to
	 * @throws SerializeException
	 */
	void write(Object source, OutputStream os) throws SerializeException;
}
