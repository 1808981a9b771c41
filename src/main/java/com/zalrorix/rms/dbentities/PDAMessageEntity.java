package com.zalrorix.rms.dbentities;

import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.utils.ImageUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

/**
 * A queued outgoing message. It starts unsent. doSent either marks it sent or deletes it. A
 * timeout requeues or deletes it, and doAck deletes it.
 */
@DatabaseTable(tableName = "messages2")
public class PDAMessageEntity {
	public static final String FIELD_MSG_TYPE           = "msgType";
	public static final String FIELD_CREATED_DATE_TIME  = "createdDateTime";
	public static final String FIELD_MSG_PRIORITY       = "msgPriority";
	public static final String FIELD_SEND_DATE_TIME     = "sentDateTime";
	public static final String FIELD_SENT_FLAG          = "sent";
	/**
	 * The counter is compared with <=, so a message is requeued after sends 1 to 10 and deleted on
	 * the timeout after its 11th send.
	 */
	private static final int SEND_RETRY_ATTEMPTS               = 10;  // How many attempts will we make to re-send a failed messages?
	private static final long HEARTBEAT_MESSAGE_TIMEOUT_MILLISECONDS                = 1000 * 30; // 30 seconds in milliseconds
	private static final long VCRF_SERVICE_MESSAGE_TIMEOUT_MILLISECONDS             = 1000 * 10; // 10 seconds in milliseconds
	private static final long TRACKING_MESSAGE_TIMEOUT_MILLISECONDS               	= 1000 * 60; // 1 minute in milliseconds
	private static final long STD_MESSAGE_TIMEOUT_MILLISECONDS                      = 1000 * 60 * 5; // 5 minutes in milliseconds
	// Markers surrounding the file path embedded in the message data
	private static final String MSG_INDICATOR_BEGIN_IMG_FILENAME = "$BEGINIMGFILENAME$";
	private static final String MSG_INDICATOR_END_IMG_FILENAME = "$ENDIMGFILENAME$";

	@DatabaseField(id = true)
	private UUID msgId;

	@DatabaseField(canBeNull = false, columnName = FIELD_MSG_TYPE, dataType = DataType.ENUM_STRING)
	private MessageType msgType;

	@DatabaseField(canBeNull = false)
	private Boolean requiresAck;

	@DatabaseField
	private String gpsData;

	@DatabaseField
	private String msgData;

	@DatabaseField(canBeNull = false, columnName = FIELD_SENT_FLAG)
	private boolean sent;

	@DatabaseField(canBeNull = true, columnName = FIELD_SEND_DATE_TIME)
	private Date sendDateTime;

	@DatabaseField(canBeNull = false, columnName = FIELD_CREATED_DATE_TIME)
	private Date createdDateTime;

	/**
	 * Lower numbers go out first. The value is set once in the constructor from msgType. Loaded
	 * rows keep the stored value.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_MSG_PRIORITY)
	private int priority;

	/**
	 * Starts at 0 and is raised only by doSent.
	 */
	@DatabaseField(canBeNull = true)
	private int sendCounter;

	public PDAMessageEntity() {
		// required by ORMLite
	}

	public PDAMessageEntity(UUID msgId, MessageType msgType, Boolean requiresAck, String msgData) {
		this.msgId = msgId;
		this.msgType = msgType;
		this.requiresAck = requiresAck;
		this.gpsData = null;
		this.msgData = msgData;
		this.sent = false;
		this.sendDateTime = null;
		this.createdDateTime = new Date(System.currentTimeMillis());
		// Must run after msgType is assigned. Switching on a null type throws
		// NullPointerException.
		setPriority();
	}

