package com.zalrorix.rms.serialize;

/**
 * Wraps whatever the XML library throws while reading or writing a message, so callers of
 * ObjectSerializer only handle this one type.
 */
public class SerializeException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerializeException(Throwable cause) {
        super(cause);
    }
}
