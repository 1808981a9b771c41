package com.zalrorix.rms.remote;

/**
 * Thrown by BaseMessageData.parse() when the message data has fewer "^~^" fields than the
 * response type needs. The message is the raw message data.
 */
public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageException(String messageData) {
        super(messageData);
    }
}
