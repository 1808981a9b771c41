/*
 * Maps one text message to the "textMessages" table through ORMLite. An incoming message is built
 * from a SendTextMessageResponse and stamped with the local arrival time. Outgoing messages are
 * built by the static createOutgoingMessage overloads, which pass them to MessageManager for
 * sending. The read time stays null until markAsRead stamps it.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.response.SendTextMessageResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/** 
 * Entity representing a TextMessage in the system
 *
 */
@DatabaseTable (tableName = "textMessages")   
public class TextMessageEntity {   
   
	//public variables used in SQL statements etc.
    public static final String FIELD_RECEIVED_DATE_TIME = "textMsgReceivedTime";
    // These constants repeat the column names for use in SQL and queries. Some are tied to fields
    // through columnName. The send id and job id constants equal their field names, which ORMLite
    // uses as column names by default.
    public static final String FIELD_READ_DATE_TIME = "textMsgReadDateTime";
    public static final String FIELD_TXT_MSG_SEND_ID = "textMsgSendId";
    public static final String FIELD_IS_INCOMING = "textMsgIsIncoming";
    public static final String FIELD_DRIVER_ID = "textMsgDriverId";
    public static final String FIELD_JOB_ID = "textMsgJobId";
        
    //private properties  
    @DatabaseField (generatedId = true)   
    private int textMsgId; 
    
    // Filled from the server response's message send id. Because it is a primitive, an unset value
    // reads as 0, not null.
    @DatabaseField (canBeNull = true)   
    private int textMsgSendId;
    
    // NOT NULL column, but the response constructor never sets it, so such rows store 0 unless
    // setTextMsgDriverId runs first.
    @DatabaseField (canBeNull = false,columnName = FIELD_DRIVER_ID)   
    private int textMsgDriverId;
    
    @DatabaseField (canBeNull = true)   
    private int textMsgJobId;
    
    @DatabaseField (canBeNull = true)   
    private int textMsgJobSendId;
    
    @DatabaseField (canBeNull = false, columnName = FIELD_IS_INCOMING)   
    private boolean textMsgIsIncoming;
    
    // NOT NULL column, filled by both the response constructor and the outgoing builders.
    @DatabaseField (canBeNull = false)   
    private String textMsgText;
    
    // Set only by the response constructor. Outgoing messages leave it null.
    @DatabaseField (canBeNull = true, columnName = FIELD_RECEIVED_DATE_TIME)
    private Date textMsgReceivedTime;
    
    // Null until markAsRead is called.
    @DatabaseField(canBeNull = true, columnName = FIELD_READ_DATE_TIME)
    private Date textMsgReadDateTime;

    @DatabaseField(canBeNull = true)
    private String textMsgFromUsername;
    
    /** 
     * For ormlite use, need a default constructor   
     */   
    public TextMessageEntity() {   
        // all persisted classes must define a no-arg constructor with at least package visibility   
    }   
   
    // Sets only the generated key, and leaves the text and other columns unset.
    public TextMessageEntity(int id)
    {
    	this.textMsgId = id;
    }
    
    // Copies the send id, text, username and job id from the response. The driver id and job send
    // id stay 0.
    public TextMessageEntity(SendTextMessageResponse sendTxtMsg) {  
    	textMsgSendId = sendTxtMsg.getMessageSendId();
    	textMsgText = sendTxtMsg.getMessageText();
    	// Records when this device built the message, not a time taken from the server.
    	textMsgReceivedTime = new Date(System.currentTimeMillis());
    	textMsgFromUsername = sendTxtMsg.getUserName();
    	textMsgJobId = sendTxtMsg.getMessageJobId();
    	textMsgIsIncoming = true;//got this from server, so will be true
    }   
    
    // Builds an outgoing message and hands it to MessageManager. Received time and sender username
    // stay null. An SQLException from sending is caught and logged, so the method returns
    // normally either way.
    public static void createOutgoingMessage(int driverId, int jobId, int jobSendId, String msgText)
    {
    	TextMessageEntity outGoingTxtMsg = new TextMessageEntity();
    	outGoingTxtMsg.textMsgDriverId = driverId;
    	outGoingTxtMsg.textMsgIsIncoming = false;
    	outGoingTxtMsg.textMsgText = msgText;
    	outGoingTxtMsg.textMsgJobId = jobId;
    	outGoingTxtMsg.textMsgJobSendId = jobSendId;
    	try {
			MessageManager.getInstance().sendTextMessage(outGoingTxtMsg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    // Same as the four-argument overload, except that the job id and job send id stay 0.
    public static void createOutgoingMessage(int driverId, String msgText)
    {
    	TextMessageEntity outGoingTxtMsg = new TextMessageEntity();
    	outGoingTxtMsg.textMsgDriverId = driverId;
    	outGoingTxtMsg.textMsgIsIncoming = false;
    	outGoingTxtMsg.textMsgText = msgText;
    	try {
			MessageManager.getInstance().sendTextMessage(outGoingTxtMsg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    //public getters and setters   
    
	public int getTextMsgId() {
	    return textMsgId;
	}
	
	public int getTextMsgSendId()
	{
	    return textMsgSendId;
	}
	
	public int getTextMsgDriverId() {
		return textMsgDriverId;
	}

	public int getTextMsgJobId() {
		return textMsgJobId;
	}
	
	public int getTextMsgJobSendId() {
		return textMsgJobSendId;
	}
	
	public void setTextMsgDriverId(int driverId) {
		this.textMsgDriverId = driverId;
	}

	public String getTextMsgText() {
		return textMsgText;
	}
	
	public Date getTextMsgReceivedDateTime() {
		return textMsgReceivedTime;
	}
	
	public Date getTextMsgReadDateTime() {
		return textMsgReadDateTime;
	}
	
	public String getTextMsgFromUsername()
	{
		return textMsgFromUsername;
	}
	
	// Sets the read time to the current clock time in memory only. A change to the row needs a
	// separate save.
	public void markAsRead()
	{
		textMsgReadDateTime = new Date();
	}
}