    /**
     * Sets the priority field that is used when retrieving the message for
     * sending, to ensure that some messages get transmitted before others.
     */
	private void setPriority() {
		// Lower No = higher priority
		int p = 99;
		// Types not listed here, such as HEARTBEAT and JOBIMAGE, keep 99 and are sent last.
		switch (getMsgType()) {
			case VALIDATE: {
				p = 1;
				break;
			}
			case PARAMS:
			case EXTRA_PARAMS: {
				p = 2;
				break;
			}
			case LOGIN: {
				p = 3;
				break;
			}
			case ACK: {
				p = 4;
				break;
			}
			case TRACKING: {
				p = 5;
				break;
			}
			case SENDJOB:
			case SENDANSJOB:
			case SENDCANCEL: {
				p = 7;
				break;
			}
			case SENDMESSAGE: {
				p = 8;
				break;
			}
			case LOG_FILE_REQUEST: {
				p = 9;
				break;
			}
			case PARAMETER_CHANGE: {
				p = 10;
				break;
			}
			case DAILYVEHICLECHECK:
			case VEHICLE_CHECK:
			case VEHICLE_INVENTORY_CHECK:
			case DRIVER_ACTIVITY: {
				p = 11;
				break;
			}
			case SOFTWARE_UPDATE: {
				p = 12;
				break;
			}
			case PARAMETER_REQUEST:
				p = 13;
			break;
			case REDEPLOYEDJOBUPDATE: {
				p = 14;
				break;
			}
			case VEHICLE_CHECK_IMAGE:
				p = 15;
				break;
			case VEHICLE_INVENTORYCHECK_IMAGE:
				p = 16;
				break;
			case PDA_TO_VCRF_SERVICE_JOB_UPLOADED_FILE_INFO:
				p = 17;
				break;
			case PDA_TO_RMS_JOB_UPLOADED_FILE_INFO:
				p = 18;
				break;
			case PDA_TO_RMS_RED_LAMP_INFO:
				p = 19;
				break;
			default: {
				break;
			}
		}

		priority = p;
	}

    /**
     * Returns whether the message was sent longer ago than the timeout
     * for its type.
     *
     */
	public boolean hasTimedOutSending()
	{
		// A message with no send time never times out. doSent sets the time only for messages that
		// require an ack.
		if (getSendDateTime() != null) {
			switch (msgType) {
				case HEARTBEAT:
					// Strictly older than the timeout. For example, a TRACKING message sent
					// exactly 60,000 ms ago is not yet timed out.
					return getSendDateTime().before(new Date(System.currentTimeMillis() - HEARTBEAT_MESSAGE_TIMEOUT_MILLISECONDS));
				case PDA_TO_VCRF_SERVICE_JOB_UPLOADED_FILE_INFO:
					return getSendDateTime().before(new Date(System.currentTimeMillis() - VCRF_SERVICE_MESSAGE_TIMEOUT_MILLISECONDS));
				case TRACKING:
					return getSendDateTime().before(new Date(System.currentTimeMillis() - TRACKING_MESSAGE_TIMEOUT_MILLISECONDS));
				default:
				    return getSendDateTime().before(new Date(System.currentTimeMillis() - STD_MESSAGE_TIMEOUT_MILLISECONDS));
			}
		} else {
			return false;
		}
	}

