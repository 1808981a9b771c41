/*
 * Splits a delimited message string into fields, checks the field count, then lets a subclass map
 * the fields onto its members.
 */
package com.zalrorix.rms.remote;

public abstract class BaseMessageData {

	protected final String MESSAGE_DATA_TOKEN = "\\^~\\^";
	protected final int VARIABLE_FIELD_COUNT = -1;
	
	protected String messageData;
	protected String[] messageDataFields;
	private int minTokens;
	
	public BaseMessageData(int minTokens, String messageData) {
		this.messageData = messageData;
		this.minTokens = minTokens;
	}
	
	public void parse() throws MessageException {
		// The delimiter regex escapes each caret, and limit -1 keeps trailing empty fields, so
		// "a^~^b^~^" gives three fields.
		messageDataFields = messageData.split(MESSAGE_DATA_TOKEN, VARIABLE_FIELD_COUNT);
		// A minTokens of -1 turns the count check off.
		if (minTokens != VARIABLE_FIELD_COUNT && messageDataFields.length < minTokens) {			
			throw new MessageException(messageData);
		}

		// Runs only after the check, so subclasses may index up to minTokens - 1.
		setMembers();
	}
	
	protected abstract void setMembers();
}
