/*
 * Parses an acknowledgement message of at least two fields: the acknowledged message UUID and an
 * ack type id.
 */
package com.zalrorix.rms.remote.response;

import com.zalrorix.rms.remote.BaseMessageData;
import com.zalrorix.rms.remote.MessageAckType;

import java.util.UUID;

public class ACKResponse extends BaseMessageData {

	private UUID ackMessageId;
	private MessageAckType type;
	
	public ACKResponse(String messageData) {
		super(2, messageData);
	}

	@Override
	protected void setMembers() {
		// A malformed UUID or a non-numeric type throws an unchecked exception from setMembers,
		// not a MessageException.
		this.ackMessageId = UUID.fromString(messageDataFields[0]);
		this.type = MessageAckType.parse(Integer.parseInt(messageDataFields[1]));
	}
	
	public String getFirstSetOfMsgId() {
		if (ackMessageId == null || ackMessageId.toString().length() <= 8) {
			return "";
		}
		
		// Gives the first 8 hex digits of the id with hyphens removed.
		return ackMessageId.toString().replace("-", "").substring(0, 8);
	}

	public UUID getAckMessageId() {
		return ackMessageId;
	}

	public MessageAckType getType() {
		return type;
	}
}
