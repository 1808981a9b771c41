/*
 * Reads a text message into its send id, sender user name, message text and an optional job id. A
 * non-numeric send id in field 0 throws.
 */
package com.zalrorix.rms.remote.response;

import com.zalrorix.rms.remote.BaseMessageData;

@SuppressWarnings({"FieldCanBeLocal", "CanBeFinal"})
public class SendTextMessageResponse extends BaseMessageData {

    private int messageSendId;
    private String userName;
    private String messageText;
    private int jobId;

    public SendTextMessageResponse(String messageData) {
        super(4, messageData);
    }

    @Override
    protected void setMembers() {
        messageSendId = Integer.parseInt(messageDataFields[0]);
        userName = messageDataFields[1];
        messageText = messageDataFields[2];
        // Field 3 is optional: when it is missing, empty or non-numeric, the job id stays at its
        // default of 0.
        if (messageDataFields.length > 3) {
            if (messageDataFields[3] != null && !messageDataFields[3].equals("")) {
                try {
                    jobId = Integer.parseInt(messageDataFields[3]);
                } catch (NumberFormatException ignore) {
                }
            }
        }
    }

    public int getMessageSendId() {
        return messageSendId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessageText() {
        return messageText;
    }

    public int getMessageJobId() {
        return jobId;
    }
}