    /**
     * Perform timeout actions for the entity: queue it for resending, or
     * delete it once it has used up its retries.
     */
	public void doTimeoutActions() {
		// Heartbeats are deleted whatever their send count.
		switch (msgType) {
			case HEARTBEAT: {
				// Heartbeat should not be resent as it is no longer timed relevant.
				// Just delete them on timeout as they are no longer valid.
                try {
					PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			}
			default: {
				// Check if message has hit max retries
				if (getSendCount() <= SEND_RETRY_ATTEMPTS) {
					// We havent hit max retries

					// Reset the send flag so it gets resent
					setSendDateTime(null);
					// Clearing both fields returns the message to the unsent state. The send
					// counter is kept, so retries accumulate.
					setSent(false);

					try {
						// Errors are only printed. The in-memory object may then differ from the
						// stored row.
						PdaApp.getDatabaseHelper().getMessagesDao().update(this);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					// We have hit max retries, delete the message

					// If message is an image, lets send a text message to the driver stating can not upload image.
					PdaApp.logToLogFile("Max retry attempts reached, deleting message: " + getMsgData());
					if (msgType.equals(MessageType.JOBIMAGE)) {
						try {
							// If either marker is missing, indexOf gives -1 and substring throws.
							// The catch below absorbs it, and the message is still deleted.
							int start = msgData.indexOf(MSG_INDICATOR_BEGIN_IMG_FILENAME);
							int end = msgData.indexOf(MSG_INDICATOR_END_IMG_FILENAME);
							// Parse the filename that is existing in the data.
							String filename = msgData.substring(start, end).replace(MSG_INDICATOR_BEGIN_IMG_FILENAME, "");
							// Strips the storage root so the driver sees a relative path.
							String sanezedFilename = filename.replace(PdaApp.STORAGE_ROOT_FOLDER.getPath(), "");
							// Parse the job number
							String jobNumber = sanezedFilename.split("/")[1].split("-", 2)[1];
							// Send text message to driver to retrieve the image stuck on the device.
							TextMessageEntity.createOutgoingMessage(
									ConfigManager.getInstance().getLoggedInDriverId(PdaApp.context),
									"An image for job [" + jobNumber + "] failed to upload, please retrieve the file manually from the device: [" + sanezedFilename + "]");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// delete message
					try {
						// Runs whether or not the driver notification succeeded.
						PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /**
     * Application logic for different message types
     * when they are successfully sent.
     *
     */
	public void doSent() {
		// Unboxes requiresAck. A null value throws NullPointerException here.
		if (getRequiresAck()) {
			// This message requires an acknowledgement so update acknowledgement fields so that we wont send again until this has timed out.
			setSent(true);
            try {
				setSendDateTime(new Date(System.currentTimeMillis()));
				// This is the only place the counter rises, so it counts sends of ack-required
				// messages.
				sendCounter++;
				PdaApp.getDatabaseHelper().getMessagesDao().update(this);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// This message does not require an acknowledgement, so lets delete it now.
            try {
				// Messages without an ack leave the table after one send, so they never time out
				// or retry.
				PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Delete the acknowledged message.
     *
     */
	public void doAck() {
        try {
			PdaApp.getDatabaseHelper().getMessagesDao().delete(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A UUID string is 36 characters, so any non-null id passes. The result is its first 8 hex
	 * digits, for example "123e4567". Returns "" with no id.
	 */
	public String getFirstSetOfMsgId(){
		if(this.msgId != null && this.msgId.toString().length() > 8){
			return this.msgId.toString().replace("-", "").substring(0, 8);
		}else{
			return "";
		}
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

	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}

	public boolean getSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public Date getSendDateTime() {
		return sendDateTime;
	}

	public void setSendDateTime(Date sendDateTime) {
		this.sendDateTime = sendDateTime;
	}

	public int getPriority() {
		return priority;
	}

	public int getSendCount() {
		return sendCounter;
	}

	@Override
	public String toString() {
		String msg = "";
		msg += "Created: " + createdDateTime;
		msg += "Type: " + msgType;
		msg += "Data: " + msgData;
		return msg;
	}

	/**
	 * Returns the path between the markers with backslashes turned into forward slashes. Returns
	 * "" for other types, for missing markers or for an empty path.
	 */
	public String GetImageFilePath(){

		if (getMsgType().equals(MessageType.JOBIMAGE) ||
				getMsgType().equals(MessageType.VEHICLE_CHECK_IMAGE) ||
				getMsgType().equals(MessageType.VEHICLE_INVENTORYCHECK_IMAGE)||
				getMsgType().equals(MessageType.SEND_COMPLETED_FORM_IMAGES)||
				getMsgType().equals(MessageType.FUEL_ENTRY)) {
			int start = msgData.indexOf(MSG_INDICATOR_BEGIN_IMG_FILENAME);
			int end = msgData.indexOf(MSG_INDICATOR_END_IMG_FILENAME);
			if (start > -1 && end > -1) {
				// Adding the begin marker's length, 18, skips past it.
				String imgPath = getMsgData().substring(start + MSG_INDICATOR_BEGIN_IMG_FILENAME.length(), end);
				if (getMsgType().equals(MessageType.SEND_COMPLETED_FORM_IMAGES))
					imgPath = imgPath.replaceAll("\\\\", "/");
				if (!TextUtils.isEmpty(imgPath)) {
					return imgPath.replace("\\", "/");
				}
			}
		}
		return "";
	}

	/**
	 * Returns null when a file-bearing message has no markers, or its file is missing or cannot be
	 * read. The exception is FUEL_ENTRY without markers, which is sent as plain data.
	 */
	public StringBuilder GetMessageSendText() {
		StringBuilder msg = new StringBuilder();

		msg.append("<PdaMsg>");
		msg.append("<MsgId>" + getMsgId() + "</MsgId>");
		msg.append("<MsgType>" + getMsgType().getMessageTypeId() + "</MsgType>");
		msg.append("<RequiresAck>" + ParseUtils.formatBoolean(getRequiresAck()) + "</RequiresAck>");

        if (getMsgType().equals(MessageType.JOBIMAGE) ||
                getMsgType().equals(MessageType.LOG_FILE_RESPONSE) ||
                getMsgType().equals(MessageType.VEHICLE_CHECK_IMAGE) ||
                getMsgType().equals(MessageType.VEHICLE_INVENTORYCHECK_IMAGE)||
                getMsgType().equals(MessageType.SEND_COMPLETED_FORM_IMAGES)||
                getMsgType().equals(MessageType.FUEL_ENTRY)) {
        	// The image/zip file contents are read from the file named in the message data.
    		int start = msgData.indexOf(MSG_INDICATOR_BEGIN_IMG_FILENAME);
    		int end = msgData.indexOf(MSG_INDICATOR_END_IMG_FILENAME);
    		if (start > -1 && end > -1) {
    			String imgPath = getMsgData().substring(start + MSG_INDICATOR_BEGIN_IMG_FILENAME.length(), end);
    			if (getMsgType().equals(MessageType.SEND_COMPLETED_FORM_IMAGES))
    				imgPath = imgPath.replaceAll("\\\\", "/");
    			File file = new File(imgPath);
    			if(file.exists()) {
    				// Log files replace the whole message data with the file's bytes. The file is
    				// deleted after it has been read.
    				if (getMsgType().equals(MessageType.LOG_FILE_RESPONSE)) {
						// Get the bytes from the file
						byte[] fileData;
						int fileLen = (int) file.length();

						try {
							fileData = new byte[fileLen];
							BufferedInputStream fileStream = new BufferedInputStream(new FileInputStream(file));
							try {
								fileStream.read(fileData, 0, fileData.length);
							} finally {
								fileStream.close();
							}

							msg.append("<MsgData>");
							msg.append(ParseUtils.formatByteArray(fileData));
							msg.append("</MsgData></PdaMsg>");
							if(file.exists()) {
								file.delete();
							}
						} catch (IOException ex) {
							PdaApp.logToLogFile("Error getting zip file data - " + Log.getStackTraceString(ex));
							return null;
						}
					}else {
						// Get the bytes from the file
						byte[] image = ImageUtils.getByteArrayForFile(file);
						// Replace the file name section with the file data
						msg.append("<MsgData>");
						// The text before the begin marker is kept. The markers and path are
						// replaced by the encoded file bytes.
						msg.append(msgData.substring(0, start));
						msg.append(ParseUtils.formatByteArray(image));
						// end - 2 + 18 equals end + 16, the end marker's length. The tail
						// therefore resumes just after the end marker. This relies on the begin
						// marker being exactly two characters longer.
						msg.append(msgData.substring(end - 2 + MSG_INDICATOR_BEGIN_IMG_FILENAME.length()));
						msg.append("</MsgData></PdaMsg>");
					}
    			} else {
					return null;
				}
    		} else {
    			if (getMsgType().equals(MessageType.FUEL_ENTRY)) {
                    msg.append("<MsgData>");
                    msg.append(getMsgData());
					msg.append("</MsgData></PdaMsg>");
				} else {
					return null;
				}
			}
		} else {
			msg.append("<MsgData>");
			msg.append(getMsgData());
			msg.append("</MsgData></PdaMsg>");
		}

		return msg;
	}
}
