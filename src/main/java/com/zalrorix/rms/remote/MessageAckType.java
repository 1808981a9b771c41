/*
 * Maps integer acknowledgement type ids to enum constants, with a fallback constant for ids not
 * listed.
 */
package com.zalrorix.rms.remote;

import java.util.HashMap;
import java.util.Map;

public enum MessageAckType {

    JOB_RELATED(0), 
    TEXT_MESSAGE(1),
    OUTGOING_QUEUE(2),
    UNKNOWN_MESSAGE_ACK_TYPE(-1);
    
    private final int messageAckTypeId;
        
    MessageAckType(int messageAckTypeId) {
            this.messageAckTypeId = messageAckTypeId;
    }
    
    public int getMessageAckTypeId() {
            return messageAckTypeId;
    }

    /**
     * Filled once in the static block from values(), after all constants exist.
     */
    private static final Map<Integer, MessageAckType> intToTypeMap = new HashMap<Integer, MessageAckType>();
    static {
            for (MessageAckType type : MessageAckType.values()) {
                    intToTypeMap.put(type.getMessageAckTypeId(), type);
            }
    }
    
    /**
     * Any id without a constant, for example 7, yields UNKNOWN_MESSAGE_ACK_TYPE; -1 reaches the
     * same constant through the map.
     */
    public static MessageAckType parse(int messageAckTypeId) {
    	MessageAckType type = intToTypeMap.get(messageAckTypeId);
            
            if (type == null) {
                type = MessageAckType.UNKNOWN_MESSAGE_ACK_TYPE;
            }
            
            return type;
    }
}
