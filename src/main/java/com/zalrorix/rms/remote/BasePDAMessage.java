/*
 * Models a message serialized as a PdaMsg XML element with MsgId, MsgType, RequiresAck and
 * optional MsgData children in that order. It can be built from a stored PDAMessageEntity or from
 * explicit values. gpsData has no annotation, so it is copied from the entity but never written to
 * or read from XML.
 */
package com.zalrorix.rms.remote;

import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.enums.MessageType;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name="PdaMsg")
@Order(elements = { "MsgId", "MsgType", "RequiresAck", "MsgData" }) 
public class BasePDAMessage {

	@Element(name="MsgId")
	private UUID msgId;
	
	@Element(name="MsgType")
	private MessageType msgType;
	
	@Element(name="RequiresAck")
	private Boolean requiresAck;
	
	@Element(name="MsgData", required=false)
	private String msgData;
	
	private String gpsData;

	// Simple XML needs a no-argument constructor to build instances during deserialization.
	public BasePDAMessage() {
		super();
	}
	
	// create BasePDAMessage from a database entity
	public BasePDAMessage(PDAMessageEntity dbMessage) {
		this.msgId = dbMessage.getMsgId();
		this.msgType = dbMessage.getMsgType();
		this.requiresAck = dbMessage.getRequiresAck();
		this.gpsData = dbMessage.getGpsData();
		this.msgData = dbMessage.getMsgData();
	}

	public BasePDAMessage(UUID msgId, MessageType msgType, Boolean requiresAck, String msgData) {
		super();
		this.msgId = msgId;
		this.msgType = msgType;
		this.requiresAck = requiresAck;
		this.msgData = msgData;
	}
	
	public String getFirstSetOfMsgId() {
		// With no id, an empty string comes back.
		if (msgId == null || msgId.toString().length() <= 9) {
			return "";
		}
		
		// Strips the hyphens and keeps the first 8 hex digits, so "1b4e28ba-2fa1-..." gives
		// "1b4e28ba".
		return msgId.toString().replace("-", "").substring(0, 8);
	}

	public UUID getMsgId() {
		return msgId;
	}

	public MessageType getMsgType() {
		return msgType;
	}

	public Boolean getRequiresAck() {
		return requiresAck;
	}
	
	public String getGpsData() {
		return gpsData;
	}

	public String getMsgData() {
		return msgData;
	}
	
	@Override
	public String toString() {		
		// Joins id, type, ack flag and data with colons and ends with a colon; a null field prints
		// as "null".
		String str = msgId + ":";
		str += msgType + ":";
		str += requiresAck + ":";
		str += msgData + ":";
		
		return str;
	}
}
